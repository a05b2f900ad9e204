/*
 * Shows the user's own page: a pull-to-zoom scroll view whose header holds the avatar, the name or
 * login prompt and a cart icon, and whose content lists entries that each open another screen.
 * onCreateView builds the views through initViews and then fills them through loadUserInfo. The
 * fragment is the click listener for every entry, and onClick routes by view id. It listens on the
 * default EventBus from onCreate to onDestroy, and its four handlers refresh the name, the avatar,
 * the whole user block or the manager-only entries when other screens post changes.
 */
package com.fentelin.organ.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.widget.pulltozoomview.PullToZoomScrollViewEx;
import com.fentelin.organ.BaseCompatFragment;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.R;
import com.fentelin.organ.model.CounterHolder;
import com.fentelin.organ.model.FlagState;
import com.fentelin.organ.model.TextHolder;
import com.fentelin.organ.server.bean.user.event.ModifyUserNameEvent;
import com.fentelin.organ.ui.shop.ShoppingCartActivity;
import com.fentelin.organ.ui.user.myOrders.OrderPageViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineHomeFragment extends BaseCompatFragment implements View.OnClickListener {

	private PullToZoomScrollViewEx pullToZoomScrollView;

	private TextView nameText;

	private TextView loginText;

	private ImageView avatarImage;

	private ImageView shoppingImage;

	private LinearLayout avatarLayout;

	private LinearLayout topicLayout;

	private LinearLayout collectionLayout;

	private LinearLayout orderLayout;

	private LinearLayout settingLayout;

	private LinearLayout memberLayout;

	private LinearLayout modelLayout;

	private View approvalLayout;

	private View functionLine;

	private View fansLine;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Registered here and removed in onDestroy, so the subscription follows the fragment
		// object's lifetime rather than its view's.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ModifyUserNameEvent event) {
		// A null name leaves the current text in place.
		if (event.getName() != null) {
			nameText.setText(event.getName());
		}
	}
	@Subscribe(threadMode =ThreadMode.MAIN)
	public void onEventMainThread(TextHolder textHolder){
		// The text is used as a local file path and decoded straight into a bitmap; an empty path
		// or a file that does not decode leaves the current avatar unchanged.
		if(textHolder.getText()!=null&&!textHolder.getText().equals("")){
			Bitmap bitmap = BitmapFactory.decodeFile(textHolder.getText());
			if(bitmap!=null){
				avatarImage.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.main_menu_mine;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mine_home, container, false);
		// initViews must run first, because loadUserInfo writes to loginText, nameText and
		// avatarImage, which are only assigned there.
		initViews(view);
		loadUserInfo();
		return view;
	}

	private void loadUserInfo() {
		// 加载用户名字和头像
		String name = AccountManager.getUserInfo2().realname;
		String avartarUrl = AccountManager.getUserInfo2().avartar;
		AppLogger.d("avartarUrl==>"+avartarUrl);
		// A uid of 0 is treated as not logged in, so the login prompt takes the name's place.
		if (AccountManager.getUserInfo2().uid == 0) {
			loginText.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.GONE);
			// 没有登录 显示立即登录
		} else {
			loginText.setVisibility(View.GONE);
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(name);

			// 已经登录
		}
		// The avatar is requested in both branches, with R.mipmap.tx given for both image options
		// of the loader.
		ImageLoaderManager.getInstance().displayImage(avartarUrl, avatarImage, ImageLoaderManager
				.createImgOptions(R.mipmap.tx, R.mipmap.tx), null, null);
	}

	private void initViews(View v) {
		// 添加部分的内容
		pullToZoomScrollView = (PullToZoomScrollViewEx) v.findViewById(R.id.scroll_view);
		// 头部内容

		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_header, null, false);

		nameText = (TextView) headerView.findViewById(R.id.tv_name);

		loginText = (TextView) headerView.findViewById(R.id.tv_login);
		avatarLayout = (LinearLayout) headerView.findViewById(R.id.ll_avatar);
		avatarImage = (ImageView) headerView.findViewById(R.id.iv_avatar);
		shoppingImage = (ImageView) headerView.findViewById(R.id.iv_shopping);
		shoppingImage.setOnClickListener(this);
		avatarLayout.setOnClickListener(this);
		loginText.setOnClickListener(this);

		// 拉伸部分
		View zoomView = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_zoom, null, false);
		// 剩余部分
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_content, null, false);

		topicLayout = (LinearLayout) contentView.findViewById(R.id.ll_topice);
		orderLayout = (LinearLayout) contentView.findViewById(R.id.ll_order);
		collectionLayout = (LinearLayout) contentView.findViewById(R.id.ll_collection);

		settingLayout = (LinearLayout) contentView.findViewById(R.id.ll_setting);
		memberLayout = (LinearLayout) contentView.findViewById(R.id.ll_member);
		modelLayout = (LinearLayout) contentView.findViewById(R.id.ll_model);

		topicLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
		modelLayout.setOnClickListener(this);
		// The points entry is not kept in a field, since it only needs the click listener.
		contentView.findViewById(R.id.ll_points).setOnClickListener(this);
		approvalLayout = contentView.findViewById(R.id.ll_approval);
		approvalLayout.setOnClickListener(this);

		// 绑定数据
		pullToZoomScrollView.setHeaderView(headerView);
		pullToZoomScrollView.setZoomView(zoomView);
		pullToZoomScrollView.setScrollContentView(contentView);

		// updateMemberViews needs these two lines as well as modelLayout, memberLayout and
		// approvalLayout, so it runs last.
		functionLine = (View) contentView.findViewById(R.id.line_function);
		fansLine = (View) contentView.findViewById(R.id.line_fans);

		updateMemberViews();
	}

	/**
	 * The model, member and approval entries and their separator lines show only for app managers.
	 */
	private void updateMemberViews() {
		if (!AccountManager.isAppManager()) {
			// 普通用户
			modelLayout.setVisibility(View.GONE);
			memberLayout.setVisibility(View.GONE);
			functionLine.setVisibility(View.GONE);
			fansLine.setVisibility(View.GONE);
		} else {
			// 应用管理员
			modelLayout.setVisibility(View.VISIBLE);
			memberLayout.setVisibility(View.VISIBLE);
			functionLine.setVisibility(View.VISIBLE);
			fansLine.setVisibility(View.VISIBLE);
		}
		// Approval copies the model entry's visibility instead of having its own branch, so the
		// two always switch together.
		approvalLayout.setVisibility(modelLayout.getVisibility());
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.ll_topice:
			MyTopicActivity.start(getContext());
			break;
		case R.id.ll_collection:
			// These two build the intent from the application context but start it from the
			// fragment's context.
			Intent collectionIntent = new Intent(OrganApplication.getAppContext(), MyCollectionActivity.class);
			getContext().startActivity(collectionIntent);
			break;
		case R.id.ll_order: {
			Intent intent = new Intent(OrganApplication.getAppContext(), OrderPageViewActivity.class);
			getContext().startActivity(intent);
			break;
		}
		case R.id.ll_model:
			ModelManagerActivity.start(getContext());
			break;
		case R.id.ll_member:
			MemberListActivity.start(getContext());
			break;
		case R.id.ll_points:
			startActivity(new Intent(getContext(), MyPointsActivity.class));
			break;
		case R.id.ll_approval:
			ApprovalListActivity.start(getContext());
			break;
		case R.id.ll_setting:
			SettingActivity.start(getContext());
			break;
		case R.id.iv_shopping:
			startActivity(new Intent(getContext(), ShoppingCartActivity.class));
			break;
		case R.id.ll_avatar:
			UserInfoActivity.start(getContext());
			break;
		case R.id.tv_login:
			LoginMainActivity.start(getContext(),true);
			break;
		default:
			break;
		}
	}

	/**
	 * Re-reads name, login state and avatar from AccountManager.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FlagState state) {
		// 更新用户信息
		loadUserInfo();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CounterHolder holder) {
		// Only a holder in STATE_ACTIVE re-checks the manager role; a null holder or any other
		// state is ignored.
		if (holder != null && holder.getState() == CounterHolder.STATE_ACTIVE) {
			updateMemberViews();
		}
	}
}
