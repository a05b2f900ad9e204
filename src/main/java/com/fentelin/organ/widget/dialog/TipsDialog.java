/*
 * Builds a two-button message dialog that can show an editable text field in place of the message.
 * Callers configure it through the setters before showing it. onCreateView reads the stored
 * message, button texts, colours, hint and length limit only once, when it builds the view. Either
 * button notifies its optional listener and then dismisses the dialog. In input mode, a listener
 * reads the typed text through getEtMsg, which needs the view to exist.
 */
package com.fentelin.organ.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.organ.R;

public class TipsDialog extends DialogFragment implements View.OnClickListener {
	private String msg;
	/**
	 * Zero means no length filter is put on the input field.
	 */
	private int msgMaxLength;
	private String leftMsg;
	private String rightMsg;
	/**
	 * A colour of 0 counts as unset, so fully transparent black cannot be applied and the layout's
	 * colour stays.
	 */
	private int leftTextColor;
	private int rightTextColor;
	private TextView tv_msg;
	private TextView tv_left;
	private TextView tv_right;
	private EditText et_msg;
	private OnClickLeftBtnListener onClickLeftBtnListener;
	private OnClickRightBtnListener onClickRightBtnListener;
	/**
	 * When true, the message text view is hidden and the edit text is shown in its place.
	 */
	private boolean isSwitchInputText;
	private String hintMsg;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		// The DialogTipsAnim style supplies the window's show and hide animations.
		window.setWindowAnimations(R.style.DialogTipsAnim);
		return dialog;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removes the title area before inflating, so only the custom layout shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_msg, container, false);
		tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		et_msg = (EditText) view.findViewById(R.id.et_msg);
		tv_left = (TextView) view.findViewById(R.id.tv_left);
		tv_right = (TextView) view.findViewById(R.id.tv_right);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		if (msg != null) {
			tv_msg.setText(msg);
		}
		if (leftMsg != null) {
			tv_left.setText(leftMsg);
		}
		if (rightMsg != null) {
			tv_right.setText(rightMsg);
		}
		if (leftTextColor != 0) {
			tv_left.setTextColor(leftTextColor);
		}
		if (rightTextColor != 0) {
			tv_right.setTextColor(rightTextColor);
		}
		if (isSwitchInputText) {
			et_msg.setVisibility(View.VISIBLE);
			tv_msg.setVisibility(View.GONE);
			if (msgMaxLength != 0) {
				// Example: a limit of 20 stops typing or pasting beyond 20 characters.
				InputFilter[] filters = {new InputFilter.LengthFilter(msgMaxLength)};
				et_msg.setFilters(filters);
			}
			// A null or empty hint leaves the layout's own hint in place.
			if(!TextUtils.isEmpty(hintMsg)){
				et_msg.setHint(hintMsg);
			}
		} else {
			et_msg.setVisibility(View.GONE);
			tv_msg.setVisibility(View.VISIBLE);
		}
		return view;
	}

	public void setMsgMaxLength(int msgMaxLength) {
		this.msgMaxLength = msgMaxLength;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setBtnLeftText(String leftMsg) {
		this.leftMsg = leftMsg;
	}

	public void setBtnRightText(String rightMsg) {
		this.rightMsg = rightMsg;
	}

	public void setBtnLeftTextColor(int color) {
		this.leftTextColor = color;
	}

	public void setBtnRightTextColor(int color) {
		this.rightTextColor = color;
	}

	/**
	 * Reads the field directly, so it works only after onCreateView. In message mode it returns
	 * whatever the hidden field holds.
	 */
	public String getEtMsg() {
		return et_msg.getText().toString();
	}

	public void switchToInputText(boolean isSwitchInputText) {
		this.isSwitchInputText = isSwitchInputText;
	}

	public void setHintMsg(String hintMsg) {
		this.hintMsg = hintMsg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			if (onClickLeftBtnListener != null) {
				onClickLeftBtnListener.onClick(v);
			}
			break;
		case R.id.tv_right:
			if (onClickRightBtnListener != null) {
				onClickRightBtnListener.onClick(v);
			}
			break;
		}
		// Runs after any click this class handles, so both buttons close the dialog once their
		// listener returns.
		dismiss();
	}

	public interface OnClickLeftBtnListener {

		void onClick(View view);
	}

	public interface OnClickRightBtnListener {

		void onClick(View view);
	}

	public OnClickRightBtnListener getOnClickRightBtnListener() {
		return onClickRightBtnListener;
	}

	public void setOnClickRightBtnListener(OnClickRightBtnListener onClickRightBtnListener) {
		this.onClickRightBtnListener = onClickRightBtnListener;
	}

	public OnClickLeftBtnListener getOnClickLeftBtnListener() {
		return onClickLeftBtnListener;
	}

	public void setOnClickLeftBtnListener(OnClickLeftBtnListener onClickLeftBtnListener) {
		this.onClickLeftBtnListener = onClickLeftBtnListener;
	}
}
