/*
 * Shows the user's followed apps in a pull-to-refresh list with swipe menus, and lets the user
 * switch the current app, rename an app, delete or leave one, and add more. onCreate reads the
 * login flag, builds the list and its swipe menus, then fetches the apps from the server;
 * pull-to-refresh and reload run the same fetch. Swipe-menu taps go through onMenuItemClick to the
 * modify and delete dialogs. Each dialog stores its row in selectedPosition, so its server
 * callback edits that same adapter row. Adding opens another activity, and onActivityResult then
 * appends the account's current app to the adapter.
 */
package com.fentelin.organ.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSlideListView;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.AppData;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.organ.BaseEmptyActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.RspAppModel;
import com.fentelin.organ.server.bean.user.RspMyFollowAppListData;
import com.fentelin.organ.ui.user.adapter.MyAppAdapter;
import com.fentelin.organ.util.AppManager;
import com.fentelin.organ.widget.dialog.TipsDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyAppManagerActivity extends BaseEmptyActivity implements
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    private PullToRefreshSlideListView listView;

    private MyAppAdapter adapter;
    /**
     * Both dialogs are built once, on first use, and then reused. Their button listeners read
     * selectedPosition when clicked instead of capturing a position, so each reopening acts on the
     * latest chosen row.
     */
    private TipsDialog deleteDialog;
    private TipsDialog modifyDialog;
    /**
     * Set by showDeleteDialog. After a successful delete it is the object removed from the
     * account's cached app list.
     */
    private AppData selectedApp;
    /**
     * Adapter index of the row last opened in a dialog. It is overwritten every time either dialog
     * opens.
     */
    private int selectedPosition;
    /**
     * When true, a successful app switch ends this activity with RESULT_OK instead of staying
     * open.
     */
    private boolean isFromLogin;

    /**
     * Opens the manager without the login flag, so onCreate falls back to false.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MyAppManagerActivity.class));
    }

    public static void startForResult(Activity context, int requestCode, boolean isFromLogin) {
        Intent intent = new Intent(context, MyAppManagerActivity.class);
        // onCreate reads the flag under this same key, so the two strings must stay identical.
        intent.putExtra("is_form_login", isFromLogin);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_app_manager);
        isFromLogin = getIntent().getBooleanExtra("is_form_login", false);
        initViews();
        // Must run after initViews, because the callback uses both adapter and listView.
        loadApps();
    }

    private void initViews() {
        listView = (PullToRefreshSlideListView) findViewById(R.id.list);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The view type comes from the adapter, and any other value gets no menu items.
                // The order of addMenuItem calls fixes the index seen in onMenuItemClick: type 2
                // puts modify at 0 and delete at 1.
                switch (menu.getViewType()) {
                    case 1:// 普通
                        menu.addMenuItem(createMenuItem("删除", new ColorDrawable(getResources().getColor(R.color.delete_app))));
                        break;
                    case 2:// 可编辑
                        menu.addMenuItem(createMenuItem("修改", new ColorDrawable(getResources().getColor(R.color.modify_app_name))));
                        menu.addMenuItem(createMenuItem("删除", new ColorDrawable(getResources().getColor(R.color.delete_app))));
                        break;
                }
            }
        };
        listView.getRefreshableView().setMenuCreator(creator);
        listView.getRefreshableView().setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);//侧滑方向
        listView.getRefreshableView().setOnItemClickListener(this);
        listView.getRefreshableView().setOnMenuItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<SwipeMenuListView> refreshView) {
                // loadApps appends with addAll. Without this clear, each refresh would duplicate
                // every row.
                adapter.clear();
                loadApps();
            }
        });
        adapter = new MyAppAdapter(this, new ArrayList<AppData>());
        listView.setAdapter(adapter);
        addEmptyViewToContain(listView);
    }

    private SwipeMenuItem createMenuItem(String text, Drawable drawable) {
        SwipeMenuItem item = new SwipeMenuItem(this);
        item.setBackground(drawable);
        // Converts 70 dp to pixels for the screen density; for example, at density 2.0 the item
        // becomes 140 px wide.
        item.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
        item.setTitle(text);
        item.setTitleSize(16);
        item.setTitleColor(Color.WHITE);
        return item;
    }

    private void loadApps() {
        showLoadingView();
        // On success the rows are appended and the content view is shown; on an error or a null
        // result the error view is shown. onRefreshComplete runs in both cases so the pull
        // indicator always stops.
        OrganApi.getFollowedApps(new ResponseCallback<RspMyFollowAppListData>() {

            @Override
            public void onResponse(RspMyFollowAppListData result,
                                   ServerError error) {
                if (error == null && result != null) {
                    adapter.addAll(result.applist);
                    adapter.notifyDataSetChanged();
                    showContentView();
                } else {
                    showErrorView();
                }
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onReload(View v) {
        // Runs the same server fetch as the first load.
        loadApps();
    }

    /**
     * These request codes tell the two add flows apart in onActivityResult. They are final and
     * initialised with constants, so they can serve as case labels.
     */
    private final int requestAddApp = 1001;
    private final int requestSelectApp = 1002;

    @Override
    protected int getMenuResId() {
        return R.menu.menu_mine_add;
    }

    @Override
    protected int getTitleResId() {
        return R.string.mine_text_app_manager;
    }

    @Override
    protected void onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            // App creators go to AttentionUserAppActivity, and everyone else goes to
            // SelectAppActivity; each returns under its own request code.
            if (AccountManager.isAppCreator()) {
                startActivityForResult(new Intent(this, AttentionUserAppActivity.class), requestAddApp);
            } else {
                startActivityForResult(new Intent(this, SelectAppActivity.class), requestSelectApp);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case requestAddApp:
                // The row added comes from the account's current app, not from the returned
                // intent. The contains check relies on AppData equality to skip an app already
                // listed.
                if (!adapter.getDatas().contains(AccountManager.getLoginResponse().getUserInfo().app_cur)) {
                    adapter.add(AccountManager.getLoginResponse().getUserInfo().app_cur);
                    adapter.notifyDataSetChanged();
                }
                break;
            case requestSelectApp:
                // In this flow only a non-null result intent is required before the current app is
                // appended.
                if (data != null) {
                    adapter.add(AccountManager.getLoginResponse().getUserInfo().app_cur);
                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // List positions include header views, so the header count is subtracted. For example,
        // with one header, position 1 maps to adapter index 0.
        int pos = position - listView.getRefreshableView().getHeaderViewsCount();
        final AppData app = adapter.getItem(pos);
        // Tapping the app that is already current does nothing. Any other row asks the server to
        // switch to it.
        if (app.appboxid != AccountManager.getLoginResponse().getUserInfo().getCurrentApplication().appboxid) {
            showProgress("正在切换应用中...");
            OrganApi.changeApp(app.appboxid, new ResponseCallback<RspAppModel>() {
                @Override
                public void onResponse(RspAppModel result, ServerError error) {
                    if (error == null && result != null) {
                        // Stores the returned app list and current app in the account and app
                        // state, then redraws the rows.
                        AccountManager.getUserInfo2().app_list = result.app_list;
                        AppManager.getInstance().updateAppInfo(result.app_cur);
                        adapter.notifyDataSetChanged();
                        if (isFromLogin) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } else {
                        // Falls back to a generic string when the call had no error but returned
                        // no result.
                        showToast(error != null ? error.getMessage() : getString(R.string.main_request_fail));
                    }
                    // Progress is hidden in both branches.
                    hideProgress();
                }
            });
        }

    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // index is the item's place in the order set by the menu creator. For type 1 only index 0
        // (delete) is handled. For type 2, 0 opens modify and any other index deletes. The return
        // value comes from showDeleteDialog, which is false when the app is current.
        switch (menu.getViewType()) {
            case 1:// 普通
                if (index == 0) {
                    return showDeleteDialog(position);
                }
                break;
            case 2:// 可编辑
                if (index == 0) {
                    showModifyDialog(position);
                    return true;
                }
                return showDeleteDialog(position);
        }

        return false;
    }

    private void showModifyDialog(int position) {
        selectedPosition = position;
        final AppData app = adapter.getItem(selectedPosition);
        // Configured on first use as a text-input dialog that limits names to 15 characters.
        if (modifyDialog == null) {
            modifyDialog = new TipsDialog();
            modifyDialog.switchToInputText(true);
            modifyDialog.setBtnRightText("确定修改");
            modifyDialog.setMsgMaxLength(15);
            modifyDialog.setOnClickRightBtnListener(new TipsDialog.OnClickRightBtnListener() {

                @Override
                public void onClick(View view) {
                    showProgress("正在提交数据...");
                    final String newName = modifyDialog.getEtMsg();
                    // Reads selectedPosition at click time, so the row is the one from the latest
                    // opening.
                    final AppData curApp = adapter.getItem(selectedPosition);
                    OrganApi.modifyAppName(curApp.appboxid, newName,
                            new ResponseCallback<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject result,
                                                       ServerError error) {
                                    if (error == null) {
                                        // The local name changes only after the server accepts it,
                                        // and the row is looked up again when the response
                                        // arrives.
                                        AppData renamedApp = adapter.getItem(selectedPosition);
                                        renamedApp.appname = newName;
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        showToast(error.getMessage());
                                    }
                                    hideProgress();
                                }
                            });

                }
            });
        }
        // The hint is refreshed on every opening because the dialog instance is reused.
        modifyDialog.setHintMsg(app.appname);

        modifyDialog.show(getSupportFragmentManager(), "modify_app");

    }

    private boolean showDeleteDialog(int position) {
        selectedPosition = position;
        selectedApp = adapter.getItem(selectedPosition);
        // The current app cannot be removed; a toast is shown and false is returned so the swipe
        // menu treats the tap as unhandled.
        if (selectedApp.appboxid == AccountManager.getLoginResponse().getUserInfo().getCurrentApplication().appboxid) {
            showToast("选中应用无法删除");
            return false;
        }
        if (deleteDialog == null) {
            deleteDialog = new TipsDialog();
            deleteDialog.setOnClickRightBtnListener(new TipsDialog.OnClickRightBtnListener() {

                @Override
                public void onClick(View v) {
                    showProgress("正在删除应用...");
                    final AppData curApp = adapter.getItem(selectedPosition);
                    // When iscreater is 1 the app itself is deleted. Otherwise only the user's
                    // membership is removed, using the account's uid.
                    if (curApp.iscreater == 1) {// 如果是自己创建的应用
                        OrganApi.deleteApp(curApp.appboxid,
                                new ResponseCallback<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject result,
                                                           ServerError error) {
                                        if (error == null) {
                                            // Deletion also drops the app from the cached account
                                            // list and saves the login response, so the stored
                                            // account no longer holds it.
                                            AccountManager.getUserInfo2().app_list.remove(selectedApp);
                                            AccountManager.saveLoginResponse(AccountManager.getLoginResponse());
                                            adapter.remove(selectedPosition);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            showToast(error.getMessage());
                                        }
                                        hideProgress();
                                    }
                                });
                    } else {
                        OrganApi.removeAppMember(curApp.appboxid,
                                AccountManager.getUserInfo2().uid, false,
                                new ResponseCallback<ObjectCode>() {

                                    @Override
                                    public void onResponse(ObjectCode result,
                                                           ServerError error) {
                                        if (error == null) {
                                            // The member-removal path updates only the adapter,
                                            // not the cached account list.
                                            adapter.remove(selectedPosition);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            showToast(error.getMessage());
                                        }
                                        hideProgress();
                                    }
                                });
                    }
                }
            });
        }
        // The message is rebuilt on every opening so the reused dialog names the current app.
        deleteDialog.setMsg("删除“" + selectedApp.appname + "”?");
        deleteDialog.show(getSupportFragmentManager(), "del_dialog");
        return true;
    }

}
