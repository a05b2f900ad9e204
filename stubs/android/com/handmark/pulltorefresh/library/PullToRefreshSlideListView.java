// Stand-in for the pull-to-refresh wrapper around SwipeMenuListView: only what this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

public class PullToRefreshSlideListView extends PullToRefreshBase<SwipeMenuListView> {

    public PullToRefreshSlideListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        return new SwipeMenuListView(context);
    }
}
