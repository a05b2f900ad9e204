/*
 * Lets an app manager choose which app modules the app shows. The full module list from the login
 * response is displayed with the currently chosen modules moved to the top, and the chosen ids are
 * kept in one list that is shared with the adapter. The menu either previews that choice through
 * AppManager or posts it to the server. On success it stores the returned app data and closes the
 * screen.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.AppModule;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.ReqModifyAppModel;
import com.fentelin.organ.server.bean.user.RspAppModel;
import com.fentelin.organ.ui.user.adapter.AppModuleAdapter2;
import com.fentelin.organ.util.AppManager;

import java.util.ArrayList;
import java.util.List;

public class ModelManagerActivity extends BaseCompatActivity {

	private AppModuleAdapter2 adapter;
	/**
	 * The same list instance goes to the adapter, to the preview call and to the submit request,
	 * so all three work on one set of ids.
	 */
	private List<Integer> selectedModelIds;

	public static void start(Context context) {
		context.startActivity(new Intent(context, ModelManagerActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_model_manager);
		// loadModelList also sets isSelected on every module, so it runs before the adapter is
		// built.
		List<AppModule> topAppModules = loadModelList();
		loadSelectedIds();
		ListView listView = (ListView) findViewById(R.id.list);
		adapter = new AppModuleAdapter2(this, topAppModules, selectedModelIds);
		listView.setAdapter(adapter);
	}

	private void loadSelectedIds() {
		selectedModelIds = new ArrayList<>();
		for (AppModule module : AccountManager.getLoginResponse().getUserInfo().app_cur.modelname) {
			// Null entries in the current module list are skipped.
			if (module != null) {
				selectedModelIds.add(module.f_id);
			}
		}
	}

	private List<AppModule> loadModelList() {
		List<AppModule> appModel = AccountManager.getLoginResponse().getUserInfo().app_model;
		List<AppModule> selectedModels = AccountManager.getLoginResponse().getUserInfo().app_cur.modelname;
		List<AppModule> topAppModules = new ArrayList<>();
		// Selected modules are inserted at index 0, so they end up first in reverse order. For
		// modules A, B, C with A and C selected, the list becomes C, A, B. Membership uses
		// contains, so it depends on AppModule equality.
		for (AppModule module : appModel) {
			// 所有的模块
			if (selectedModels.contains(module)) {
				module.isSelected = true;
				topAppModules.add(0, module);
			} else {
				module.isSelected = false;
				topAppModules.add(module);
			}
		}
		return topAppModules;
	}

	@Override
	protected int getTitleResId() {
		return R.string.mine_text_model;
	}

	@Override
	protected void onMenuItemClicked(MenuItem item) {
		if (item.getItemId() == R.id.menu_finish) {
			submitModels();
		} else if (item.getItemId() == R.id.menu_preview) {
			AppManager.getInstance().preAppModel(selectedModelIds);
			Intent intent = new Intent(this, PreviewActivity.class);
			startActivity(intent);
		}
	}

	private void submitModels() {
		showProgress("正在提交请求...");
		OrganApi.postAppModel(new ReqModifyAppModel(selectedModelIds), new ResponseCallback() {

			@Override
			public void onResponse(Object resp, ServerError error) {
				handleResult((RspAppModel) resp, error);
			}

			public void handleResult(RspAppModel resp, ServerError error) {
				// Success needs both no error and a response. On failure the server's message is
				// shown, or main_modify_fail when there is no error object. The progress is hidden
				// in both cases.
				if (error == null && resp != null) {
					AccountManager.getLoginResponse().getUserInfo().app_list = resp.app_list;
					AppManager.getInstance().updateAppInfo(resp.app_cur);
					ModelManagerActivity.this.finish();
				} else {
					showToast(error != null ? error.getMessage() : getString(R.string.main_modify_fail));
				}
				hideProgress();
			}
		});

	}

	@Override
	protected int getMenuResId() {
		return R.menu.menu_mine_app_manager;
	}
}
