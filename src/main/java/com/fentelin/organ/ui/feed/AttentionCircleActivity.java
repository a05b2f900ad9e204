/*
 * Shows the menu of ways to follow circles and opens the matching screen for each tapped row. The
 * choices are the code screen, the school-baby screen in phone or school mode, or the circle list
 * for age, theme or school. The activity keeps no state and loads nothing itself.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;

/**
 * 关注圈子
 */
public class AttentionCircleActivity extends BaseCompatActivity implements
		OnClickListener {

	public static void start(Context context) {
		Intent intent = new Intent(context, AttentionCircleActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_circle);
	}

	/**
	 * The phone entry opens AttentionSchoolBabyActivity with TYPE_MOBILE. The values 1 to 3 passed
	 * to AttentionAgeActivity select the age, theme and school titles.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The invite-code row uses AttentionByOtherActivity in its default mode.
		case R.id.layout_input_code:
			AttentionByOtherActivity.start(this,
					AttentionByOtherActivity.TYPE_INVITE_CODE);
			break;
		case R.id.layout_input_phone:
			AttentionSchoolBabyActivity.start(this,
					AttentionSchoolBabyActivity.TYPE_MOBILE);
			break;
		// This row opens AttentionSchoolBabyActivity in its school mode.
		case R.id.layout_school_baby:
			AttentionSchoolBabyActivity.start(this, AttentionSchoolBabyActivity.TYPE_SCHOOL);
			break;
		case R.id.layout_age:
			AttentionAgeActivity.start(this, 1);
			break;
		case R.id.layout_subject:
			AttentionAgeActivity.start(this, 2);
			break;
		case R.id.layout_school:
			AttentionAgeActivity.start(this, 3);
			break;

		}
	}

	@Override
	protected int getTitleResId() {
		// Returns the string resource used as this screen's title.
		return R.string.circle_title_attention;
	}

}
