// Stand-in for Android-PullToRefresh's PullToRefreshListView: only what this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled. Below it sits a footer loading view, shown while a pull
 * from the end is refreshing and hidden again by onRefreshComplete.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final TextView footerLoadingView;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerLoadingView = new TextView(context);
        footerLoadingView.setText("加载中...");
        footerLoadingView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerLoadingView.setPadding(0, pad, 0, pad);
        footerLoadingView.setVisibility(View.GONE);
        addView(footerLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs is ignored in this stub, unlike the library, which passes it on to the list it
        // builds.
        return new ListView(context);
    }

    public View getFooterLoadingView() {
        return footerLoadingView;
    }

    @Override
    protected void onRefreshStarted(boolean fromStart) {
        if (!fromStart) {
            footerLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRefreshFinished() {
        footerLoadingView.setVisibility(View.GONE);
    }
}
