/*
 * Lets the user share a feed, with optional text, into several of their own circles. start opens
 * the screen only when both the tid and the circle id are nonzero. onCreate reads them and loads
 * the user's circles into a checkable list, switching between the loading, content, empty and
 * error views through LoadingViewHolder. Each circle's is_system field doubles as its selection
 * flag: the adapter toggles it and the menu action reads it. The menu action sends the chosen
 * circle ids with the text and closes the screen on success.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.R;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.CircleListData;
import com.fentelin.organ.server.bean.feed.MineCircle;
import com.fentelin.organ.server.bean.feed.ReqSocialCircle;
import com.fentelin.organ.server.bean.feed.RspMineCircle;

import java.util.ArrayList;
import java.util.LinkedList;

public class SocialCircleActivity extends BaseCompatActivity implements View.OnClickListener {

    public static void start(Context context, long tid, long circleId) {
        // If either id is zero, this returns silently and no screen opens.
        if (circleId == 0 || tid == 0) {
            return;
        }
        Intent intent = new Intent(context, SocialCircleActivity.class);
        intent.putExtra("circleId", circleId);
        intent.putExtra("tid", tid);
        context.startActivity(intent);
    }

    private LinearLayout circleLayout;
    private EditText contentEdit;
    private RecyclerView recyclerView;

    private LoadingViewHolder loadingHolder;

    private CircleAdapter circleAdapter;

    private long circleId;
    private long targetTid;
    /**
     * Holds only the circles that passed the filter in bindCircles. The adapter reads rows by
     * position from it, and the menu action reads selections from it.
     */
    private LinkedList<CircleListData> circleList = new LinkedList<CircleListData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_circle);

        circleId = getIntent().getLongExtra("circleId", 0);
        targetTid = getIntent().getLongExtra("tid", 0);

        circleLayout = (LinearLayout) findViewById(R.id.layout_circle);
        contentEdit = (EditText) findViewById(R.id.et_content);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        circleAdapter = new CircleAdapter(this);
        recyclerView.setAdapter(circleAdapter);

        View loadingContainer = findViewById(R.id.loading_container);
        // The activity is passed as the click listener, so the empty and reload buttons reach
        // onClick, which loads the circles again.
        loadingHolder = new LoadingViewHolder(circleLayout, loadingContainer, this, this);
        loadCircles();
    }

    private void loadCircles() {
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);

        long appid = AccountManager.getUserInfo2().getCurrentApplication().appboxid;
        // The request is asynchronous; the list is bound and the view state set in the callback.
        CircleApi.listMineCircles(appid, 0, -1, new ResponseCallback() {
            @Override
            public void onResponse(Object response, ServerError error) {
                handleCircleResponse((RspMineCircle)response, error);
            }

            public void handleCircleResponse(RspMineCircle result, ServerError error) {
                // Only a reply with no error and a non-empty list counts as data; a null reply or
                // a null or empty list without error shows the empty state.
                if (error == null && result != null && result.list != null && result.list.size() > 0) {
                    bindCircles(result);
                    loadingHolder.showView(LoadingViewHolder.STATE_CONTENT);
                    return;
                }

                if (error != null) {
                    loadingHolder.showView(LoadingViewHolder.STATE_ERROR);
                } else {
                    loadingHolder.showView(LoadingViewHolder.STATE_EMPTY);
                }
            }
        });
    }

    /**
     * Rebuilds circleList from the reply. It skips entries with a circle id of 0, the circle
     * passed to start, and any circle of type 0. If every entry is skipped, the content view still
     * shows, with no rows.
     */
    private void bindCircles(RspMineCircle rspCircle) {
        if (rspCircle.list == null || rspCircle.list.size() == 0) {
            return;
        }

        circleList.clear();
        for (MineCircle mineCircle: rspCircle.list) {
            CircleListData circle = mineCircle.getCircleListData();
            if (circle.circle_id == 0 || circle.circle_id == circleId || circle.circle_type == 0) {
                continue;
            }
            circleList.add(circle);
        }

        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.empty_action:
        case R.id.btn_reload:
            loadCircles();
            break;
        default:
            break;
        }
    }

    /**
     * Adapter over circleList. Each check icon stores its row position as a tag, so one shared
     * listener can find the circle that was tapped.
     */
    private class CircleAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        LayoutInflater inflater;

        public CircleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public CircleViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_social_circle, parent, false);
            CircleViewHolder holder = new CircleViewHolder(itemView);
            holder.checkView.setOnClickListener(this);
            return holder;
        }

        public void bindHolder(CircleViewHolder holder, int position) {
            CircleListData circle = circleList.get(position);
            holder.checkView.setTag(position);
            holder.nameView.setText(circle.circle_name);
            // The icon is gray unless is_system is -1, so a circle that arrives from the server
            // with -1 already shows as selected.
            int icon = R.mipmap.select_gray;
            if (circle.is_system == -1) {
                icon = R.mipmap.select;
            }
            holder.checkView.setImageResource(icon);
        }

        @Override
        public int getItemCount() {
            return circleList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CircleViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.iv_check:
                // The tag is set in bindHolder. Positions match circleList because the list
                // changes only in bindCircles, which notifies the adapter.
                int position = (Integer)view.getTag();
                CircleListData circle = circleList.get(position);
                if (circle != null) {
                    // -1 marks a selected circle
                    if (circle.is_system == -1) {
                        circle.is_system = 0;
                    } else {
                        circle.is_system = -1;
                    }
                }
                // Redraws every row, not only the toggled one.
                notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }

    private class CircleViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView checkView;

        public CircleViewHolder (View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.share_action_to;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_feeds_post_text;
    }

    /**
     * Sends the share. It stops with a toast when the list is empty, when the trimmed text is
     * longer than 300 characters, or when no circle is selected. Otherwise it sends the tid, the
     * text and the selected ids. For example, circles flagged -1, 0 and -1 send the ids of the
     * first and third.
     */
    @Override
    protected void onMenuItemClicked(MenuItem item) {
        if (circleList.size() == 0) {
            showToast("请选择要发表的圈子");
            return;
        }

        String comment = contentEdit.getText().toString().trim();
        // Empty text is allowed; only its length is limited.
        if (!TextUtils.isEmpty(comment) && comment.length() > 300) {
            showToast("输入的内容不能超过300");
            return;
        }

        ArrayList<Long> circleIds = new ArrayList<Long>();
        for (CircleListData circle: circleList) {
            if (circle.is_system == -1) {
                circleIds.add(circle.circle_id);
            }
        }
        if (circleIds.size() == 0) {
            showToast("请选择要发表的圈子");
            return;
        }

        ReqSocialCircle social = new ReqSocialCircle(targetTid, comment, circleIds);
        CircleApi.shareToCircles(social, new ResponseCallback() {
            @Override
            public void onResponse(Object response, ServerError error) {
                handleShareResponse((ObjectCode)response, error);
            }

            public void handleShareResponse(ObjectCode code, ServerError error) {
                if (error == null && code != null) {
                    // The application context is used so the toast does not depend on this
                    // activity, which finishes right after. A null reply without an error also
                    // counts as a failure.
                    XLTToast.makeText(OrganApplication.getAppContext(), "分享到圈子成功").show();
                    SocialCircleActivity.this.finish();
                } else {
                    XLTToast.makeText(OrganApplication.getAppContext(), "分享到圈子失败").show();
                }
            }
        });
    }
}
