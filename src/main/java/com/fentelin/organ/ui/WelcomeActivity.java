/*
 * Launch screen that runs the startup sequence: it requests the home advertisement, waits for
 * plugin initialization to finish either way, then walks the StartupChecks gates in order. Each
 * gate that returns false pauses the chain, which resumes from a splash or advertisement click,
 * from the login callback, or from onActivityResult under the matching request code. When every
 * gate passes, the screen opens MainActivity and finishes; a cancelled prerequisite sends the user
 * to the login screen instead.
 */
package com.fentelin.organ.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentelin.base.XltApplication;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.ui.user.LoginMainActivity;
import com.fentelin.organ.ui.user.MyAppManagerActivity;
import com.fentelin.organ.util.AppManager;
import com.fentelin.organ.widget.HomeAdvertisementDialog;
import com.pelvivan.library.PluginManager;

public class WelcomeActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which step has returned, so each must stay
     * distinct.
     */
    private static final int REQUEST_LOGIN = 105;
    private static final int REQUEST_SELECT_APP = 106;
    private static final int REQUEST_PERFECT_INFO = 107;
    private static final int REQUEST_SELECT_APP_AFTER_INIT = 108;
    private static final int REQUEST_MY_APP_MANAGER = 109;

    /**
     * Static so it can be called from anywhere. The application context needs NEW_TASK to start an
     * activity, CLEAR_TASK drops the existing back stack, and onLogout runs before the login
     * screen starts.
     */
    public static void startLoginActivity() {
        Intent intent = new Intent(XltApplication.getAppContext(), LoginMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        XltApplication.getInstance().onLogout();
        XltApplication.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        HomeAdvertisementDialog.getHomeAdvertisement(1);

        initPluginsAndContinue();
    }

    /**
     * 首先初始化插件，无论成功与否，再执行后期代码
     */
    private void initPluginsAndContinue() {
        // Plugin failure does not stop startup: both callbacks go on to the checks.
        if (PluginManager.getInstance().isInitialized(this)) {
            checkPrerequisites();
        } else {
            initPlugin(new PluginManager.InitCallback() {
                @Override
                public void onSuccess() {
                    checkPrerequisites();
                }

                @Override
                public void onFailure() {
                    checkPrerequisites();
                }
            });
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Entered again after every paused step. A first-run splash stops the chain here until a
     * click. After that, no valid session goes straight to main, while a valid session either
     * opens the login screen or waits for mLoginCallback.
     */
    private void checkPrerequisites() {
        if (StartupChecks.showSplashIfNeeded(this, REQUEST_SELECT_APP)) {
            if (StartupChecks.checkLoginState(this, REQUEST_LOGIN, mLoginCallback)) {
                goToMain();
            }
        }
    }

    /**
     * Reached only from the login callback. Personal info is checked before app selection, and the
     * short-circuit && keeps the selection screen from starting while the info screen is open.
     */
    private void ensureAppSelected() {
        if (StartupChecks.checkPersonalInfo(this, REQUEST_PERFECT_INFO)
                && StartupChecks.checkAppSelected(this, REQUEST_SELECT_APP_AFTER_INIT)) {
            // With no current app, or an appboxid of 0, the user picks one in the manager screen,
            // and main opens when that screen returns.
            if (AccountManager.getUserInfo2().app_cur == null ||
                    AccountManager.getUserInfo2().app_cur.appboxid == 0) {
                MyAppManagerActivity.startForResult(this, REQUEST_MY_APP_MANAGER, true);
            } else {
                // Registers the login response with AppManager before main opens.
                AppManager.getInstance().addAppInfo(AccountManager.getLoginResponse());
                goToMain();
            }
        }
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.splash_in:
            case R.id.iv_advertisement:
                checkPrerequisites();
                break;
        }
    }

    /**
     * A raw ResponseCallback, so the response is cast to Boolean. A login error is only shown as a
     * toast; the app checks still run afterwards.
     */
    private ResponseCallback<Boolean> mLoginCallback = new ResponseCallback() {
        @Override
        public void onResponse(Object response, ServerError error) {
            handleLoginResult((Boolean) response, error);
        }

        public void handleLoginResult(Boolean result, ServerError error) {
            if (error != null) {
                XLTToast.makeText(XltApplication.getAppContext(), error.getMessage()).show();
            }

            ensureAppSelected();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Runs the whole chain again after the selection screen returns, whatever its result.
            case REQUEST_SELECT_APP:
                checkPrerequisites();
                break;

            case REQUEST_LOGIN:
            case REQUEST_PERFECT_INFO:
            case REQUEST_SELECT_APP_AFTER_INIT:
                // A successful return restarts the chain from the top; any other result code, such
                // as RESULT_CANCELED, leaves for the login screen.
                if (resultCode == Activity.RESULT_OK) {
                    checkPrerequisites();
                } else {
                    Intent intent = new Intent(this, LoginMainActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;

            // Main opens whatever result the manager screen returns.
            case REQUEST_MY_APP_MANAGER:
                goToMain();
                break;

            default:
                // do nothing
                break;
        }
    }

    /**
     * Wraps plugin init: on success it logs, forwards and hides progress; on failure it shows a
     * toast and forwards. A null callback is allowed.
     */
    private void initPlugin(final PluginManager.InitCallback callback) {
        PluginManager.getInstance().init(this, new PluginManager.InitCallback() {
            @Override
            public void onSuccess() {
                AppLogger.d("初始化插件成功");
                if (callback != null) {
                    callback.onSuccess();
                }
                hideProgress();
            }

            @Override
            public void onFailure() {
                showToast("初始化失败");
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent instead of the one that
        // first launched the screen.
        setIntent(intent);
    }
}
