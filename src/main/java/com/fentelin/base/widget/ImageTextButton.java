/*
 * Vertical LinearLayout that builds a 40dp image above a wrap-content text at construction and
 * reads android:src and android:text from XML. The setters only pass their values on to the two
 * child views.
 */
package com.fentelin.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上图下字的按钮：图取 android:src，字取 android:text，也可以用 setImageResource / setText 设置。
 */
public class ImageTextButton extends LinearLayout {
    // 须按属性 id 从小到大排列：src 0x01010119，text 0x0101014f
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private ImageView imageView;
    private TextView textView;

    public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable so that the whole layout reacts to presses, not only its children.
        setClickable(true);
        float density = context.getResources().getDisplayMetrics().density;
        imageView = new ImageView(context);
        // dp to px: at density 3.0, 40 dp becomes a 120 px square.
        int size = (int) (40 * density);
        addView(imageView, new LayoutParams(size, size));
        textView = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (4 * density);
        addView(textView, textParams);

        // Indexes 0 and 1 of the TypedArray follow the order of ATTRS.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        Drawable image = a.getDrawable(0);
        // An absent attribute leaves that child view empty.
        if (image != null) {
            imageView.setImageDrawable(image);
        }
        CharSequence text = a.getText(1);
        if (text != null) {
            textView.setText(text);
        }
        // recycle returns the TypedArray to the system, so it must not be read after this.
        a.recycle();
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
