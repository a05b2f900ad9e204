// Stand-in for SwipeMenuListView's SwipeMenuListView: only what this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows each carry menu buttons built by the SwipeMenuCreator for the row's view
 * type. The buttons stay hidden until a horizontal swipe (to the left, or to the right with
 * DIRECTION_RIGHT) on the row; a swipe back or a touch anywhere else hides them. Each button has
 * its item title as tag and content description.
 */
public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        /** Returning false closes the menu, true leaves it open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private int menuVersion;
    private int openPosition = -1;
    private ListAdapter innerAdapter;
    private final DataSetObserver closeOnChange = new DataSetObserver() {
        @Override
        public void onChanged() {
            openPosition = -1;
        }

        @Override
        public void onInvalidated() {
            openPosition = -1;
        }
    };

    private float downX;
    private float downY;
    private MenuRow downRow;
    private boolean decided;
    private boolean swiping;
    private boolean swallowing;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
        rebuildMenus();
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction == DIRECTION_RIGHT ? DIRECTION_RIGHT : DIRECTION_LEFT;
        rebuildMenus();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (innerAdapter != null) {
            innerAdapter.unregisterDataSetObserver(closeOnChange);
        }
        innerAdapter = adapter;
        openPosition = -1;
        if (adapter != null) {
            adapter.registerDataSetObserver(closeOnChange);
        }
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Shows the menu of the row at this adapter position, as a swipe would; false if it is not on screen. */
    public boolean openMenu(int position) {
        openPosition = position;
        boolean found = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                MenuRow row = (MenuRow) child;
                row.setOpen(row.position == openPosition);
                found |= row.position == openPosition && row.hasMenu();
            }
        }
        if (!found) {
            openPosition = -1;
        }
        return found;
    }

    public void closeMenu() {
        openPosition = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                ((MenuRow) child).setOpen(false);
            }
        }
    }

    private void rebuildMenus() {
        menuVersion++;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                MenuRow row = (MenuRow) child;
                row.bind(row.content);
                row.setOpen(row.position == openPosition);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            swallowing = false;
            swiping = false;
            decided = false;
            downX = ev.getX();
            downY = ev.getY();
            downRow = rowAt((int) downX, (int) downY);
            if (openPosition >= 0 && !insideOpenMenu((int) downX, (int) downY)) {
                closeMenu();
                swallowing = true;
                return true;
            }
        } else if (swallowing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowing = false;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !decided) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                decided = true;
                if (downRow != null && downRow.hasMenu()) {
                    swiping = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
            } else if (Math.abs(dy) > touchSlop) {
                decided = true;
            }
        }
        if (swiping) {
            if (action == MotionEvent.ACTION_UP) {
                swiping = false;
                float dx = ev.getX() - downX;
                boolean reveal = direction == DIRECTION_RIGHT ? dx > 0 : dx < 0;
                // Here the menu is shown or hidden in one step when the finger lifts. In the
                // SwipeMenuListView library, the row content follows the finger and then slides
                // open or shut.
                if (reveal) {
                    openMenu(downRow.position);
                } else {
                    closeMenu();
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                swiping = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private MenuRow rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private boolean insideOpenMenu(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow && ((MenuRow) child).position == openPosition) {
                MenuRow row = (MenuRow) child;
                Rect rect = new Rect();
                row.menuView.getHitRect(rect);
                rect.offset(row.getLeft(), row.getTop());
                return rect.contains(x, y);
            }
        }
        return false;
    }

    private class MenuRow extends LinearLayout {
        final LinearLayout menuView;
        View content;
        int position;
        final int innerType;
        SwipeMenu menu;
        int builtVersion = -1;

        MenuRow(Context context, int innerType) {
            super(context);
            this.innerType = innerType;
            setOrientation(HORIZONTAL);
            menuView = new LinearLayout(context);
            menuView.setOrientation(HORIZONTAL);
            menuView.setVisibility(GONE);
        }

        boolean hasMenu() {
            return menu != null && !menu.getMenuItems().isEmpty();
        }

        void setOpen(boolean open) {
            menuView.setVisibility(open && hasMenu() ? VISIBLE : GONE);
        }

        void bind(View newContent) {
            boolean rebuild = builtVersion != menuVersion;
            if (rebuild) {
                buildMenu();
            }
            if (rebuild || newContent != content) {
                content = newContent;
                arrange();
            }
        }

        private void buildMenu() {
            builtVersion = menuVersion;
            menu = new SwipeMenu(getContext(), innerType);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView.removeAllViews();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                if (item.getBackground() != null) {
                    button.setBackground(item.getBackground());
                }
                button.setTag(item.getTitle());
                button.setContentDescription(item.getTitle());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = onMenuItemClickListener != null
                                && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            closeMenu();
                        }
                    }
                });
                int width = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
                menuView.addView(button, new LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
        }

        private void arrange() {
            removeAllViews();
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            ViewGroup.LayoutParams old = content.getLayoutParams();
            int height = old != null && old.height > 0 ? old.height : LayoutParams.WRAP_CONTENT;
            LayoutParams contentParams = new LayoutParams(0, height, 1f);
            contentParams.gravity = Gravity.CENTER_VERTICAL;
            LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            if (direction == DIRECTION_RIGHT) {
                addView(menuView, menuParams);
                addView(content, contentParams);
            } else {
                addView(content, contentParams);
                addView(menuView, menuParams);
            }
        }
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = inner.getItemViewType(position);
            MenuRow row;
            View oldContent = null;
            if (convertView instanceof MenuRow && ((MenuRow) convertView).innerType == type) {
                row = (MenuRow) convertView;
                oldContent = row.content;
            } else {
                row = new MenuRow(getContext(), type);
            }
            View content = inner.getView(position, oldContent, parent);
            row.position = position;
            row.bind(content);
            row.setOpen(position == openPosition);
            return row;
        }

        @Override
        public int getItemViewType(int position) {
            // This stub reports a single view type for every row and checks each row's stored
            // inner type before reusing it. The library's adapter passes the wrapped adapter's
            // view types and type count through instead.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }
    }
}
