/*
 * Shows a three-page order pager with a row of tabs and a sliding cursor beneath it. onCreate
 * sizes the cursor to a third of the screen width less 140 px, builds the three fragments and a
 * parallel list of page titles, and attaches the pager adapter. The scroll listener moves the
 * cursor's start margin in step with each scroll offset. onClick maps the three tab views to pages
 * 0, 1 and 2, and the back view finishes the activity.
 */
package com.fentelin.organ.ui.user.myOrders;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.base.util.AppLogger;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.ui.user.MyOrderFragment;

import java.util.ArrayList;

public class OrderPageViewActivity extends BaseCompatActivity implements View.OnClickListener {
    ViewPager viewPager;
    ImageView cursorImage;
    int screenWidth;
    int screenHeight;
    /**
     * Index i holds MyOrderFragment.newInstance(i). The tab clicks in onClick rely on pages 0 to 2
     * staying in this order.
     */
    ArrayList<MyOrderFragment> fragments = new ArrayList<>();
    /**
     * getPageTitle reads this list at the same index as fragments, so both lists must keep the
     * same length.
     */
    ArrayList<String> pageTitles = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_page_view);
        viewPager = (ViewPager) findViewById(R.id.order_viewpager);
        ImageView back = (ImageView) findViewById(R.id.back_ImageView);
        back.setOnClickListener(this);
        TextView shop = (TextView) findViewById(R.id.shop_textView);
        TextView class_TV = (TextView) findViewById(R.id.class_textView);
        TextView book = (TextView) findViewById(R.id.book_textView);
        shop.setOnClickListener(this);
        class_TV.setOnClickListener(this);
        book.setOnClickListener(this);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;
        cursorImage = (ImageView) findViewById(R.id.cursor_imageview);
        // The cast assumes the cursor's parent is a LinearLayout. On a 1080 px screen the width
        // becomes (1080 - 140) / 3 = 313 px, the same step the scroll listener uses.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorImage.getLayoutParams();
        params.width = (screenWidth - 140) / 3;

        cursorImage.setLayoutParams(params);

        for (int i = 0; i < 3; i++) {
            fragments.add(MyOrderFragment.newInstance(i));
        }

        pageTitles.add("11111");
        pageTitles.add("22222");
        pageTitles.add("33333");
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt fragment for each index instead of creating a new one on
                // each call.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // setMarginStart needs API 17, which this annotation matches.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                AppLogger.d("position" + position + "；positionOffset" + positionOffset + ";positionOffsetPixels" + positionOffsetPixels);

                // The copy keeps the cursor's current width. The LinearLayout params built from it
                // carry both the width and the new margin, and they are reapplied on every scroll
                // callback.
                ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(cursorImage.getLayoutParams());
                // The step is the cursor's own width, integer division before the float product.
                // On 1080 px, position 1 with offset 0.5 gives 313 * 1.5 + 120 = 589 px.
                marginParams.setMarginStart((int) ((screenWidth - 140) / 3 * (position + positionOffset) + 120) );
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(marginParams);
                cursorImage.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each tab id maps to a fixed page index that matches the order in which the fragments
        // were added.
        switch (v.getId()) {
            case R.id.back_ImageView:
                this.finish();
                break;

            case R.id.shop_textView:
                viewPager.setCurrentItem(0);
                break;

            case R.id.class_textView:
                viewPager.setCurrentItem(1);
                break;

            case R.id.book_textView:
                viewPager.setCurrentItem(2);
                break;

            default:
        }
    }
}
