/*
 * Emoji picker panel: a grid filled from Emojicon.DATA plus a backspace button. Both kinds of
 * click go to the host activity, which must implement the two listener interfaces or the clicks
 * are dropped. The host then calls the static input and backspace helpers on its own EditText, so
 * the fragment never holds the field.
 */
package com.fentelin.organ.ui.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.fentelin.organ.R;

/**
 * 表情面板：表情格子和删除键。点表情交给所在页面的 EmojiconGridFragment.OnEmojiconClickedListener，
 * 点删除键交给 OnEmojiconBackspaceClickedListener；页面再用 input/backspace 改输入框。
 */
public class FeedsEmojiFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Implemented by the host activity, as FeedsDetailActivity does, to receive backspace taps.
     */
    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feeds_emoji, container, false);
        GridView grid = (GridView) view.findViewById(R.id.emoji_grid);
        grid.setAdapter(new EmojiAdapter());
        grid.setOnItemClickListener(this);
        view.findViewById(R.id.emoji_backspace).setOnClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes Emojicon.DATA directly, the same array that EmojiAdapter draws
        // from.
        if (getActivity() instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
            ((EmojiconGridFragment.OnEmojiconClickedListener) getActivity())
                    .onEmojiconClicked(Emojicon.DATA[position]);
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
            ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
        }
    }

    /**
     * Replaces the selection (or inserts at the cursor) with the emoji.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        // A field without a selection reports -1, and clamping it to 0 makes the emoji go in at
        // the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // Taking min and max handles a backward selection: for example, start 5 and end 2 replaces
        // the range 2 to 5.
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    /**
     * Deletes the selection, or the one character (a whole emoji) before the cursor.
     */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // With no selection, the cursor is treated as if it sat at the end of the text.
        if (start < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            // Steps back one code point, so an emoji stored as a surrogate pair is removed whole.
            // For example, with "a" plus one such emoji (length 3) and the cursor at 3, it deletes
            // 1 to 3.
            text.delete(Character.offsetByCodePoints(text, start, -1), start);
        }
    }

    private class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Emojicon.DATA.length;
        }

        @Override
        public Object getItem(int position) {
            return Emojicon.DATA[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; only new cells get the centred 24sp style and
            // a row height from emoji_item_height.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(parent.getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.emoji_item_height)));
            }
            view.setText(Emojicon.DATA[position].getEmoji());
            return view;
        }
    }
}
