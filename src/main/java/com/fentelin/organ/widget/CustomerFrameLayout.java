/*
 * A FrameLayout with a switch that forces interception, so one flag decides whether whole gestures
 * go to the layout itself or reach its children.
 */
package com.fentelin.organ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 设为拦截时，所有触摸都交给自己的 OnTouchListener，子视图收不到。
 */
public class CustomerFrameLayout extends FrameLayout {
    private boolean interceptTouchEvent;

    public CustomerFrameLayout(Context context) {
        super(context);
    }

    public CustomerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Setting the flag in the middle of a gesture takes the next event from the touched child,
        // which then gets a cancel.
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }
}
