/*
 * Builds a vertical layout with a fixed-height row of equal-width text tabs above a ViewPager that
 * takes the rest of the height. setData installs a fragment adapter and then rebuilds the tabs, so
 * titles and fragments pair up by index. The pager keeps the two in step. A tab click sets the
 * pager's current item, and the pager's page-selected callback calls TabStrip.select. That method
 * recolours the tab texts and moves the underline that dispatchDraw paints under the selected tab.
 */
package com.fentelin.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上面一排页签、下面 ViewPager：setData 给出标题和同样顺序的页面，点页签或左右滑动切换。
 */
public class IndicationViewPager extends LinearLayout {
    private final TabStrip tabs;
    private final ViewPager pager;

    public IndicationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabs = new TabStrip(context);
        // The strip is 44 dp tall, converted to pixels. At a density of 3.0 that is 132 px, with
        // any fraction dropped by the int cast.
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * getResources().getDisplayMetrics().density)));
        pager = new ViewPager(context);
        // FragmentPagerAdapter adds its fragments into the container by view id and builds their
        // tags from it, so the pager needs a real, unique id.
        pager.setId(ViewCompat.generateViewId());
        // Height 0 with weight 1 gives the pager all the height left after the tab strip.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabs.select(position);
            }
        });
    }

    public TabStrip getTabs() {
        return tabs;
    }

    public void setData(FragmentManager fm, String[] titles, final Fragment[] fragments) {
        pager.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // The tabs are rebuilt after the adapter is set, so the highlight that setTitles takes
        // from pager.getCurrentItem() reflects the pager with its new adapter.
        tabs.setTitles(titles);
    }

    public class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private int selectedTextColor = Color.BLACK;
        /**
         * Index of the highlighted tab, starting at 0. dispatchDraw also reads it to place the
         * underline.
         */
        private int selected;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            // The underline starts in the same colour as the selected text. After that,
            // setIndicatorColor and setSelectedTextColor change the two separately.
            indicatorPaint.setColor(selectedTextColor);
        }

        void setTitles(String[] titles) {
            removeAllViews();
            for (int i = 0; i < titles.length; i++) {
                final int index = i;
                TextView tab = new TextView(getContext());
                tab.setText(titles[i]);
                tab.setGravity(Gravity.CENTER);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is a per-tab final copy of the loop variable. The click only moves
                        // the pager, and the highlight follows through the page-change listener.
                        pager.setCurrentItem(index);
                    }
                });
                // Width 0 with weight 1 gives every tab an equal share, for example a third of the
                // width each for three titles.
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            // Highlights the tab of the pager's current page right away instead of waiting for a
            // page change.
            select(pager.getCurrentItem());
        }

        void select(int position) {
            selected = position;
            // Every child is cast to TextView, so only the views added by setTitles may live in
            // this strip. The selected tab gets selectedTextColor and all others gray.
            for (int i = 0; i < getChildCount(); i++) {
                ((TextView) getChildAt(i)).setTextColor(i == position ? selectedTextColor : Color.GRAY);
            }
            invalidate();
        }

        public void setIndicatorColor(int color) {
            indicatorPaint.setColor(color);
            invalidate();
        }

        public void setSelectedTextColor(int color) {
            selectedTextColor = color;
            // Reapplies the current selection so the new colour shows at once.
            select(selected);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // getChildAt returns null when selected is outside the children, for example before
            // any titles are set, and then no underline is drawn.
            View tab = getChildAt(selected);
            if (tab != null) {
                // A 2 dp bar at the bottom of the strip, spanning exactly the selected tab's left
                // and right edges.
                canvas.drawRect(tab.getLeft(), getHeight() - 2 * getResources().getDisplayMetrics().density,
                        tab.getRight(), getHeight(), indicatorPaint);
            }
        }
    }
}
