/*
 * A ViewPager that can be locked against paging, and that treats an exception from its own
 * interception as no interception.
 */
package com.fentelin.organ.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager：锁定时不能左右滑动；缩放手势在 onInterceptTouchEvent 里抛出的
 * IllegalArgumentException 被吞掉。
 */
public class HackyViewPager extends ViewPager {

    private boolean isLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isLocked) {
            // Returning false before the superclass runs means paging never starts while locked,
            // and children keep every touch.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The child keeps the gesture instead of the exception reaching the view system.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also refused while locked, so events the pager already owns no longer move it.
        return !isLocked && super.onTouchEvent(ev);
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isLocked() {
        return isLocked;
    }
}
