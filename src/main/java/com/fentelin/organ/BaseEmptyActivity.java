/*
 * Wraps a content view at run time in a frame that also holds the loading container, then drives
 * both through one LoadingViewHolder. addEmptyViewToContain must run before any show method, since
 * it creates the holder.
 */
package com.fentelin.organ;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fentelin.base.widget.LoadingViewHolder;

/**
 * 带加载中、出错状态的页面：addEmptyViewToContain() 把状态视图叠在内容上，重新加载交给 onReload()。
 */
public class BaseEmptyActivity extends BaseCompatActivity {
    private LoadingViewHolder loadingHolder;

    protected void addEmptyViewToContain(View content) {
        // The content must already have a parent. Its index and layout params are saved so the
        // frame takes its exact place; for example, a view at index 2 of a LinearLayout keeps its
        // position and weight.
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        parent.removeView(content);
        FrameLayout frame = new FrameLayout(this);
        // Inside the frame the content fills it. The loading layout is added after it, so it draws
        // on top.
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View loading = getLayoutInflater().inflate(R.layout.layout_loading_container, frame, false);
        frame.addView(loading);
        parent.addView(frame, index, params);
        View.OnClickListener reload = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReload(v);
            }
        };
        // One listener serves both the empty-action and reload buttons, so both call onReload.
        loadingHolder = new LoadingViewHolder(content, loading, reload, reload);
    }

    public void onReload(View view) {
    }

    protected void showLoadingView() {
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
    }

    protected void showContentView() {
        loadingHolder.showView(LoadingViewHolder.STATE_CONTENT);
    }

    protected void showErrorView() {
        loadingHolder.showView(LoadingViewHolder.STATE_ERROR);
    }
}
