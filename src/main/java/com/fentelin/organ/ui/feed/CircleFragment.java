/*
 * Lists the circles the current user belongs to in the current application's app box, with
 * pull-down refresh and a holder that switches between the loading, content, empty and error
 * views. loadCircles is the full load: it drives those state views and stores the name of the
 * first circle of type 0 in Preference. refreshCircles is the pull-down path and only updates the
 * rows. EventBus events from elsewhere start a refresh spinner, patch a single circle, or trigger
 * a full reload. Tapping a circle opens BabyFeedsActivity for type 0 or CircleFeedsActivity for
 * any other type.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.Preference;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatFragment;
import com.fentelin.organ.R;
import com.fentelin.organ.model.CircleUpdateEvent;
import com.fentelin.organ.model.CounterHolder;
import com.fentelin.organ.model.FlagHolder;
import com.fentelin.organ.model.FlagState;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.MineCircle;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.server.bean.feed.RspMineCircle;
import com.fentelin.organ.ui.feed.adapter.MineCircleAdapter;
import com.fentelin.organ.util.AppManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleFragment extends BaseCompatFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private PullToRefreshListView refreshList;

    private ListView listView;

    private LoadingViewHolder loadingHolder;

    private MineCircleAdapter adapter;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof View.OnClickListener) {
        }
    }

    /**
     * Factory that turns on showTitleBar for the new fragment.
     */
    public static CircleFragment newInstance() {
        CircleFragment fragment = new CircleFragment();
        fragment.showTitleBar = true;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events can arrive while no view
        // exists. The view handlers null-check refreshList and adapter for this reason, and
        // loadCircles waits for loadingHolder.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagHolder holder) {
        // With this pull-to-refresh library, setRefreshing(true) shows the refresh header and also
        // calls onPullDownToRefresh, which runs refreshCircles.
        if (holder != null && holder.enabled) {
            if (refreshList != null) {
                refreshList.setRefreshing(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleUpdateEvent event) {
        if (event != null && adapter != null) {
            adapter.updateCircle(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagState state) {
        // Any non-null FlagState triggers a full reload.
        if (state != null) {
            loadCircles();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CounterHolder event) {
        // State 1 reloads only when the app has the FEED model enabled.
        if (event != null && event.getState() == 1) {
            if (AppManager.getInstance().hasModel(AppManager.Model.FEED)) {
                loadCircles();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_circle, container, false);

        refreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // Only pulling down from the top refreshes; the pull-up callback is left empty.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshCircles();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView = refreshList.getRefreshableView();
        adapter = new MineCircleAdapter(getActivity());
        listView.setAdapter(adapter);

        View loadingView = view.findViewById(R.id.loading_container);
        // The holder switches between refreshList and loadingView. This fragment receives the
        // holder's button clicks, which onClick handles.
        loadingHolder = new LoadingViewHolder(refreshList, loadingView, this, this);

        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In pre-status the list shows preset data from AppManager instead of fetching. Otherwise
        // it fetches only when the FEED model is enabled.
        if (AppManager.getInstance().isPreStatus()) {
            applyPreData();
        } else if (AppManager.getInstance().hasModel(AppManager.Model.FEED)) {
            loadCircles();
        }
    }

    private void applyPreData() {
        adapter.setCircles(AppManager.getInstance().getMineCirclePreData());
    }

    private void loadCircles() {
        // loadingHolder exists only after onCreateView, so a reload event that arrives earlier is
        // dropped.
        if (loadingHolder == null) {
            return;
        }
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        final long appboxid = AccountManager.getUserInfo2()
                .getCurrentApplication().appboxid;
        CircleApi.listMineCircles(appboxid, 0, -1, new ResponseCallback<RspMineCircle>() {

            @Override
            public void onResponse(RspMineCircle result, ServerError error) {
                // Case trace: a non-empty list shows the content view. An empty or missing list
                // with no error shows the empty view, and any error shows the error view. In both
                // failure cases the rows already in the adapter stay.
                if (error == null && result != null && result.list != null && result.list.size() > 0) {
                    showCircles(result);
                    saveBabyCircleName(result);
                    loadingHolder.showView(LoadingViewHolder.STATE_CONTENT);

                } else {
                    if (error != null) {
                        loadingHolder.showView(LoadingViewHolder.STATE_ERROR);
                    } else {
                        loadingHolder.showView(LoadingViewHolder.STATE_EMPTY);
                    }
                }
            }
        });
    }

    /**
     * Saves the name of the first circle with circle_type 0 and stops there; if no circle has that
     * type, nothing is saved.
     */
    private void saveBabyCircleName(RspMineCircle result) {
        if (result.list == null || result.list.size() == 0)
            return;
        for (MineCircle circle : result.list) {
            if (circle.getCircleListData().circle_type == 0) {
                Preference.getInstance().saveBabyCircleName(circle.getCircleListData().circle_name);
                break;
            }
        }
    }

    /**
     * Leaves the loading state views alone. The pull ends one second after any reply, and an error
     * keeps the current rows.
     */
    private void refreshCircles() {
        final long appboxid = AccountManager.getUserInfo2()
                .getCurrentApplication().appboxid;
        CircleApi.listMineCircles(appboxid, 0, -1, new ResponseCallback<RspMineCircle>() {

            @Override
            public void onResponse(RspMineCircle result, ServerError error) {
                refreshList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList.onRefreshComplete();
                    }
                }, 1000);
                if (error == null && result != null) {
                    showCircles(result);
                }

            }
        });
    }

    @Override
    protected int getRightIconResId() {
        return R.mipmap.nav_add;
    }

    @Override
    protected void onRightIconClick() {
        AttentionCircleActivity.start(getActivity());
    }

    @Override
    protected int getTitleResId() {
        return R.string.main_menu_feed;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty_action:
            case R.id.btn_reload:
                loadCircles();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Reading the item through parent.getAdapter() instead of the field keeps position aligned
        // with the rows when the list has header views.
        MineCircle circle = (MineCircle) parent.getAdapter().getItem(position);
        // Rows with circle_id 0 are ignored.
        if (circle != null && circle.circle_id != 0) {
            // tid is 0 because this opens a circle, not a single post; the rest of the circle's
            // display data is copied onto the param.
            PostToParam param = new PostToParam(0, circle.circle_id, circle
                    .getCircleListData().circle_name);
            param.circleType = circle.getCircleListData().circle_type;
            param.attentionType = circle.attention_type;
            param.description = circle.getCircleListData().description;
            param.circlePhoto = circle.getCircleListData().circle_photo;
            param.circleBg = circle.getCircleListData().circle_bg;
            if (param.circleType == 0) {
                BabyFeedsActivity.start(getActivity(), param);
            } else {
                CircleFeedsActivity.start(getActivity(), param);
            }
        }
    }

    private void showCircles(RspMineCircle result) {
        // An empty or missing list returns early, so a refresh that comes back empty does not
        // clear the rows already shown.
        if (result.list == null || result.list.size() == 0)
            return;
        adapter.setCircles(result.list);
    }
}
