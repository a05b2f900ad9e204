/*
 * Shows an app's modules as a fully expanded list that cannot be collapsed, and submits the module
 * ids to the server. The caller passes a list of WrapperAppData and an app type through start.
 * onCreate builds the id list from the first entry of type 1 and hands that same list object to
 * AppModuleAdapter, the preview and the submit request. A successful submit updates AppManager and
 * posts CreateAppEvent, which also closes SelectAppActivity.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.AppModule;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.ReqAppInfo;
import com.fentelin.organ.server.bean.user.RspAppData;
import com.fentelin.organ.server.bean.user.WrapperAppData;
import com.fentelin.organ.server.bean.user.event.CreateAppEvent;
import com.fentelin.organ.ui.user.adapter.AppModuleAdapter;
import com.fentelin.organ.util.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectModelActivity extends BaseCompatActivity {
    private List<WrapperAppData> wrapperAppDatas;// 应用模块数据
    private List<Integer> moduleIds;//应用包含的模块ID
    private AppModuleAdapter modelAdapter;
    private int appType;

    public static void start(Context context, ArrayList<WrapperAppData> datas, int appType) {
        Intent intent = new Intent(context, SelectModelActivity.class);
        // These extra keys must match the ones read back in onCreate, where appType falls back to
        // 0 when missing.
        intent.putParcelableArrayListExtra("datas", datas);
        intent.putExtra("appType", appType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_model);
        wrapperAppDatas = getIntent().getParcelableArrayListExtra("datas");
        appType = getIntent().getIntExtra("appType", 0);
        // Must run before the adapter is built, since the adapter is constructed with moduleIds.
        loadModuleIds();

        ExpandableListView lvList = (ExpandableListView) findViewById(R.id.list);
        lvList.setGroupIndicator(null);
        lvList.setChildIndicator(null);
        lvList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so groups stay expanded and cannot be
                // collapsed by tapping.
                return true;
            }
        });
        modelAdapter = new AppModuleAdapter(this, wrapperAppDatas, moduleIds);
        lvList.setAdapter(modelAdapter);
        // Runs after setAdapter because the group count comes from the adapter.
        expandAllGroups(lvList);
    }
    // collects the module ids of the first group of type 1
    private void loadModuleIds() {
        // When no entry has type 1 the list stays empty, and a submit then sends an empty id
        // string.
        moduleIds = new ArrayList<Integer>();
        for (WrapperAppData data:wrapperAppDatas){
            if (data.getType()!=1){
                continue;
            }
            for (AppModule module:data.getAppModule()){
                moduleIds.add(module.f_id);
            }
            // Stops at the first type-1 entry; later type-1 entries are ignored.
            break;
        }
    }
    private void expandAllGroups(ExpandableListView lvList) {
        for (int i=0;i<modelAdapter.getGroupCount();i++){
            lvList.expandGroup(i);
        }
    }
    /**
     * Joins the ids with commas: [3, 7, 12] builds "3,7,12," and the trailing comma is removed to
     * give "3,7,12"; an empty list gives "".
     */
    private String buildModuleIdsParam(){
        StringBuilder sb=new StringBuilder();
        for (Integer i:moduleIds){
            sb.append(String.valueOf(i));
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    @Override
    protected int getTitleResId() {
        return R.string.mine_text_app_manager;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_mine_app_manager;
    }

    @Override
    protected void onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.menu_finish) {
            submit();
        }else if(item.getItemId() == R.id.menu_preview){
            // Preview hands the current id list to AppManager before opening PreviewActivity.
            AppManager.getInstance().preAppModel(moduleIds);
            startActivity(new Intent(this,PreviewActivity.class));
        }
    }
    public void submit() {
        showProgress("提交数据中...");
        // Only the app type and the joined ids are filled in; the other two request fields are
        // null.
        OrganApi.getAppData(new ReqAppInfo(null, appType, null, buildModuleIdsParam()), new ResponseCallback() {
            @Override
            public void onResponse(Object response, ServerError error) {
                onSubmitResult((RspAppData) response, error);
            }

            public void onSubmitResult(RspAppData response, ServerError error) {
                // Success needs no error and a non-null app_data; with no error but a null
                // response or app_data, nothing is shown and the screen stays open.
                if (error == null && response != null && response.app_data != null) {
                    //更新
                    AppManager.getInstance().updateAppInfo(response.app_data);
                    EventBus.getDefault().post(new CreateAppEvent());
                    finish();
                } else if (error != null) {
                    showToast(error.getMessage());
                }
                // Runs on every outcome, after finish on success.
                hideProgress();
            }
        });
    }
}
