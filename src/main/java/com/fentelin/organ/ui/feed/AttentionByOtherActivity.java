/*
 * Follows a circle from text the user types. The verifyType extra picks invite-code mode, which is
 * the default, or phone mode. Phone mode only swaps the input hint, hides the notice and changes
 * the title, and both modes send the trimmed text through the same CircleApi call. On success it
 * posts a FlagHolder on the EventBus, shows a toast and closes; on failure it shows the server
 * message or a fallback.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.model.FlagHolder;
import com.fentelin.organ.server.CircleApi;

import org.greenrobot.eventbus.EventBus;

/**
 * 他人关注
 */
public class AttentionByOtherActivity extends BaseCompatActivity implements
		OnClickListener {
	/**
	 * Values for the verifyType extra passed to start.
	 */
	public static final int TYPE_INVITE_CODE = 1;
	public static final int TYPE_PHONE = 2;

	private int verifyType;
	private EditText codeInput;
	private TextView noticeText;

	public static void start(Context context, int verifyType) {
		Intent intent = new Intent(context, AttentionByOtherActivity.class);
		intent.putExtra("verifyType", verifyType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_by_other);

		// An absent extra falls back to invite-code mode.
		verifyType = getIntent().getIntExtra("verifyType", TYPE_INVITE_CODE);

		codeInput = (EditText) findViewById(R.id.et_invite_code);
		noticeText = (TextView) findViewById(R.id.tv_notice);
		if (verifyType == TYPE_PHONE) {
			codeInput.setHint(R.string.login_prompt_phone);
			noticeText.setVisibility(View.GONE);

			if (titleText != null) {
				titleText.setText(R.string.register_phone_number);
			}
		}

		findViewById(R.id.layout_verify).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is handled.
		hideSoftInput(v);

		switch (v.getId()) {
		case R.id.layout_verify:
			String code = codeInput.getText().toString().trim();
			// Trimmed input that is empty never reaches the server; a prompt toast is shown
			// instead.
			if (!TextUtils.isEmpty(code)) {
				CircleApi.requestAttentionByCode(code, new ResponseCallback() {

					@Override
					public void onResponse(Object result, ServerError error) {
						handleResponse((ObjectCode) result, error);
					}

					public void handleResponse(ObjectCode result,
							ServerError error) {
						hideProgress();
						if (error == null) {
							// Posts a FlagHolder carrying true on the default EventBus before the
							// screen closes.
							EventBus.getDefault().post(new FlagHolder(true));
							XLTToast.makeText(AttentionByOtherActivity.this,
									R.string.circle_prompt_attention_success)
									.show();
							finish();
						} else {
							// An error with an empty message uses the attention-failed string
							// instead.
							String message = TextUtils.isEmpty(error
									.getMessage()) ? getString(R.string.circle_prompt_attention_fail)
									: error.getMessage();
							XLTToast.makeText(AttentionByOtherActivity.this,
									message).show();
						}
					}
				});
			} else {
				XLTToast.makeText(this, R.string.circle_prompt_attention_by_code).show();
			}
			break;
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.circle_title_attention_by_code;
	}

}
