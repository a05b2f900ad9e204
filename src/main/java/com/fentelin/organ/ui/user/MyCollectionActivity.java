/*
 * Shows the user's collected items in a two-tab pager: courses from MyFavoritesFragment and
 * collected topics from a FeedFragment in TYPE_COLLECTED mode. The activity supplies only the
 * fragments, the titles and the tab colors; the pager handles paging.
 */
package com.fentelin.organ.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fentelin.base.widget.IndicationViewPager;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.ui.feed.FeedFragment;
import com.fentelin.organ.ui.school.MyFavoritesFragment;

public class MyCollectionActivity extends BaseCompatActivity {

    private IndicationViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        viewPager = (IndicationViewPager) findViewById(R.id.indication_view_pager);
        // The titles and fragments are paired by index, so both arrays must keep the same length
        // and order.
        viewPager.setData(getSupportFragmentManager(), new String[]{"课程", "话题"}, new Fragment[]{MyFavoritesFragment.newInstance(), FeedFragment.newInstance(FeedFragment.TYPE_COLLECTED)});
        // The indicator and the selected tab text share one color, so the active tab stands out as
        // a single accent.
        viewPager.getTabs().setIndicatorColor(Color.parseColor("#3983cc"));
        viewPager.getTabs().setSelectedTextColor(Color.parseColor("#3983cc"));
    }


    @Override
    protected int getTitleResId() {
        return R.string.collection_title;
    }
}
