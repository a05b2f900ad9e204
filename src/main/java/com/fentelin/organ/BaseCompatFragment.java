/*
 * Base fragment that drives a title bar kept in its own layout, in two steps. onViewCreated finds
 * the view with id title_bar and keeps it, and onActivityCreated fills it in. Subclasses supply
 * the title, right icon and menu through hooks that return 0 for none. The options menu is
 * registered only when a menu resource exists.
 */
package com.fentelin.organ;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 页签基类：布局里的标题栏（title_bar）在视图建好后由 initTitleBar() 找到、setupTitleBar() 填上
 * getTitleResId() 的标题和 getRightIconResId() 的右侧图标，showTitleBar 为 false 时隐藏。
 */
public class BaseCompatFragment extends Fragment {
    /**
     * Read only in setupTitleBar, so a change must come before onActivityCreated, or setupTitleBar
     * must be called again.
     */
    public boolean showTitleBar = true;
    private View titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only pages with a menu register for menu callbacks, so onCreateOptionsMenu never runs
        // with a resource id of 0.
        setHasOptionsMenu(getMenuResId() != 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTitleBar();
    }

    protected int getTitleResId() {
        return 0;
    }

    protected int getMenuResId() {
        return 0;
    }

    protected int getRightIconResId() {
        return 0;
    }

    protected void onRightIconClick() {
    }

    protected void onMenuItemClicked(MenuItem item) {
    }

    public void initTitleBar(View root) {
        titleBar = root.findViewById(R.id.title_bar);
    }

    public void setupTitleBar() {
        // Layouts without title_bar skip all title setup.
        if (titleBar == null) {
            return;
        }
        titleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        // When the matching hooks return non-zero, the bar must contain title_bar_text and
        // title_bar_right, because the views found are used directly.
        if (getTitleResId() != 0) {
            ((TextView) titleBar.findViewById(R.id.title_bar_text)).setText(getTitleResId());
        }
        ImageView right = (ImageView) titleBar.findViewById(R.id.title_bar_right);
        // With an icon id of 0, the right view keeps whatever visibility and click handling the
        // layout gave it.
        if (getRightIconResId() != 0) {
            right.setImageResource(getRightIconResId());
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightIconClick();
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(getMenuResId(), menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemClicked(item);
        return true;
    }
}
