/*
 * Gate checks run before the main screen opens: first-run splash, session and login, home
 * advertisement, app selection and personal info. Each returns true when the caller may move on,
 * and false when it has shown a dialog, started a screen or begun an asynchronous login; the
 * caller then resumes from a click, onActivityResult or a callback. One-shot steps are remembered
 * in Preference guide flags, so a second call after the flag is set passes straight through.
 */
package com.fentelin.organ.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.util.Preference;
import com.fentelin.organ.server.bean.operation.HomeAdvertisement;
import com.fentelin.organ.ui.user.LoginMainActivity;
import com.fentelin.organ.ui.user.PerfectPersonalInfoActivity;
import com.fentelin.organ.ui.user.SelectAppActivity;
import com.fentelin.organ.util.CacheManager;
import com.fentelin.organ.util.UIHelper;
import com.fentelin.organ.widget.HomeAdvertisementDialog;
import com.fentelin.organ.widget.SplashDialog;

import java.util.LinkedList;

public class StartupChecks {

    /**
     * The flag is marked done right after the dialog is shown, so the next call returns true.
     */
    public static boolean showSplashIfNeeded(AppCompatActivity activity, int requestCode) {
        if (Preference.getInstance().isNeedGuide("splash")) {
            UIHelper.showDialog(activity, SplashDialog.newInstance(), "SplashDialog");
            Preference.getInstance().setGuideDone("splash");
            return false;
        }

        return true;
    }

    /**
     * Returns true only when no valid session exists, letting the caller continue with no login
     * step. With a valid session it either opens the login screen and finishes the activity, or
     * logs in again with the stored account and reports true, or false with the error, to
     * listener; both branches return false.
     */
    public static boolean checkLoginState(AppCompatActivity activity, int requestCode, ResponseCallback<Boolean> listener) {
        if (AccountManager.isSessionValid()) {
            if (AccountManager.needsLogin()) {
                LoginMainActivity.start(activity, false);
                activity.finish();
            } else {
                AccountManager.loginWithCurrent(true, new ResponseCallback<RspLogin>() {
                    @Override
                    public void onResponse(RspLogin response, ServerError error) {
                        handleResult(response, error);
                    }

                    public void handleResult(RspLogin response, ServerError error) {
                        if (listener != null) {
                            if (error == null) {
                                listener.onResponse(true, null);
                            } else {
                                listener.onResponse(false, error);
                            }
                        }
                    }
                });
            }

            return false;
        }

        return true;
    }

    /**
     * On the very first call the ad is skipped and only the flag is set. Later calls show it only
     * when the cached list's first entry exists with a non-zero id, pendingSync is not set, and
     * the activity is not finishing.
     */
    public static boolean showHomeAdvertisementIfNeeded(AppCompatActivity activity) {
        if (Preference.getInstance().isNeedGuide("homead")) {
            Preference.getInstance().setGuideDone("homead");
            return true;
        } else {
            LinkedList<HomeAdvertisement> items = CacheManager.getInstance().getHomeAdvertisement();
            if (items == null || items.size() == 0 ||
                    items.get(0) == null || items.get(0).id == 0) {
                return true;
            }

            // pendingSync is consumed here: it suppresses the ad once and is then cleared.
            if (AccountManager.pendingSync) {
                AccountManager.pendingSync = false;
                return true;
            }

            if (activity.isFinishing()) {
                return true;
            }

            UIHelper.showDialogAllowingStateLoss(activity, HomeAdvertisementDialog.newInstance(), "HomeAdvertisementDialog");
            return false;
        }
    }

    /**
     * Asks for an app selection only when the account has neither an app list nor the app box
     * enabled; the answer returns under requestCode.
     */
    public static boolean checkAppSelected(Activity activity, int requestCode) {
        if (!AccountManager.hasAppList() && !AccountManager.isAppBoxEnabled()) {
            activity.startActivityForResult(new Intent(activity, SelectAppActivity.class), requestCode);
            return false;
        }

        return true;
    }

    /**
     * Opens the info screen when checkUserInfo fails, and the caller continues in
     * onActivityResult.
     */
    public static boolean checkPersonalInfo(Activity activity, int requestCode) {
        if (!AccountManager.getUserInfo2().checkUserInfo()) {
            activity.startActivityForResult(new Intent(activity, PerfectPersonalInfoActivity.class), requestCode);
            return false;
        }

        return true;
    }
}
