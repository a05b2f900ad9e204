/*
 * Gives the ScrollView the single child it allows: a vertical layout that stacks the header area
 * over the content views. The header area is a frame. The zoom view goes in at index 0 behind
 * everything, and header views are added on top of it.
 */
package com.fentelin.base.widget.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 可滚动的页面：上部是铺底的 zoom 视图和盖在它上面的 header，下面接内容视图（不做下拉放大）。
 */
public class PullToZoomScrollViewEx extends ScrollView {
    private final LinearLayout root;
    private final FrameLayout headerContainer;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        root.addView(headerContainer);
        addView(root);
    }

    public void setHeaderView(View view) {
        headerContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setZoomView(View view) {
        // Index 0 puts the zoom view below any header view already added, so the two setters can
        // be called in either order.
        headerContainer.addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View view) {
        // Each call appends one more view below the header area, in call order.
        root.addView(view);
    }
}
