/*
 * Switches the bottom of an input screen between the soft keyboard and an emoji panel, working out
 * keyboard state from size changes of a resizing layout rather than from the input method.
 * OnResizeRelative records the layout height while the keyboard is up, sizes a top container to
 * fill that space, and reserves the emoji area. The emoji button's onClick either hides the
 * keyboard after setting a flag, so that the next resize opens the emoji panel instead of
 * reporting a close, or asks for the keyboard. Visibility changes are posted to a Handler, so they
 * run in a later message rather than inside the resize callback.
 */
package com.fentelin.organ.ui.feed.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.fentelin.base.widget.ResizeRelativeLayout;
import com.fentelin.organ.R;

import java.util.Timer;
import java.util.TimerTask;

public class EmojiPanelController implements View.OnClickListener, ResizeRelativeLayout.OnResizeRelativeListener {

  public interface OnEmojiPanelListener {
    public void onPanelClosed();
  }

  private InputMethodManager inputMethodManager;

  public EmojiconEditText inputEditText;
  private Button emojiButton;
  private View emojiContainer;
  private View emojiPanel;
  private View inputPanel;
  private ResizeRelativeLayout inputContainer;
  private View emojiTopContainer;

  private OnEmojiPanelListener listener;
  /**
   * Set by the emoji button while the keyboard is up; the next keyboard-down resize then opens the
   * emoji panel instead of calling onPanelClosed, and clears the flag.
   */
  private boolean showEmojiAfterKeyboard = false;

  /**
   * Holds the layout's height, not the keyboard's, from the first time it shrank; later resizes at
   * or below this height still count as keyboard-up, and it stays 0 until that first shrink.
   */
  public int keyboardHeight = 0;
  /**
   * Layout height left above the emoji panel, computed once on the first keyboard-down resize as
   * that height minus the height_250 dimension.
   */
  private int emojiHeight;
  /**
   * Reset at the start of every resize; onClick reads it to choose between hiding and showing the
   * keyboard.
   */
  boolean keyboardVisible = false;

  public EmojiPanelController(View view) {
    inputEditText = (EmojiconEditText) view.findViewById(R.id.et_content);
    inputMethodManager =
        (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    emojiButton = (Button) view.findViewById(R.id.ib_emoji);
    emojiButton.setOnClickListener(this);
    emojiPanel = view.findViewById(R.id.chat_emoji_panel);
    emojiPanel.setOnClickListener(this);
    inputPanel = view.findViewById(R.id.chat_input_panel);
    inputPanel.setOnClickListener(this);

    inputContainer = (ResizeRelativeLayout) view.findViewById(R.id.input_container);
    emojiContainer = view.findViewById(R.id.emoji_container);
    inputContainer.setOnResizeRelativeListener(this);

    emojiTopContainer = view.findViewById(R.id.emoji_top_container);
  }

  /**
   * Uses the constructing thread's looper; every Runnable below is posted here.
   */
  private Handler handler = new Handler();

  /**
   * Keyboard-up step: the container keeps its space while the emoji panel is only INVISIBLE, so
   * the area stays laid out without drawing the panel.
   */
  private Runnable showEmojiContainerRunnable = new Runnable() {

    @Override
    public void run() {
      emojiContainer.setVisibility(View.VISIBLE);
      emojiContainer.requestLayout();
      emojiPanel.setVisibility(View.INVISIBLE);
    }
  };

  private Runnable resumeEmojiPanelRunnable = new Runnable() {

    @Override
    public void run() {
      showEmojiAfterKeyboard = false;
      emojiPanel.setVisibility(View.VISIBLE);
      emojiContainer.requestLayout();
    }
  };

  private Runnable hideEmojiPanelRunnable = new Runnable() {

    @Override
    public void run() {
      emojiPanel.setVisibility(View.GONE);
      emojiContainer.setVisibility(View.VISIBLE);
    }
  };

  private Runnable showKeyboardRunnable = new Runnable() {

    @Override
    public void run() {
      emojiPanel.setVisibility(View.GONE);
      emojiContainer.setVisibility(View.VISIBLE);
      inputEditText.requestFocus();
      showSoftInput(inputEditText);
    }
  };

  public void hideEmojiPanel() {
    handler.post(hideEmojiPanelRunnable);
  }

  /**
   * Removes the emoji area and the keyboard together.
   */
  public void hideEmojiContainer() {
    emojiContainer.setVisibility(View.GONE);
    hideSoftInput(inputEditText);
  }

  public void showKeyboard() {
    handler.post(showKeyboardRunnable);
  }

  public boolean isEmojiPanelVisible() {
    return emojiPanel.getVisibility() == View.VISIBLE;
  }

  public void setListener(OnEmojiPanelListener listener) {
    this.listener = listener;
  }

  @Override
  public void OnResizeRelative(int w, int h, int oldw, int oldh) {

    keyboardVisible = false;
    // 首次高度缩小时记录此时的布局高度
    if (h < oldh && oldh > 0 && keyboardHeight == 0) {
      keyboardHeight = h;
    }
    if (h < oldh) {
      keyboardVisible = true;
    } else if (oldh == 0) {
      return;
    } else {
      if (h <= keyboardHeight && keyboardHeight != 0) {
        keyboardVisible = true;
      }
    }
    if (keyboardVisible) {
      // 键盘展开
      ViewGroup.LayoutParams layoutParams = emojiTopContainer.getLayoutParams();
      // Relayout only when the height differs or the container is hidden, so repeated resizes at
      // the same height post nothing.
      if (layoutParams.height != h || emojiContainer.getVisibility() != View.VISIBLE) {
        layoutParams.height = h;
        emojiTopContainer.setLayoutParams(layoutParams);
        handler.post(showEmojiContainerRunnable);
      }
      emojiButton.setBackgroundResource(R.drawable.post_type_emoji);
    } else {
      // 键盘收起
      if (emojiHeight == 0) {
        emojiHeight = h - emojiContainer.getResources().getDimensionPixelSize(R.dimen.height_250);
      }

      if (!showEmojiAfterKeyboard) {
        if (listener != null) {
          listener.onPanelClosed();
        }
      } else {
        // 展开表情面板
        emojiButton.setBackgroundResource(R.drawable.post_type_keyboard);
        ViewGroup.LayoutParams layoutParams = emojiTopContainer.getLayoutParams();
        // Shrinks the top area so the emoji panel gets the bottom space; a top area already at or
        // below emojiHeight is left alone.
        if (layoutParams.height > emojiHeight) {
          layoutParams.height = emojiHeight;
          emojiTopContainer.setLayoutParams(layoutParams);
        }
        handler.post(resumeEmojiPanelRunnable);
        showEmojiAfterKeyboard = false;
      }
    }
  }

  /**
   * A new Timer fires after 100 ms on its own thread, giving a pending focus request time to apply
   * before the keyboard is asked for, and then ends its thread.
   */
  protected void showSoftInput(final EditText editText) {
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      public void run() {
        InputMethodManager inputManager =
            (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
        timer.cancel();
      }
    }, 100);
  }

  protected void hideSoftInput(View view) {
    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Clicks on emojiPanel and inputPanel also arrive here but match no branch, so only the emoji
    // button acts.
    if (id == R.id.ib_emoji) {
      if (keyboardVisible) {
        // Hiding the keyboard causes the growing resize, which with this flag set shows the emoji
        // panel.
        showEmojiAfterKeyboard = true;
        hideSoftInput(inputEditText);
      } else {
        showSoftInput(inputEditText);
      }
      if (!inputEditText.hasFocus()) {
        inputEditText.requestFocus();
      }
    }
  }
}
