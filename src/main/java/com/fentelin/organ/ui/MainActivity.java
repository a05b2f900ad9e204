/*
 * Main screen whose bottom RadioGroup picks which of five fragments already placed in the layout
 * is visible. currentFragmentId holds the checked radio id. It is restored from saved state,
 * overridden by a lastFragmentId intent extra, and then applied by setupBottomTabs, and every
 * check change goes through showFragment. The activity also starts push for the logged-in user,
 * both at creation and when an enabled FlagState event arrives. It starts an update check, may
 * show an invite dialog, and exits only on a second back press within two seconds. EventBus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package com.fentelin.organ.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.fentelin.base.server.AccountManager;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.model.FlagState;
import com.fentelin.organ.util.AppManager;
import com.fentelin.organ.util.PushUtil;
import com.fentelin.organ.widget.JYRadioButton;
import com.fentelin.organ.widget.dialog.InviteFriendDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * App主页,通过底部Tab切换Fragment
 * 
 *
 */
public class MainActivity extends BaseCompatActivity {
	/**
	 * Boolean intent extra; when true on a fresh start, onCreate shows the invite dialog.
	 */
	public static final String EXTRA_SHOW_INVITE = "data";

	/**
	 * Id of the message queued by onBackPressed; the code only ever checks whether this message is
	 * still pending.
	 */
	private static final int EXIT_MESSAGE_ID = 1000;

	/**
	 * Created with the activity on the main thread and used only to time the double-back exit
	 * window. handleMessage is not overridden, so delivered messages do nothing.
	 */
	private Handler handler = new Handler();

	/**
	 * Radio button id of the tab shown, or 0 when none is known yet, in which case setupBottomTabs
	 * picks a default.
	 */
	private int currentFragmentId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		StartupChecks.showHomeAdvertisementIfNeeded(this);

		// Saved state restores the last tab, but a lastFragmentId intent extra, checked next,
		// takes precedence over it.
		if (savedInstanceState != null) {
			currentFragmentId = savedInstanceState.getInt("lastFragmentId");
		}
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("lastFragmentId")) {
			currentFragmentId = intent.getIntExtra("lastFragmentId", 0);
		}

		// Must run after currentFragmentId is settled, because it uses that value to choose the
		// initial tab.
		setupBottomTabs();

		// Push is started only when isLoggedIn() is true, keyed by the account's username.
		if (isLoggedIn()) {
			PushUtil.start(MainActivity.this, AccountManager.getUserInfo2().getUsername());
		}

		// Starts the update SDK's check-and-prompt flow; the completion callback does nothing.
		BDAutoUpdateSDK.uiUpdateAction(this, new UICheckUpdateCallback() {
			@Override
			public void onCheckComplete() {

			}
		});

		// Registration needs the @Subscribe method below; releaseListeners unregisters it in
		// onDestroy.
		EventBus.getDefault().register(this);

		boolean show = getIntent().getBooleanExtra(EXTRA_SHOW_INVITE, false);
		// Skipped on recreation, so a restored activity does not show a second invite dialog.
		if (show && savedInstanceState == null) {
			new InviteFriendDialog().show(getSupportFragmentManager(), "invite");
		}
	}

	/**
	 * Binds four tab buttons to their AppManager models, routes check changes to showFragment,
	 * then selects the initial tab.
	 */
	private void setupBottomTabs() {
		RadioGroup bottomTabs = (RadioGroup) findViewById(R.id.main_bottom_rg);

		((JYRadioButton) findViewById(R.id.main_bottom_feed)).checkModel(AppManager.Model.FEED);
		((JYRadioButton) findViewById(R.id.main_bottom_school)).checkModel(AppManager.Model.SCHOOL);
		((JYRadioButton) findViewById(R.id.main_bottom_shop)).checkModel(AppManager.Model.SHOP);
		((JYRadioButton) findViewById(R.id.main_bottom_discover)).checkModel(AppManager.Model.DISCOVERY);

		bottomTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showFragment(checkedId);
			}
		});
		if (currentFragmentId != 0) {
			// RadioGroup.check does not notify the listener when the id is already checked, so
			// that case calls showFragment directly.
			if (bottomTabs.getCheckedRadioButtonId() == currentFragmentId) {
				showFragment(currentFragmentId);
			} else {
				bottomTabs.check(currentFragmentId);
			}
		} else {
			// With no saved tab, this checks child 0, 1 or 2 for the first of FEED, SCHOOL or SHOP
			// that AppManager has, and otherwise child 3. setChecked fires the listener, which
			// then shows the fragment.
			if (AppManager.getInstance().hasModel(AppManager.Model.FEED)) {
				((RadioButton) bottomTabs.getChildAt(0)).setChecked(true);
			} else if (AppManager.getInstance().hasModel(AppManager.Model.SCHOOL)) {
				((RadioButton) bottomTabs.getChildAt(1)).setChecked(true);
			} else if (AppManager.getInstance().hasModel(AppManager.Model.SHOP)) {
				((RadioButton) bottomTabs.getChildAt(2)).setChecked(true);
			} else {
				((RadioButton) bottomTabs.getChildAt(3)).setChecked(true);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate reads from both the bundle and the intent.
		outState.putInt("lastFragmentId", currentFragmentId);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return the newest intent. The tab and invite handling in
		// onCreate does not run again for it.
		setIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// The first press shows a hint and queues a message for 2000 ms, and a second press while
		// it is pending exits. Presses at 0 s and 1.5 s exit the app; presses at 0 s and 2.5 s
		// show the hint twice.
		if (handler.hasMessages(EXIT_MESSAGE_ID)) {
			super.onBackPressed();
		} else {
			Toast.makeText(this, R.string.main_exit_app, Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(EXIT_MESSAGE_ID, 2000);
		}
	}

	private void showFragment(int radioId) {
		// radioId is recorded even when it matches none of the branches below, in which case
		// nothing is shown or hidden.
		currentFragmentId = radioId;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Each branch shows one fragment and hides the other four in a single transaction.
		// commitAllowingStateLoss lets the switch go through even after state has been saved, at
		// the cost of losing the change if the activity is restored.
		if (radioId == R.id.main_bottom_feed) {
			ft.show(fm.findFragmentById(R.id.main_fragment_feed))
					.hide(fm.findFragmentById(R.id.main_fragment_school))
					.hide(fm.findFragmentById(R.id.main_fragment_shop))
					.hide(fm.findFragmentById(R.id.main_fragment_discover))
					.hide(fm.findFragmentById(R.id.main_fragment_mine)).commitAllowingStateLoss();
		} else if (radioId == R.id.main_bottom_school) {
			ft.show(fm.findFragmentById(R.id.main_fragment_school))
					.hide(fm.findFragmentById(R.id.main_fragment_feed))
					.hide(fm.findFragmentById(R.id.main_fragment_shop))
					.hide(fm.findFragmentById(R.id.main_fragment_discover))
					.hide(fm.findFragmentById(R.id.main_fragment_mine)).commitAllowingStateLoss();
		} else if (radioId == R.id.main_bottom_shop) {
			ft.show(fm.findFragmentById(R.id.main_fragment_shop))
					.hide(fm.findFragmentById(R.id.main_fragment_school))
					.hide(fm.findFragmentById(R.id.main_fragment_feed))
					.hide(fm.findFragmentById(R.id.main_fragment_discover))
					.hide(fm.findFragmentById(R.id.main_fragment_mine)).commitAllowingStateLoss();
		} else if (radioId == R.id.main_bottom_discover) {
			ft.show(fm.findFragmentById(R.id.main_fragment_discover))
					.hide(fm.findFragmentById(R.id.main_fragment_feed))
					.hide(fm.findFragmentById(R.id.main_fragment_shop))
					.hide(fm.findFragmentById(R.id.main_fragment_school))
					.hide(fm.findFragmentById(R.id.main_fragment_mine)).commitAllowingStateLoss();
		} else if (radioId == R.id.main_bottom_mine) {
			ft.show(fm.findFragmentById(R.id.main_fragment_mine))
					.hide(fm.findFragmentById(R.id.main_fragment_school))
					.hide(fm.findFragmentById(R.id.main_fragment_shop))
                    .hide(fm.findFragmentById(R.id.main_fragment_discover))
					.hide(fm.findFragmentById(R.id.main_fragment_feed)).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the EventBus registration and calls onDestroy on the four tab buttons bound in
		// setupBottomTabs.
		releaseListeners();
		super.onDestroy();
	}

	private void releaseListeners() {
		EventBus.getDefault().unregister(this);
		((JYRadioButton) findViewById(R.id.main_bottom_feed)).onDestroy();
		((JYRadioButton) findViewById(R.id.main_bottom_school)).onDestroy();
		((JYRadioButton) findViewById(R.id.main_bottom_shop)).onDestroy();
		((JYRadioButton) findViewById(R.id.main_bottom_discover)).onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FlagState event) {
		// Delivered on the main thread; push starts again for the current account only when the
		// event is non-null and enabled.
		if (event != null && event.getEnabled()) {
			PushUtil.start(MainActivity.this, AccountManager.getUserInfo2().getUsername());
		}
	}
}
