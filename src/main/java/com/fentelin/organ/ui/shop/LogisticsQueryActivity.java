/*
 * Shows the carrier and tracking number passed in the intent, asks ShopApi.queryLogistics for the
 * trace and lists the returned entries. LoadingViewHolder switches between loading, empty, error
 * and content states around the ListView. Its empty and reload actions come back through onClick
 * to run query again. The adapter reads the activity's traces field directly, so query only has to
 * replace that list and notify. The state line shows the none, signed or on-the-way text, or a
 * message from the server.
 */
package com.fentelin.organ.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.LogisticsQueryInfo;
import com.fentelin.organ.server.bean.shop.LogisticsTraceInfo;
import com.fentelin.organ.server.bean.shop.RecvLogisticsQueryData;
import com.fentelin.organ.server.bean.shop.SendLogisticsData;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流查询：快递公司、运单号、状态和物流轨迹（新的在前）。
 */
public class LogisticsQueryActivity extends BaseCompatActivity implements View.OnClickListener {
    public static final String EXTRA_LOGISTICS = "logistics";

    private LogisticsQueryInfo info;
    private TextView companyView;
    private TextView stateView;
    private ListView listView;
    private LoadingViewHolder loadingViewHolder;
    private List<LogisticsTraceInfo> traces = new ArrayList<LogisticsTraceInfo>();
    private TraceAdapter adapter;

    public static void start(Context context, LogisticsQueryInfo info) {
        Intent intent = new Intent(context, LogisticsQueryActivity.class);
        intent.putExtra(EXTRA_LOGISTICS, info);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = (LogisticsQueryInfo) getIntent().getSerializableExtra(EXTRA_LOGISTICS);
        // A missing extra becomes an empty record, so query shows the no-information state without
        // calling the server.
        if (info == null) {
            info = new LogisticsQueryInfo();
        }
        setContentView(R.layout.activity_logistics_query);
        companyView = (TextView) findViewById(R.id.logistics_company);
        stateView = (TextView) findViewById(R.id.logistics_state);
        listView = (ListView) findViewById(R.id.logistics_list);
        adapter = new TraceAdapter();
        listView.setAdapter(adapter);
        ((TextView) findViewById(R.id.logistics_no)).setText(getString(R.string.logistics_query_no, nonNull(info.no)));
        companyView.setText(getString(R.string.logistics_query_company, nonNull(info.com)));
        // Wraps the list and the loading container; its empty view then gets the empty message
        // inserted as its first child.
        loadingViewHolder = new LoadingViewHolder(listView, findViewById(R.id.loading_container), this, this);
        ((ViewGroup) loadingViewHolder.getEmptyView()).addView(
                loadingViewHolder.createEmptyView(this, getString(R.string.logistics_query_empty), "", false), 0);
        query();
    }

    @Override
    protected int getTitleResId() {
        return R.string.logistics_query_title;
    }

    /**
     * Keeps a missing value from being formatted into the text as the word null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private void query() {
        // Both carrier and number are needed; without either, no request is made.
        if (TextUtils.isEmpty(info.com) || TextUtils.isEmpty(info.no)) {
            stateView.setText(R.string.logistics_query_state_none);
            loadingViewHolder.showView(LoadingViewHolder.STATE_EMPTY);
            return;
        }
        loadingViewHolder.showView(LoadingViewHolder.STATE_LOADING);
        ShopApi.queryLogistics(new SendLogisticsData(info), new ResponseCallback<RecvLogisticsQueryData>() {
            @Override
            public void onResponse(RecvLogisticsQueryData data, ServerError error) {
                // Late responses after the screen closed are dropped.
                if (isFinishing()) {
                    return;
                }
                if (error != null || data == null) {
                    // Only a server error produces a toast; a null body just shows the error
                    // state.
                    if (error != null) {
                        showToast(error.getMessage());
                    }
                    loadingViewHolder.showView(LoadingViewHolder.STATE_ERROR);
                    return;
                }
                // The server's carrier name replaces the one from the intent only when it is
                // present.
                if (!TextUtils.isEmpty(data.comname)) {
                    companyView.setText(getString(R.string.logistics_query_company, data.comname));
                }
                // Entries are used only when status is "1" and data is present; otherwise the list
                // becomes empty.
                traces = "1".equals(data.status) && data.data != null ? data.data : new ArrayList<LogisticsTraceInfo>();
                adapter.notifyDataSetChanged();
                if (traces.isEmpty()) {
                    // For an empty list, the server message is shown unless it is empty or status
                    // is "1", in which case the no-information text appears.
                    stateView.setText(TextUtils.isEmpty(data.message) || "1".equals(data.status)
                            ? getString(R.string.logistics_query_state_none) : data.message);
                    loadingViewHolder.showView(LoadingViewHolder.STATE_EMPTY);
                } else {
                    // State "3" picks the signed text; any other value shows the on-the-way text.
                    stateView.setText("3".equals(data.state) ? R.string.logistics_query_state_signed
                            : R.string.logistics_query_state_on_way);
                    loadingViewHolder.showView(LoadingViewHolder.STATE_CONTENT);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the empty action and the reload button re-run the same query.
            case R.id.empty_action:
            case R.id.btn_reload:
                query();
                break;
        }
    }

    /**
     * Holds no copy of the data; every call reads the current traces list, so replacing it in
     * query and calling notifyDataSetChanged is enough.
     */
    private class TraceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return traces.size();
        }

        @Override
        public LogisticsTraceInfo getItem(int position) {
            return traces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the list offers an old view, so text and color are set on every
            // call.
            if (convertView == null) {
                convertView = LayoutInflater.from(LogisticsQueryActivity.this).inflate(R.layout.item_logistics_trace,
                        parent, false);
            }
            LogisticsTraceInfo trace = getItem(position);
            ((TextView) convertView.findViewById(R.id.logistics_trace_time)).setText(trace.time);
            TextView contextView = (TextView) convertView.findViewById(R.id.logistics_trace_context);
            contextView.setText(trace.context);
            // 最新的一条高亮
            contextView.setTextColor(getResources().getColor(position == 0 ? R.color.colorPrimary : R.color.text_gray));
            return convertView;
        }
    }
}
