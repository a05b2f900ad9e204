/*
 * Dialog built from a fixed layout, with setters for the title, the message and two buttons; each
 * setter also makes its view visible.
 */
package com.fentelin.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fentelin.organ.R;

/**
 * 带标题、内容和左右两个按钮的提示框；按钮点过后对话框关闭。
 */
public class CommonAlertDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView negativeView;
    private final TextView positiveView;

    public CommonAlertDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_alert);
        titleView = (TextView) findViewById(R.id.alert_title);
        messageView = (TextView) findViewById(R.id.alert_message);
        negativeView = (TextView) findViewById(R.id.alert_negative);
        positiveView = (TextView) findViewById(R.id.alert_positive);
    }

    @Override
    public void setTitle(int resId) {
        // The resource form goes through setTitle(CharSequence), so both forms also make the title
        // visible.
        setTitle(getContext().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        bind(negativeView, text, listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        bind(positiveView, text, listener);
    }

    /**
     * Every bound button closes the dialog after its listener runs, and with a null listener it
     * only closes. Calling a setter again replaces both the text and the listener.
     */
    private void bind(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // dismiss comes after the listener, so a listener that reads the dialog's views
                // still finds them showing.
                dismiss();
            }
        });
    }
}
