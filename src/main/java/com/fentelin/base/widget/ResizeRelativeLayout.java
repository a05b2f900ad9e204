/*
 * Passes every size change from onSizeChanged to one optional listener, with the new and old width
 * and height, after the base layout has handled it.
 */
package com.fentelin.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 尺寸变化（如软键盘弹出、收起）时通知监听者的 RelativeLayout。
 */
public class ResizeRelativeLayout extends RelativeLayout {

    public interface OnResizeRelativeListener {
        void OnResizeRelative(int w, int h, int oldw, int oldh);
    }

    private OnResizeRelativeListener resizeListener;

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnResizeRelativeListener(OnResizeRelativeListener listener) {
        this.resizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout arrives here too, with oldw and oldh of 0, for example 0x0 changing to
        // 1080x1920.
        if (resizeListener != null) {
            resizeListener.OnResizeRelative(w, h, oldw, oldh);
        }
    }
}
