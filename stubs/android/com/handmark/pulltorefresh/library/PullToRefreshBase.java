// Stand-in for Android-PullToRefresh's PullToRefreshBase: only what this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical LinearLayout holding the refreshable view. A vertical drag that starts with the view
 * at its top (or end) and goes past the threshold calls the listener when the mode allows it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only four modes here; the library's Mode also has MANUAL_REFRESH_ONLY, which this stub
     * lacks.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_THRESHOLD_DP = 60;

    private final T refreshableView;
    private final int touchSlop;
    private final int pullThreshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;

    private float downX;
    private float downY;
    private float lastY;
    private boolean tracking;
    private boolean pulling;
    private boolean pullFromStart;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as the gesture would; ignored while refreshing or when the mode forbids it. */
    public void startRefresh(boolean fromStart) {
        if (refreshing || !(fromStart ? mode.allowsStart() : mode.allowsEnd())) {
            return;
        }
        refreshing = true;
        onRefreshStarted(fromStart);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** Starts a refresh from the start, as a pull down would. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored in this stub, which has no header view; in the library it decides
        // whether the header scrolls into view before the refresh shows.
        startRefresh(true);
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            onRefreshFinished();
        }
    }

    protected void onRefreshStarted(boolean fromStart) {
    }

    protected void onRefreshFinished() {
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (refreshableView instanceof AdapterView) {
            ((AdapterView<?>) refreshableView).setOnItemClickListener(listener);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        if (refreshableView instanceof AbsListView) {
            ((AbsListView) refreshableView).setAdapter(adapter);
        }
    }

    protected boolean isReadyForPullStart() {
        if (refreshableView instanceof AbsListView) {
            AbsListView list = (AbsListView) refreshableView;
            if (list.getCount() == 0 || list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return refreshableView.getScrollY() == 0;
    }

    protected boolean isReadyForPullEnd() {
        if (refreshableView instanceof AbsListView) {
            AbsListView list = (AbsListView) refreshableView;
            int count = list.getCount();
            int children = list.getChildCount();
            if (count == 0 || children == 0) {
                return true;
            }
            return list.getLastVisiblePosition() == count - 1
                    && list.getChildAt(children - 1).getBottom()
                    <= list.getHeight() - list.getPaddingBottom();
        }
        return !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            tracking = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beginTracking(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return tracking && checkPullStart(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                pulling = false;
                return false;
            default:
                return false;
        }
    }

    /**
     * This stub only tracks the drag and compares its length with the threshold on release. Unlike
     * the library, no header or footer loading view follows the finger and the list content does
     * not move during the pull.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beginTracking(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !pulling) {
                    checkPullStart(event);
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                lastY = event.getY();
                boolean fire = pulling && Math.abs(lastY - downY) >= pullThreshold;
                tracking = false;
                pulling = false;
                if (fire) {
                    startRefresh(pullFromStart);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                pulling = false;
                return true;
            default:
                return tracking;
        }
    }

    private void beginTracking(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        lastY = downY;
        tracking = true;
        pulling = false;
    }

    private boolean checkPullStart(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        lastY = event.getY();
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (dy > 0 && mode.allowsStart() && isReadyForPullStart()) {
            pulling = true;
            pullFromStart = true;
        } else if (dy < 0 && mode.allowsEnd() && isReadyForPullEnd()) {
            pulling = true;
            pullFromStart = false;
        } else {
            tracking = false;
        }
        return pulling;
    }
}
