/*
 * A full-screen dialog that cannot be cancelled pages through three text pages in a ViewPager. It
 * inflates one TextView per page and removes it when the pager drops that page. Back presses and
 * outside touches are disabled, so the splash_in view is the only way out. That click dismisses
 * first and then passes the same view to the host activity, but only if the activity implements
 * View.OnClickListener.
 */
package com.fentelin.organ.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.organ.R;

/**
 * 第一次启动的引导页。splash_in 关掉引导，并把点击交给宿主页面。
 */
public class SplashDialog extends DialogFragment {
    /**
     * String resource ids, one per page; both the page count and each page's text come from this
     * array, so adding an id adds a page.
     */
    private static final int[] PAGES = {R.string.splash_page_1, R.string.splash_page_2,
            R.string.splash_page_3};

    public static SplashDialog newInstance() {
        return new SplashDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme replaces the default dialog size, so the guide covers the screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        // Back presses and outside touches cannot close the dialog.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_splash, container, false);
        View enter = root.findViewById(R.id.splash_in);
        ViewPager pager = (ViewPager) root.findViewById(R.id.splash_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = (TextView) LayoutInflater.from(container.getContext())
                        .inflate(R.layout.item_splash_page, container, false);
                page.setText(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem returned for this position.
                container.removeView((View) object);
            }
        });
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss closes the guide even if the host has already saved its
                // state, where dismiss would throw.
                dismissAllowingStateLoss();
                // A host that does not implement the listener gets no callback, but the dialog
                // still closes.
                if (getActivity() instanceof View.OnClickListener) {
                    ((View.OnClickListener) getActivity()).onClick(v);
                }
            }
        });
        return root;
    }
}
