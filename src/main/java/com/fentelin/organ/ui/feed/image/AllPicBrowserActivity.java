/*
 * Shows the images attached to a circle's feeds as a grid of square cells. It loads feed pages one
 * at a time as the user scrolls to the end, and opens a tapped image in the detail viewer. Every
 * page response goes through loadPage into addPictures, which appends image URLs to the urls list
 * that backs the adapter, so grid positions and urls indices always match. The scroll listener,
 * the reload button and the response callback share page, total and loading: loading blocks
 * overlapping requests, and page and total decide whether another page exists.
 */
package com.fentelin.organ.ui.feed.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.MediaBean;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.server.bean.feed.ReqFeedsList;
import com.fentelin.organ.server.bean.feed.RspFeedsList;

import java.util.ArrayList;

/**
 * 圈子里所有动态的图片，滑到底读下一页，点一张看大图。
 */
public class AllPicBrowserActivity extends BaseCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Assumed number of feeds per server page; it is only used to judge whether more pages remain
     * and is never sent in the request.
     */
    private static final int PAGE_SIZE = 20;

    private PostToParam postParam;
    private ArrayList<String> urls = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private LoadingViewHolder loadingHolder;
    private ReqFeedsList request;
    /**
     * Last page loaded successfully, 0 until the first response; it changes only on success, so a
     * failed page is requested again on the next scroll.
     */
    private int page;
    /**
     * Feed count reported by the last successful response, compared against page * PAGE_SIZE.
     */
    private int total;
    private boolean loading;

    /**
     * Callers must pass a param with a nonzero circleId, otherwise onCreate finishes at once.
     */
    public static void start(Context context, PostToParam param) {
        Intent intent = new Intent(context, AllPicBrowserActivity.class);
        intent.putExtra("key_post_to", param);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postParam = getIntent().getParcelableExtra("key_post_to");
        if (postParam == null || postParam.circleId == 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_all_pic_browser);
        setTitleText(TextUtils.isEmpty(postParam.name) ? getString(R.string.all_pic_browser_activity_title)
                : postParam.name);

        // Each cell is a third of the screen width, e.g. a 1080 px wide screen gives 360 x 360 px
        // cells, cropped to fill.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new ArrayAdapter<String>(this, 0, urls) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                // Recycled views keep their size and scale type, so only new ones are set up; the
                // image is requested again on every bind.
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                ImageLoader.getInstance().displayImage(getItem(position), imageView,
                        ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
                return imageView;
            }
        };
        GridView gridView = (GridView) findViewById(R.id.all_pic_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item is visible and more feeds exist, e.g. page 2 with total
                // 45: 40 < 45 loads page 3, then 60 >= 45 stops; the loading flag in loadPage
                // absorbs the repeated calls while scrolling.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && page * PAGE_SIZE < total) {
                    loadPage(page + 1);
                }
            }
        });
        // The activity is passed as the click listener, so the holder's action views reach
        // onClick.
        loadingHolder = new LoadingViewHolder(gridView, findViewById(R.id.loading_container), this, this);

        request = new ReqFeedsList();
        request.circle_id = postParam.circleId;
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        loadPage(1);
    }

    private void loadPage(final int nextPage) {
        // Drops the call while a request is outstanding, and that includes a reload from onClick.
        if (loading) {
            return;
        }
        loading = true;
        // The first page sends an empty pager value, and later pages send their number as text.
        request.query_pager = nextPage == 1 ? "" : String.valueOf(nextPage);
        CircleApi.getFeedsList(request, new ResponseCallback<RspFeedsList>() {
            @Override
            public void onResponse(RspFeedsList result, ServerError error) {
                // Cleared before the finishing check so the flag can't stay set.
                loading = false;
                if (isFinishing()) {
                    return;
                }
                if (error == null && result != null) {
                    page = nextPage;
                    total = result.count;
                    // Page 1 replaces the list, so a reload doesn't duplicate images.
                    if (nextPage == 1) {
                        urls.clear();
                    }
                    addPictures(result);
                    adapter.notifyDataSetChanged();
                }
                // Any image on screen means content even if this page failed; an empty list
                // changes the state only for page 1, e.g. a failed first load shows error and an
                // empty successful one shows empty.
                if (!urls.isEmpty()) {
                    loadingHolder.showView(LoadingViewHolder.STATE_CONTENT);
                } else if (nextPage == 1) {
                    loadingHolder.showView(error != null ? LoadingViewHolder.STATE_ERROR
                            : LoadingViewHolder.STATE_EMPTY);
                }
            }
        });
    }

    private void addPictures(RspFeedsList result) {
        if (result.list == null) {
            return;
        }
        for (Feeds feed : result.list) {
            // Feeds without attachments add nothing, and null media entries are skipped too.
            if (feed.attachinfo == null) {
                continue;
            }
            for (MediaBean media : feed.attachinfo) {
                // 视频不进相册
                if (media != null && media.itype != 1) {
                    urls.add(media.genUrl());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent().setClassName(this, "com.fentelin.organ.ui.ImageDetailViewerActivity");
        // Passes a copy of every URL loaded so far; position indexes into it because the adapter
        // is backed by urls.
        intent.putStringArrayListExtra("imagelist", new ArrayList<String>(urls));
        intent.putExtra("currentimage", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_action:
            case R.id.btn_reload:
                // Restarts from page 1, which clears the old list once the response succeeds.
                loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
                loadPage(1);
                break;
        }
    }
}
