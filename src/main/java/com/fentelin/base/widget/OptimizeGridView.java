/*
 * Adds a touch filter to the expanding grid. Each event is mapped to a cell with pointToPosition
 * and then offered to one of two optional listeners. Events outside any cell go to the
 * invalid-position listener; when it returns false they are declined here so the parent can handle
 * them. Events on a cell go to the item listener; when it returns false, the grid's own press is
 * cancelled and the event is consumed. With no listener set, the event is handled as a normal
 * GridView touch.
 */
package com.fentelin.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表行里的图片格子：触摸落在格子上时先交给 OnTouchItemListener（它返回 false
 * 表示已自行处理，格子不再按普通点击处理）；落在空白处时交给
 * OnTouchInvalidPositionListener，它返回 false 时触摸交回父视图，这样点空白处等于点整行。
 */
public class OptimizeGridView extends NoScrollGridView {

    public interface OnTouchItemListener {
        boolean onTouchItem(View v, int position, int action);
    }

    public interface OnTouchInvalidPositionListener {
        boolean onTouchInvalidPosition(int action);
    }

    /**
     * 空白处的触摸一律交回父视图。
     */
    public static final OnTouchInvalidPositionListener defaultOnTouchInvalidPositionListener =
            new OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int action) {
                    return false;
                }
            };

    private OnTouchItemListener touchItemListener;
    private OnTouchInvalidPositionListener touchInvalidPositionListener;

    public OptimizeGridView(Context context) {
        super(context);
    }

    public OptimizeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptimizeGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchItemListener(OnTouchItemListener listener) {
        this.touchItemListener = listener;
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.touchInvalidPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The position is worked out again for every event, so a finger that slides off a cell
        // moves mid-gesture from the cell branch to the blank branch.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            if (touchInvalidPositionListener != null
                    && !touchInvalidPositionListener.onTouchInvalidPosition(action)) {
                return false;
            }
            return super.onTouchEvent(ev);
        }
        if (touchItemListener != null && !touchItemListener.onTouchItem(this, position, action)) {
            // 已由监听者处理：取消格子自己的按下状态，不再触发条目点击
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            // Consuming the event keeps the rest of this gesture coming to the grid and its
            // listener.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
