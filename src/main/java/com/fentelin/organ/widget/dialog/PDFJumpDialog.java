/*
 * Page-jump dialog for a PDF view that shows an optional hint line, an input box and cancel and
 * confirm buttons. Callers set the hint and listeners before the dialog is shown, because
 * onCreateView copies tipsText into the view only once. Confirm passes the raw typed text to its
 * listener. Both buttons notify their optional listener and then dismiss the dialog.
 */
package com.fentelin.organ.widget.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.organ.R;

/**
 * 跳转对话框
 */
public class PDFJumpDialog extends DialogFragment {

	private TextView tv_cancel;
	private TextView tv_confirm;
	private EditText et_input;
	private TextView tv_page_tips;
	private OnClickCancelListener onClickCancelListener;
	private OnClickConfirmListener onClickConfirmListener;
	/**
	 * Hint text held until the view exists; while it is null, the layout's own hint text stays.
	 */
	private String tipsText;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removes the title area. This must happen before the dialog window gets its content,
		// which is why it comes before inflating.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_pdf_jump, container, false);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		et_input = (EditText) view.findViewById(R.id.et_input);
		tv_page_tips = (TextView) view.findViewById(R.id.tv_page_tips);
		if (tipsText != null) {
			tv_page_tips.setText(tipsText);
		}
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onClickCancelListener != null) {
					onClickCancelListener.onClick(view);
				}
				dismiss();
			}
		});
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onClickConfirmListener != null) {
					// The text is passed unparsed and may be empty or non-numeric, so the listener
					// has to validate it.
					onClickConfirmListener.onClick(view, et_input.getText().toString());
				}
				dismiss();
			}
		});
		return view;
	}

	/**
	 * A null argument is ignored, so an earlier hint is kept rather than cleared.
	 */
	public void setTipsPage(String pageCount) {
		if (pageCount != null) {
			this.tipsText = pageCount;
		}
	}

	public interface OnClickCancelListener {

		void onClick(View view);
	}

	public interface OnClickConfirmListener {

		void onClick(View view, String input);
	}

	public OnClickCancelListener getOnClickCancelListener() {
		return onClickCancelListener;
	}

	public void setOnClickCancelListener(OnClickCancelListener onClickCancelListener) {
		this.onClickCancelListener = onClickCancelListener;
	}

	public OnClickConfirmListener getOnClickConfirmListener() {
		return onClickConfirmListener;
	}

	public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
		this.onClickConfirmListener = onClickConfirmListener;
	}
}
