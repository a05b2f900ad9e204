// Stand-in for SwipeMenuListView's SwipeMenuItem: only what this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * One menu button. setBackground and setTitle also take a resource id, as MemberListActivity
 * calls them.
 */
public class SwipeMenuItem {

    private final Context context;
    private String title;
    private int titleSize = 14;
    private int titleColor = 0xffffffff;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int sp) {
        titleSize = sp;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int px) {
        width = px;
    }

    public void setBackground(int resId) {
        setBackground(context.getResources().getDrawable(resId));
    }

    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }
}
