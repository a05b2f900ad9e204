/*
 * Lists the members of one family circle in a pull-to-refresh list and pages through them 20 at a
 * time. The first load runs in onPostCreate and drives the loading, content, error and empty
 * states. A pull-down reloads the first page, and a pull-up fetches the next page while more
 * remain. The page and total fields are shared by these paths. Events from the default EventBus
 * update or remove a member row in place, and tapping a row opens ShowFamilyActivity with that
 * circle and the babyId.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.DateUtil;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.model.IdHolder;
import com.fentelin.organ.model.RelationUpdateEvent;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.MineCircle;
import com.fentelin.organ.server.bean.feed.RspMineCircle;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的家庭
 */
public class FamilyActivity extends BaseCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private PullToRefreshListView refreshList;
    private ListView listView;
    private LoadingViewHolder loadingHolder;
    private MineCircleAdapter adapter;
    /**
     * Number of the last page shown; showCircle resets it to 1, and it only increases after a
     * successful pull-up.
     */
    private int page;
    /**
     * Member count reported by the server, used with page to decide whether a next page exists.
     */
    private int total;

    /**
     * Both ids come from the launch intent and fall back to 0 when the extra is absent.
     */
    private long circleId;
    private long babyId;

    public static void start(Context context, long circleId, long babyId) {
        Intent intent = new Intent(context, FamilyActivity.class);
        intent.putExtra("circleId", circleId);
        intent.putExtra("babyId", babyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        circleId = getIntent().getLongExtra("circleId", 0);
        babyId = getIntent().getLongExtra("babyId", 0);

        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH turns on pull-down for refresh and pull-up for loading more.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadMore();
            }
        });

        listView = refreshList.getRefreshableView();
        adapter = new MineCircleAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        View loadingLayout = findViewById(R.id.loading_container);
        loadingHolder = new LoadingViewHolder(refreshList, loadingLayout, this, this);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RelationUpdateEvent event) {
        // An event with an empty gxname is ignored, so a row's relation name is never replaced
        // with a blank one.
        if (event != null && adapter != null && !TextUtils.isEmpty(event.gxname)) {
            adapter.updateRelation(event.memberId, event.attentionType, event.gxid, event.gxname);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdHolder holder) {
        // Ids of zero or less are ignored.
        if (holder != null && holder.id > 0) {
            adapter.removeMember(holder.id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load runs here, after onCreate has built the list and the loading holder it
        // uses.
        loadData();
    }

    private void loadData() {
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        // The third argument carries the page number, as loadMore shows; this call passes an empty
        // string, and showCircle then treats the result as page 1.
        CircleApi.getMineCircle(circleId, "", "", new ResponseCallback<RspMineCircle>() {
            @Override
            public void onResponse(RspMineCircle circle, ServerError error) {
                // Three outcomes: no error with a body shows the content, any error shows the
                // error view, and no error with a null body shows the empty view.
                if (error == null && circle != null) {
                    showCircle(circle);
                    loadingHolder.showView(LoadingViewHolder.STATE_CONTENT);
                } else if (error != null) {
                    loadingHolder.showView(LoadingViewHolder.STATE_ERROR);
                } else {
                    loadingHolder.showView(LoadingViewHolder.STATE_EMPTY);
                }
            }
        });
    }

    private void refresh() {
        CircleApi.getMineCircle(circleId, "", "", new ResponseCallback<RspMineCircle>() {
            @Override
            public void onResponse(RspMineCircle circle, ServerError error) {
                // The refresh indicator is stopped one second later whatever the outcome, so it
                // never keeps spinning after a failed request.
                refreshList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList.onRefreshComplete();
                    }
                }, 1000);
                // On failure the rows already shown stay as they are.
                if (error == null && circle != null) {
                    showCircle(circle);
                }
            }
        });
    }

    private void showCircle(RspMineCircle circle) {
        // A fresh first page replaces all rows and restarts paging.
        page = 1;
        total = circle.count;
        adapter.setCircles(circle.list);
    }

    private void loadMore() {
        // Assumes 20 rows per page. With total 45, page 1 gives 20 < 45 and loads page 2; page 2
        // gives 40 < 45 and loads page 3; page 3 gives 60 ≥ 45, so the no-data toast shows. A
        // total of 0 always goes to the toast.
        if (total > 0 && page * 20 < total) {
            CircleApi.getMineCircle(circleId, "", String.valueOf(page + 1), new ResponseCallback<RspMineCircle>() {
                @Override
                public void onResponse(RspMineCircle circle, ServerError error) {
                    refreshList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshList.onRefreshComplete();
                        }
                    }, 1000);
                    if (error == null && circle != null) {
                        // The page count moves only on success, so after a failed pull-up the next
                        // pull asks for the same page again.
                        page++;
                        adapter.appendCircles(circle.list);
                    }
                }
            });
        } else {
            // The pull-up animation still has to be ended here, otherwise it would stay on screen.
            showToast(getString(R.string.toast_text_no_data));
            refreshList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshList.onRefreshComplete();
                }
            }, 1000);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.family_title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_action:
            case R.id.btn_reload:
                loadData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are bound to MineCircle objects, so the item is read back from the list's adapter
        // at the tapped position.
        MineCircle circle = (MineCircle) parent.getAdapter().getItem(position);
        if (circle != null) {
            ShowFamilyActivity.start(FamilyActivity.this, circle, babyId);
        }
    }

    /**
     * Caches one row's views so that getView skips findViewById on recycled rows.
     */
    private class ItemViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView info;
        public TextView type;
    }

    private class MineCircleAdapter extends BaseAdapter {
        /**
         * Rows in display order; this adapter owns the list, and setCircles and appendCircles copy
         * into it rather than keeping the caller's list.
         */
        LinkedList<MineCircle> circles;
        Context context;
        LayoutInflater inflater;

        public MineCircleAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            circles = new LinkedList<>();
        }

        /**
         * Clears first, so a null or empty argument leaves the list empty; it still notifies so
         * that old rows disappear from the view.
         */
        public void setCircles(LinkedList<MineCircle> circles) {
            this.circles.clear();
            if (circles != null && circles.size() > 0) {
                this.circles.addAll(circles);
            }
            notifyDataSetChanged();
        }

        /**
         * A null or empty page changes nothing and sends no notification.
         */
        public void appendCircles(LinkedList<MineCircle> circles) {
            if (circles != null && circles.size() > 0) {
                this.circles.addAll(circles);
                notifyDataSetChanged();
            }
        }

        /**
         * Removes only the first row whose circle_member_id matches and that has a relation. The
         * break right after remove is needed, because continuing the for-each over a list changed
         * mid-loop would throw ConcurrentModificationException.
         */
        public void removeMember(long id) {
            for (MineCircle circle : circles) {
                if (circle.circle_member_id == id && circle.ext_relation != null) {
                    circles.remove(circle);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Changes only the first matching row that has a relation object; rows without
         * ext_relation are skipped, because the new values are written into it.
         */
        public void updateRelation(long id, int attentionType, int gxid, String gxName) {
            for (MineCircle circle : circles) {
                if (circle.circle_member_id == id && circle.ext_relation != null) {
                    circle.ext_relation.gxid = gxid;
                    circle.ext_relation.gxname = gxName;
                    circle.attention_type = attentionType;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return circles.size();
        }

        @Override
        public Object getItem(int position) {
            return getCircle(position);
        }

        public MineCircle getCircle(int position) {
            return circles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_user_family, parent, false);
                holder = new ItemViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.user_image);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.info = (TextView) convertView.findViewById(R.id.tv_info);
                holder.type = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            MineCircle circle = getCircle(position);
            // The avatar falls back to the default user-image display options while the image
            // loads or when it fails.
            ImageLoader.getInstance().displayImage(circle.getCircleMember().avatar, holder.avatar,
                    ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
            // The name shown is the relation name, or blank when the row has no relation.
            holder.name.setText(circle.ext_relation != null ? circle.ext_relation.gxname : "");
            // Reset on every bind, because a recycled view may still hold the previous row's text.
            holder.info.setText("");
            if (circle.ext_browse != null) {
                StringBuffer info = new StringBuffer();
                if (circle.ext_browse.browse_count > 0) {
                    // The visit count is added only when it is positive; a count of 3 gives "访问3次
                    // " followed by the parsed create time.
                    info.append(String.format("访问%d次 ", circle.ext_browse.browse_count));
                }
                info.append(DateUtil.parseTime(context, circle.ext_browse.create_time));
                holder.info.setText(info.toString());
            }

            // Made visible again on every bind, because a recycled row may have been hidden below.
            holder.type.setVisibility(View.VISIBLE);
            // attention_type 2 shows a "圈主" badge, 1 shows "管理员", and any other value hides the
            // badge.
            if (circle.attention_type == 2) {
                holder.type.setBackgroundResource(R.drawable.btn_main_bg);
                holder.type.setText("圈主");
            } else if (circle.attention_type == 1) {
                holder.type.setBackgroundResource(R.drawable.btn_bg_login_wechat);
                holder.type.setText("管理员");
            } else {
                holder.type.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
