/*
 * Takes one comment for the feed given by the "key_post_to" PostToParam and sends it with
 * CircleApi.addComment, closing with RESULT_OK once the server accepts it. The window sits at the
 * bottom with the keyboard open, and the hint switches to a reply prompt when postParam.name is
 * set. commentUID goes into the CommentInfo as the comment's target. On error the activity stays
 * open and keeps the text.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.CommentInfo;
import com.fentelin.organ.server.bean.feed.PostToParam;

/**
 * 给一条动态写评论（name 不为空时是回复这个人），发出后关闭。
 */
public class FeedsCommentActivity extends BaseCompatActivity implements View.OnClickListener {

    private PostToParam postParam;

    private EmojiconEditText inputText;

    public static void start(Context context, PostToParam param) {
        Intent intent = new Intent(context, FeedsCommentActivity.class);
        intent.putExtra("key_post_to", param);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postParam = getIntent().getParcelableExtra("key_post_to");
        // A comment needs a positive tid; otherwise the activity closes before any layout is set.
        if (postParam == null || postParam.tid <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_feeds_comment);
        getWindow().setGravity(Gravity.BOTTOM);
        // Forces the keyboard up and resizes the window so the input stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputText = (EmojiconEditText) findViewById(R.id.feeds_comment_input);
        inputText.setHint(TextUtils.isEmpty(postParam.name)
                ? getString(R.string.feeds_detail_activity_comment_hint)
                : getString(R.string.feeds_detail_activity_reply_hint, postParam.name));
        findViewById(R.id.feeds_comment_send).setOnClickListener(this);
        inputText.requestFocus();
    }

    @Override
    protected int getTitleResId() {
        return R.string.feeds_detail_activity_comment_hint;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.feeds_comment_send) {
            return;
        }
        String content = inputText.getText().toString();
        // Whitespace-only text is rejected, but text that is not blank is sent untrimmed.
        if (content.trim().length() == 0) {
            showToast(getString(R.string.feeds_comment_activity_empty));
            return;
        }
        showProgress(R.string.main_processing);
        CircleApi.addComment(new CommentInfo(postParam.tid, postParam.commentUID, content),
                new ResponseCallback<CommentInfo>() {
                    @Override
                    public void onResponse(CommentInfo result, ServerError error) {
                        // Progress is hidden before the error check, so it never stays up after a
                        // failure.
                        hideProgress();
                        if (error != null) {
                            showToast(error.getMessage());
                            return;
                        }
                        hideSoftInput(inputText);
                        // Under Android's rules RESULT_OK reaches a caller only when the activity
                        // was started for a result, while start() uses plain startActivity.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
