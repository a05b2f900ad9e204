/*
 * Shows the main tabbed layout as a read-only preview: the bottom radio group switches among five
 * fragments, but touches on the content area open a dialog offering to return to the function
 * selection page. The selected tab is kept as a radio button id, restored from saved state or the
 * launching Intent, and otherwise picked from the preview functions AppManager reports. A dark
 * mask covers the screen only on the feed tab and closes the activity when tapped, and destroying
 * the activity calls AppManager's exitAppModel.
 */
package com.fentelin.organ.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.ui.StartupChecks;
import com.fentelin.organ.util.AppManager;
import com.fentelin.organ.widget.CustomerFrameLayout;
import com.fentelin.organ.widget.JYRadioButton;
import com.fentelin.organ.widget.dialog.TipsDialog;

/**
 * 功能预览页面，内容区域的点击会提示返回选择功能页面
 */
public class PreviewActivity extends BaseCompatActivity implements View.OnTouchListener {
	private RelativeLayout blackMask;
	/**
	 * Holds the checked radio button's view id, not a position; 0 means nothing has been chosen
	 * yet and leads to the default choice.
	 */
	private int selectedFragmentId = 0;
	private TipsDialog tipsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		StartupChecks.showHomeAdvertisementIfNeeded(this);

		if (savedInstanceState != null) {
			selectedFragmentId = savedInstanceState.getInt("lastFragmentId");
		}
		Intent intent = getIntent();
		// Read after the saved state, so an Intent extra overrides a restored tab.
		if (intent != null && intent.hasExtra("lastFragmentId")) {
			selectedFragmentId = intent.getIntExtra("lastFragmentId", 0);
		}
		setupBottomNav();
	}

	private void setupBottomNav() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_bottom_rg);
		JYRadioButton childrenRb = (JYRadioButton) findViewById(R.id.main_bottom_feed);
		childrenRb.checkPreFunction(AppManager.Model.FEED);
		JYRadioButton schoolRb = (JYRadioButton) findViewById(R.id.main_bottom_school);
		schoolRb.checkPreFunction(AppManager.Model.SCHOOL);
		JYRadioButton disRb = (JYRadioButton) findViewById(R.id.main_bottom_discover);
		disRb.checkPreFunction(AppManager.Model.DISCOVERY);
		JYRadioButton shopRb = (JYRadioButton) findViewById(R.id.main_bottom_shop);
		shopRb.checkPreFunction(AppManager.Model.SHOP);
		// Every check change, including the programmatic ones below, goes through showFragment.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showFragment(checkedId);
			}
		});

		blackMask = (RelativeLayout) findViewById(R.id.rl_black);
		blackMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CustomerFrameLayout container = (CustomerFrameLayout) findViewById(R.id.fl_container);
		// Content touches are routed to onTouch below, which turns them into the go-back prompt.
		container.setIsInterceptTouchEvent(true);
		container.setOnTouchListener(this);

		if (selectedFragmentId != 0) {
			// RadioGroup.check does nothing when the id is already checked, so no change callback
			// would fire; in that case the fragment is shown directly.
			if (radioGroup.getCheckedRadioButtonId() == selectedFragmentId) {
				showFragment(selectedFragmentId);
			} else {
				radioGroup.check(selectedFragmentId);
			}
		} else {
			// This is an index into the group's children, so it depends on their order in the
			// layout: feed at 0, school at 1, shop at 2, and 3 as the fallback. For example, with
			// no feed model but the school function, index 1 is checked and the listener shows the
			// school fragment.
			int defaultIndex = 3;
			if (AppManager.getInstance().hasPreFeedModel()) {
				defaultIndex = 0;
			} else if (AppManager.getInstance().hasPreFunction(AppManager.Function.SCHOOL)) {
				defaultIndex = 1;
			} else if (AppManager.getInstance().hasPreFunction(AppManager.Function.SHOP)) {
				defaultIndex = 2;
			}
			((RadioButton) radioGroup.getChildAt(defaultIndex)).setChecked(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("lastFragmentId", selectedFragmentId);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Each branch shows one of the five fragments and hides the other four in a single
	 * transaction. An id matching no branch leaves the transaction uncommitted, so nothing
	 * changes. commitAllowingStateLoss lets the switch run even after the state has been saved.
	 */
	private void showFragment(int checkId) {
		selectedFragmentId = checkId;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (checkId == R.id.main_bottom_feed) {
			blackMask.setVisibility(View.VISIBLE);
		} else {
			blackMask.setVisibility(View.GONE);
		}
		if (checkId == R.id.main_bottom_feed) {
			ft.show(fm.findFragmentById(R.id.main_fragment_feed)).hide(fm.findFragmentById(R.id.main_fragment_school)).hide(fm.findFragmentById(R.id.main_fragment_shop))
					.hide(fm.findFragmentById(R.id.main_fragment_discover)).hide(fm.findFragmentById(R.id.main_fragment_mine)).commitAllowingStateLoss();
		} else if (checkId == R.id.main_bottom_school) {
			ft.show(fm.findFragmentById(R.id.main_fragment_school)).hide(fm.findFragmentById(R.id.main_fragment_feed)).hide(fm.findFragmentById(R.id.main_fragment_shop))
					.hide(fm.findFragmentById(R.id.main_fragment_discover)).hide(fm.findFragmentById(R.id.main_fragment_mine)).commitAllowingStateLoss();
		} else if (checkId == R.id.main_bottom_shop) {
			ft.show(fm.findFragmentById(R.id.main_fragment_shop)).hide(fm.findFragmentById(R.id.main_fragment_school)).hide(fm.findFragmentById(R.id.main_fragment_feed))
					.hide(fm.findFragmentById(R.id.main_fragment_discover)).hide(fm.findFragmentById(R.id.main_fragment_mine)).commitAllowingStateLoss();
		} else if (checkId == R.id.main_bottom_discover) {
			ft.show(fm.findFragmentById(R.id.main_fragment_discover)).hide(fm.findFragmentById(R.id.main_fragment_feed)).hide(fm.findFragmentById(R.id.main_fragment_shop))
					.hide(fm.findFragmentById(R.id.main_fragment_school)).hide(fm.findFragmentById(R.id.main_fragment_mine)).commitAllowingStateLoss();
		} else if (checkId == R.id.main_bottom_mine) {
			ft.show(fm.findFragmentById(R.id.main_fragment_mine)).hide(fm.findFragmentById(R.id.main_fragment_school)).hide(fm.findFragmentById(R.id.main_fragment_shop))
					.hide(fm.findFragmentById(R.id.main_fragment_discover)).hide(fm.findFragmentById(R.id.main_fragment_feed)).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().exitAppModel();
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Reacting only to ACTION_UP shows the dialog once per tap rather than on every down or
		// move event. The dialog is built once and then reused, and its right button finishes this
		// activity.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (tipsDialog == null) {
				tipsDialog = new TipsDialog();
				tipsDialog.setMsg("预览状态下无法查看功能,是否返回选择功能页面?");
				tipsDialog.setOnClickRightBtnListener(new TipsDialog.OnClickRightBtnListener() {
					@Override
					public void onClick(View v) {
						PreviewActivity.this.finish();
					}
				});
			}
			tipsDialog.show(getSupportFragmentManager(), "tips_go_back");
		}
		// Returning true consumes every event, including ACTION_DOWN, which is needed for the
		// later ACTION_UP to reach this listener.
		return true;
	}

}
