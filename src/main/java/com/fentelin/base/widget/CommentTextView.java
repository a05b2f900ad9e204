/*
 * Text view that handles taps on clickable spans itself and leaves other touches to normal
 * handling only when it has its own listeners.
 */
package com.fentelin.base.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 评论文字：点在 ClickableSpan（如被回复人的名字）上时由该 span 处理；点在别处时，自己没有点击或长按
 * 监听就把触摸交回父视图，整行的点击和长按照常进行。
 */
public class CommentTextView extends TextView {

    /**
     * 用链接色显示、不带下划线的可点击文字。
     */
    public static abstract class HighlightClickableSpan extends ClickableSpan {

        public HighlightClickableSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses the paint's linkColor, the link colour from the view's text settings.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ClickableSpan span = findSpan(event);
        if (span == null) {
            // Returning false here lets the parent take the whole gesture.
            return (isClickable() || isLongClickable()) && super.onTouchEvent(event);
        }
        // Every event over a span is consumed, but onClick fires only when the finger lifts while
        // over a span.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            span.onClick(this);
        }
        return true;
    }

    private ClickableSpan findSpan(MotionEvent event) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return null;
        }
        // Touch coordinates are moved into layout space by removing padding and adding scroll; for
        // example, a tap at x 50 with 16 px left padding and no scroll checks layout x 34.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        // Taps past the end of a short line are rejected here; otherwise getOffsetForHorizontal
        // would snap them to the line's last character and could hit a span that ends there.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        // When spans overlap, only the first one in the array is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
