/*
 * Base activity that fills in the action bar each time content is set. onContentChanged reads the
 * subclass's title resource, and setTitleText swaps the bar's title for a custom TextView and
 * turns on the up indicator. Subclasses override the small get…ResId and on…Click hooks.
 * onOptionsItemSelected routes home to onHomeClick and every other item to onMenuItemClicked. One
 * lazily made progress dialog is shared by showProgress and hideProgress and is dismissed in
 * onDestroy.
 */
package com.fentelin.organ;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.XLTToast;

/**
 * 页面基类：标题取 getTitleResId()，显示在 titleText 里，菜单取 getMenuResId()，菜单项点击交给 onMenuItemClicked()，
 * 另有进度框、提示和软键盘的帮助方法。
 */
public class BaseCompatActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    // 标题栏上的标题，页面没有标题时为 null
    protected TextView titleText;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // A title id of 0 means no title. The action bar is then left as the theme set it, and
        // titleText stays null.
        if (getTitleResId() != 0) {
            setTitleText(getString(getTitleResId()));
        }
    }

    protected int getTitleResId() {
        return 0;
    }

    protected int getNavigationIconResId() {
        return R.drawable.abc_ic_ab_back_material;
    }

    protected void onHomeClick() {
        onBackPressed();
    }

    protected int getMenuResId() {
        return 0;
    }

    protected void onMenuItemClicked(MenuItem item) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getMenuResId() != 0) {
            // Inflates before calling super, so the items are in the menu by the time the base
            // class handles it.
            getMenuInflater().inflate(getMenuResId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        onMenuItemClicked(item);
        // true is returned for every item, so the activity ends the handling of each menu click
        // here.
        return true;
    }

    public void setTitleText(String title) {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, for example under a theme that has none, the title is not shown
        // anywhere.
        if (actionBar == null) {
            return;
        }
        // The custom title view is built only once; later calls only change its text.
        if (titleText == null) {
            titleText = new TextView(actionBar.getThemedContext());
            // Uses the action bar's themed context so the text matches the bar's styling.
            titleText.setTextAppearance(actionBar.getThemedContext(),
                    R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
            actionBar.setCustomView(titleText);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // When getNavigationIconResId returns 0, the up indicator and its display setting are
            // left untouched.
            if (getNavigationIconResId() != 0) {
                actionBar.setHomeAsUpIndicator(getNavigationIconResId());
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        titleText.setText(title);
    }

    public boolean isLoggedIn() {
        return !AccountManager.needsLogin();
    }

    protected void onViewClick(View v) {
        AppLogger.d("click " + v.getId() + " in " + getClass().getSimpleName());
    }

    public void showProgress(int resId) {
        showProgress(getString(resId));
    }

    public void showProgress(String message) {
        // A single dialog is reused, so a call while it is showing only changes the message. It
        // cannot be cancelled by the user; only hideProgress closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // Showing a dialog on a finishing activity can throw a bad-token error, so the dialog is
        // not shown then, but the message is still set.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        // Does nothing when no dialog was ever made or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        XLTToast.makeText(this, message).show();
    }

    public void showSoftInput(View view) {
        // Focus is requested first, because the input method opens for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view is ignored. The view's window token tells the input method which window's
        // keyboard to close.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, which avoids a leaked-window error
        // for a dialog still showing.
        hideProgress();
        super.onDestroy();
    }
}
