// Stand-in for the Emojicon library: only what this app calls.
package com.rockerhieu.emojicon;

import android.support.v4.app.Fragment;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Only the click callback that the app's own emoji panel calls on its activity.
 */
public class EmojiconGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
