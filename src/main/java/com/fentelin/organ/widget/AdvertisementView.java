/*
 * Builds a banner from a ViewPager of ad images and a row of indicator dots, both added in code.
 * setData sends a request, and showAds replaces the ad list, rebuilds pages and dots, and shows or
 * hides the view. A main-thread Handler then runs scrollTask every SCROLL_INTERVAL, but only
 * between onResume and onPause and only with more than one ad. scheduleScroll always removes the
 * pending task before posting, so at most one scroll is queued.
 */
package com.fentelin.organ.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.R;
import com.fentelin.organ.server.SchoolClassApi;
import com.fentelin.organ.server.bean.school.AdvertiseBean;
import com.fentelin.organ.server.bean.school.ReqAdvertisement;
import com.fentelin.organ.server.bean.school.RspAdList;
import com.fentelin.organ.ui.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告横幅：setData 读一个广告位的广告，一页一张图，下面的小点标出当前页；onResume 之后每隔
 * SCROLL_INTERVAL 翻到下一张，onPause 停下。没有广告时不显示。
 */
public class AdvertisementView extends FrameLayout {
    /**
     * Delay in milliseconds before each automatic page turn.
     */
    public static final long SCROLL_INTERVAL = 4000;

    private ViewPager pager;
    private LinearLayout indicator;
    private final List<AdvertiseBean> ads = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean resumed;
    private boolean isRefresh;
    // 每次 setData 加一，只用最后一次请求的应答
    private int requestSeq;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (ads.size() > 1) {
                // Wraps to the first page; for example, with 3 ads page 2 goes to (2+1)%3 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % ads.size(), true);
            }
            // Reposts itself. The page change above also reschedules, and removeCallbacks in
            // scheduleScroll keeps this to one pending task.
            scheduleScroll();
        }
    };

    public AdvertisementView(Context context) {
        this(context, null);
    }

    public AdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(R.id.advertisement_pager);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setId(R.id.advertisement_indicator);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(6);
        addView(indicator, indicatorParams);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ads.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final AdvertiseBean ad = ads.get(position);
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setContentDescription(ad.title);
                ImageLoader.getInstance().displayImage(ad.imgurl, image, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAd(ad);
                    }
                });
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page after
                // showAds replaces the list.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                // 手动翻页后重新计时
                scheduleScroll();
            }
        });
        // Hidden until a reply brings at least one ad.
        setVisibility(GONE);
    }

    /**
     * 下拉刷新时设为 true：这次读取失败时保留正在显示的广告，成功时回到第一张。
     */
    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setData(ReqAdvertisement req) {
        // Each call takes a new number, and a reply is used only if no later setData or onDestroy
        // has moved requestSeq on; for example, if replies to requests 1 and 2 arrive in reverse
        // order, request 2's ads stay shown.
        final int seq = ++requestSeq;
        new SchoolClassApi().loadAdvertisements(req, new ResultCallback<RspAdList>() {
            @Override
            public void onResponse(RspAdList result, ServerError error) {
                if (seq != requestSeq) {
                    return;
                }
                // The flag is read and cleared by the first reply that is kept, so it covers one
                // load only.
                boolean refresh = isRefresh;
                isRefresh = false;
                if (error == null && result != null && result.getList() != null) {
                    showAds(result.getList());
                } else if (!refresh) {
                    showAds(new ArrayList<AdvertiseBean>());
                }
            }
        });
    }

    private void showAds(List<AdvertiseBean> list) {
        ads.clear();
        ads.addAll(list);
        pager.getAdapter().notifyDataSetChanged();
        // Jumps to the first page without animation.
        pager.setCurrentItem(0, false);
        indicator.removeAllViews();
        // Dots are only built for two or more ads, so a single ad shows no indicator.
        if (ads.size() > 1) {
            for (int i = 0; i < ads.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.leftMargin = dp(3);
                params.rightMargin = dp(3);
                indicator.addView(new View(getContext()), params);
            }
        }
        // Called directly because moving to page 0 may not report a page change, for example when
        // the pager is already on page 0.
        updateIndicator(0);
        setVisibility(ads.isEmpty() ? GONE : VISIBLE);
        // Starts or stops the timer to suit the new ad count.
        scheduleScroll();
    }

    private void updateIndicator(int current) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            View dot = indicator.getChildAt(i);
            dot.setSelected(i == current);
            dot.setBackgroundColor(i == current ? Color.WHITE : 0x80ffffff);
        }
    }

    private void openAd(AdvertiseBean ad) {
        // A tap on an ad with an empty url does nothing.
        if (TextUtils.isEmpty(ad.url)) {
            return;
        }
        WebViewActivity.start(getContext(), ad.url, false);
    }

    private void scheduleScroll() {
        handler.removeCallbacks(scrollTask);
        if (resumed && ads.size() > 1) {
            handler.postDelayed(scrollTask, SCROLL_INTERVAL);
        }
    }

    public void onResume() {
        resumed = true;
        scheduleScroll();
    }

    public void onPause() {
        resumed = false;
        handler.removeCallbacks(scrollTask);
    }

    public void onDestroy() {
        onPause();
        // Bumping the sequence makes any reply still in flight be ignored.
        requestSeq++;
    }

    /**
     * Converts dp to pixels by screen density and truncates; for example, at density 1.5, 6 gives
     * 9 and 3 gives 4.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
