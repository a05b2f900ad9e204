/*
 * Fetches the help categories from OrganApi and shows one tab per category in an
 * IndicationViewPager, each tab holding a HelperArticleFragment with that category's articles. The
 * loading, content and error views come from BaseEmptyActivity, and onReload repeats the same
 * request.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.widget.IndicationViewPager;
import com.fentelin.organ.BaseEmptyActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.HelperData;
import com.fentelin.organ.server.bean.user.RspHelperList;

import java.util.ArrayList;
import java.util.List;

public class HelperListActivity extends BaseEmptyActivity {
    private IndicationViewPager viewPager;

    /**
     * 启动帮助列表页面
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HelperListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper_list);

        viewPager = (IndicationViewPager) findViewById(R.id.indication_view_pager);
        viewPager.getTabs().setBackgroundColor(Color.WHITE);
        addEmptyViewToContain(viewPager);

        // Loading starts right away, after the pager has been set up to receive the pages.
        loadHelpers();
    }

    private void loadHelpers() {
        showLoadingView();
        OrganApi.getHelperList(new ResultCallback<RspHelperList>() {
            @Override
            public void onResponse(RspHelperList helperList, ServerError error) {
                // Any error or a null body shows the error view, from which onReload retries.
                if (error == null && helperList != null) {
                    showContentView();
                    showHelpers(helperList);
                } else {
                    showErrorView();
                }
            }
        });
    }

    private void showHelpers(RspHelperList helperList) {
        // splitPages returns a two-slot array, titles at index 0 and fragments at index 1, and the
        // casts below rely on that layout.
        Object[] pages = splitPages(helperList.getList());
        if (pages[0] != null && pages[1] != null) {
            String[] titles = (String[]) pages[0];
            Fragment[] fragments = (Fragment[]) pages[1];
            viewPager.setData(getSupportFragmentManager(), titles, fragments);
        }
    }

    /**
     * Builds one title and one fragment per category at the same index, so categories A and B give
     * titles [A, B] and fragments [fA, fB]. An empty list gives zero tabs, and a null list throws.
     */
    private Object[] splitPages(List<HelperData> datas) {
        Object[] pages = new Object[2];
        String[] titles = new String[datas.size()];
        Fragment[] fragments = new Fragment[datas.size()];

        HelperData data;
        for (int i = 0; i < datas.size(); i++) {
            data = datas.get(i);
            titles[i] = data.getTypename();
            // The cast needs getTypelist() to return an ArrayList at runtime, otherwise it throws
            // ClassCastException; an ArrayList is needed because newInstance stores it with
            // putParcelableArrayList.
            fragments[i] = HelperArticleFragment.newInstance((ArrayList<HelperData.HelperArticle>) data.getTypelist());
        }

        pages[0] = titles;
        pages[1] = fragments;
        return pages;
    }

    @Override
    protected int getTitleResId() {
        return R.string.mine_helper_title;
    }

    @Override
    public void onReload(View view) {
        loadHelpers();
    }
}
