/*
 * Discovery tab: a fixed list of entries whose action and message rows are added by the adapter,
 * with unread numbers fetched again on resume, on becoming visible and when a CounterHolder event
 * with state 1 arrives. Tapping an entry opens ActionListActivity or ShopListActivity, passing the
 * entry name as the type name that picks what those screens load.
 */
package com.fentelin.organ.ui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.BaseCompatFragment;
import com.fentelin.organ.R;
import com.fentelin.organ.model.CounterHolder;
import com.fentelin.organ.server.DiscoverApi;
import com.fentelin.organ.server.bean.discovery.Discovery;
import com.fentelin.organ.server.bean.discovery.NumData;
import com.fentelin.organ.server.bean.discovery.RspDiscoverNumType;
import com.fentelin.organ.ui.discovery.adapter.DiscoveryAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 发现页：当前应用的活动、精华资讯（带未读数），以及门店和学校
 */
public class DiscoveryFragment extends BaseCompatFragment implements AdapterView.OnItemClickListener {

    private DiscoveryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events are received even while
        // the view is recreated; handlers therefore check that adapter exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        ArrayList<Discovery> entries = new ArrayList<Discovery>();
        // 门店和学校固定在最后，活动和精华资讯由 refreshEntries 按应用的功能加在前面
        entries.add(new Discovery(0, getString(R.string.discovery_shop), android.R.drawable.ic_menu_myplaces));
        entries.add(new Discovery(0, getString(R.string.discovery_school), android.R.drawable.ic_menu_agenda));
        adapter = new DiscoveryAdapter(getContext(), entries);
        // Adds the current application's entries before the list is first shown.
        adapter.refreshEntries();
        ListView listView = (ListView) view.findViewById(R.id.discovery_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected int getTitleResId() {
        return R.string.main_menu_discover;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Numbers are fetched again each time the fragment resumes.
        loadNumbers();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onResume does not run on show/hide switches, so becoming visible triggers its own fetch.
        if (!hidden) {
            loadNumbers();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CounterHolder holder) {
        // Only holders whose getState() is 1 rebuild the entries; the adapter check skips events
        // that arrive before onCreateView.
        if (holder != null && holder.getState() == 1 && adapter != null) {
            adapter.refreshEntries();
            loadNumbers();
        }
    }

    private void loadNumbers() {
        long appboxid = AccountManager.getUserInfo2().getCurrentApplication().appboxid;
        DiscoverApi.fetchDiscoverNum(new NumData(appboxid), new ResponseCallback<RspDiscoverNumType>() {
            @Override
            public void onResponse(RspDiscoverNumType response, ServerError error) {
                // Errors are ignored without a message, so the numbers already shown stay in
                // place.
                if (error == null && response != null) {
                    adapter.updateActionNumber(response);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Discovery entry = adapter.getItem(position);
        // The entry name becomes the other screen's title and source key, so these names must
        // match the strings those screens compare against.
        if (entry.type == Discovery.DISCOVERY_TYPE_ACTION || entry.type == Discovery.DISCOVERY_TYPE_MESSAGE) {
            ActionListActivity.start(getContext(), entry.name);
        } else {
            // Every other entry, including the shop and school entries added here, opens the shop
            // list.
            ShopListActivity.start(getContext(), entry.name);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
