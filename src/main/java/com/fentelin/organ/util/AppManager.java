/*
 * Keeps the signed-in account's enabled model and function ids in static sets, filled from the app
 * data in the stored login response, plus a separate set of preview function ids supplied by
 * callers. init() must run before the other methods, since it is the only place the sets are
 * created. Most update methods then post a CounterHolder STATE_ACTIVE event on the default
 * EventBus so listeners can refresh, and getMineCirclePreData turns the preview ids into
 * placeholder circle entries.
 */
package com.fentelin.organ.util;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.bean.AppData;
import com.fentelin.base.server.bean.AppModule;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.util.Preference;
import com.fentelin.organ.model.CounterHolder;
import com.fentelin.organ.server.bean.feed.CircleListData;
import com.fentelin.organ.server.bean.feed.MineCircle;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class AppManager {

	private static Set<Integer> functionIdList;
	private static Set<Integer> modelList;
	/**
	 * Preview function ids; only preAppModel, exitAppModel and init() change them, so
	 * updateAppInfo and cleanAppModelAndFunctionData leave them as they are.
	 */
	private static Set<Integer> preModelList;

	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Making new sets drops everything added before, preview ids included, and then reloads from
	 * the saved login response.
	 */
	public void init() {
		functionIdList = new HashSet<Integer>();
		modelList = new HashSet<Integer>();
		preModelList = new HashSet<Integer>();
		RspLogin rspLogin = AccountManager.getLoginResponse();
		if (rspLogin != null) {
			parseAppInfo(rspLogin.getUserInfo().app_cur);
		}
	}

	/**
	 * Adds to the current sets without clearing them, so ids from earlier data stay.
	 */
	public void addAppInfo(RspLogin rspLogin) {
		if (rspLogin != null) {
			AppData data = rspLogin.getUserInfo().app_cur;
			if (data != null) {
				parseAppInfo(data);
			}
		}
	}

	/**
	 * Replaces rather than merges: the function and model sets are cleared first. The new data is
	 * then written into the stored login response and saved, which needs a login response to be
	 * stored already.
	 */
	public void updateAppInfo(AppData data) {
		if (data != null) {
			functionIdList.clear();
			modelList.clear();

			parseAppInfo(data);
			AccountManager.getLoginResponse().getUserInfo().app_cur = data;
			AccountManager.saveLoginResponse(AccountManager.getLoginResponse());
			EventBus.getDefault().post(new CounterHolder(CounterHolder.STATE_ACTIVE));
		}
	}

	public boolean hasFunction(Function function) {
		return functionIdList.contains(function.getFunctionId());
	}

	public boolean hasPreFunction(int functionId) {
		return preModelList.contains(functionId);
	}

	public boolean hasPreFunction(Function function) {
		return preModelList.contains(function.getFunctionId());
	}

	public boolean hasModel(Model model) {
		return modelList.contains(model.getModelId());
	}

	/**
	 * True when any of the four feed-type ids is a preview id; INFORMATION_CHILD is not part of
	 * this check.
	 */
	public boolean hasPreFeedModel() {
		return getInstance().hasPreFunction(Function.FEED_BABY.getFunctionId())
				|| getInstance().hasPreFunction(Function.FEED_BRAND.getFunctionId())
				|| getInstance().hasPreFunction(Function.FEED_CLASS.getFunctionId())
				|| getInstance().hasPreFunction(Function.SHOW_TIME.getFunctionId());
	}

	/**
	 * Each non-null module adds its f_type and its f_id. For example, a module with f_type 1 and
	 * f_id 4 makes hasModel(FEED) and hasFunction(FEED_BABY) true. Null or empty data leaves the
	 * sets unchanged.
	 */
	private void parseAppInfo(AppData data) {
		if (data != null && data.modelname != null && !data.modelname.isEmpty()) {

			for (AppModule module : data.modelname) {
				if (module != null) {
					modelList.add(module.f_type);
					functionIdList.add(module.f_id);
				}
			}
		}
	}

	/**
	 * Clears only the in-memory sets; the stored login response keeps its app data, so a later
	 * init() restores it.
	 */
	public void cleanAppModelAndFunctionData() {
		functionIdList.clear();
		modelList.clear();
		EventBus.getDefault().post(new CounterHolder(CounterHolder.STATE_ACTIVE));
	}

	/**
	 * Saves the response and notifies listeners but does not parse it into the sets.
	 */
	public void saveAppData(RspLogin rspLogin) {
		if (rspLogin != null) {
			AccountManager.saveLoginResponse(rspLogin);
			EventBus.getDefault().post(new CounterHolder(CounterHolder.STATE_ACTIVE));
		}
	}

	public void preAppModel(List<Integer> data) {
		if (data != null) {
			preModelList.clear();
			preModelList.addAll(data);
			EventBus.getDefault().post(new CounterHolder(CounterHolder.STATE_ACTIVE));
		}
	}

	public void exitAppModel() {
		preModelList.clear();
		EventBus.getDefault().post(new CounterHolder(CounterHolder.STATE_ACTIVE));
	}

	/**
	 * The null check lets this run before init().
	 */
	public boolean isPreStatus() {
		return preModelList != null && !preModelList.isEmpty();
	}

	/**
	 * Entries come in a fixed order: baby, brand, class, show time, then child information. For
	 * example, preview ids {6, 4} give a baby circle entry followed by a show-time entry. Only
	 * circle_name is set on each.
	 */
	public LinkedList<MineCircle> getMineCirclePreData() {
		LinkedList<MineCircle> mineCircles = new LinkedList<MineCircle>();

		if (hasPreFunction(Function.FEED_BABY)) {
			MineCircle mineCircle = new MineCircle();
			mineCircle.ext_circle = new CircleListData();

			// An empty stored name falls back to the user's real name followed by a fixed suffix.
			if ("".equals(Preference.getInstance().getBabyCircleName())) {
				mineCircle.ext_circle.circle_name = AccountManager.getUserInfo2().getRealname() + "宝宝圈";
			} else {
				mineCircle.ext_circle.circle_name = Preference.getInstance().getBabyCircleName();
			}
			mineCircles.add(mineCircle);
		}
		if (hasPreFunction(Function.FEED_BRAND)) {
			MineCircle mineCircle = new MineCircle();
			mineCircle.ext_circle = new CircleListData();
			mineCircle.ext_circle.circle_name = "品牌圈";
			mineCircles.add(mineCircle);
		}
		if (hasPreFunction(Function.FEED_CLASS)) {
			MineCircle mineCircle = new MineCircle();
			mineCircle.ext_circle = new CircleListData();
			mineCircle.ext_circle.circle_name = "班级圈";
			mineCircles.add(mineCircle);
		}
		if (hasPreFunction(Function.SHOW_TIME)) {
			MineCircle mineCircle = new MineCircle();
			mineCircle.ext_circle = new CircleListData();
			mineCircle.ext_circle.circle_name = "秀场";
			mineCircles.add(mineCircle);
		}
		if (hasPreFunction(Function.INFORMATION_CHILD)) {
			MineCircle mineCircle = new MineCircle();
			mineCircle.ext_circle = new CircleListData();
			mineCircle.ext_circle.circle_name = "育儿资讯";
			mineCircles.add(mineCircle);
		}

		return mineCircles;
	}

	public enum Model {
		FEED(1),
		// 校园
		SCHOOL(2),
		DISCOVERY(3),
		SHOP(4);

		private int modelId;

		private Model(int modelId) {
			this.modelId = modelId;
		}

		public int getModelId() {
			return modelId;
		}
	}

	/**
	 * functionId is matched against module f_id values and against preview ids.
	 */
	public enum Function {
		// 校园信息
		SCHOOL(1),
		// 商家服务
		SHOP(2),

		FEED_CLASS(3),
		FEED_BABY(4),
		FEED_BRAND(5),
		SHOW_TIME(6),

		// 育儿资讯
		INFORMATION_CHILD(7),
		// 精华资讯
		INFORMATION_ESSENCE(8),

		// 活动
		ACTIVITY(9);

		private int functionId;

		private Function(int functionId) {
			this.functionId = functionId;
		}

		public int getFunctionId() {
			return functionId;
		}
	}

}
