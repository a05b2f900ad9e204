// Stand-in for the Emojicon library: only what this app calls.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A plain EditText: emoji are ordinary characters in its text.
 */
public class EmojiconEditText extends EditText {

    /**
     * Unlike the library, this stub draws no emoji image spans in the text.
     */
    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
