/*
 * Confirms a completed points exchange by showing the delivery address that came with the
 * launching Intent. It then offers two buttons that jump back to the points detail screen or to
 * the main screen, and both buttons share one click handler that dispatches on the view id.
 */
package com.fentelin.organ.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.shop.AdressInfo;
import com.fentelin.organ.ui.MainActivity;

/**
 * <p>
 *  积分兑换成功的页面UI
 * </p>
 */
public class PointSucceedActivity extends BaseCompatActivity implements View.OnClickListener {
	private AdressInfo address;//收货地址

	private Button backDetailButton;//返回 积分明细按钮UI
	private Button backMineButton;//返回 我的按钮UI
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_succeed);
		Intent intent = getIntent();
		// The sender must put an AdressInfo under this exact key, because its consignee, mobile
		// and address fields fill the three text views below.
		address = (AdressInfo) intent.getSerializableExtra("mDefautAdress");
		
		backDetailButton = (Button) findViewById(R.id.backDetail_btn);
		backDetailButton.setOnClickListener(this);
		backMineButton = (Button) findViewById(R.id.backMine_btn);
		backMineButton.setOnClickListener(this);
		
		TextView nametextView = (TextView) findViewById(R.id.name_textView);
		TextView numbertextView = (TextView) findViewById(R.id.number_textView);
		TextView addrTextView = (TextView) findViewById(R.id.address_textView);
		nametextView.setText(address.consignee);
		numbertextView.setText(address.mobile);
		addrTextView.setText(address.address);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backDetail_btn:
			//返回积分明细
			Intent intent = new Intent(OrganApplication.getAppContext(), MyPointsActivity.class);
			// If the target is already in the task, CLEAR_TOP finishes the activities above it,
			// this page included, instead of stacking a new copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.backMine_btn:
			//返回主页
			intent = new Intent(OrganApplication.getAppContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected int getTitleResId() {
		return R.string.pointSucceed_title;
	}

}
