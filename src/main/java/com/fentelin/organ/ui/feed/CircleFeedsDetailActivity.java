/*
 * Shows one circle post with its comments and an input panel for writing comments. It opens either
 * from a server post carried in the "key_post_to" PostToParam extra, which loadFeeds fetches
 * before loadComments fetches the first comment page, or from a local upload task id, which
 * loadTask reads from TaskManager. The fields feeds, postParam, adapter and serverTask are shared
 * by both paths; each path builds a fresh adapter once the post is known. EventBus events can
 * switch the page between the task copy and the server copy of a post, close it, or lower the
 * shown comment count.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.CommonAlertDialog;
import com.fentelin.base.widget.ResizeRelativeLayout;
import com.fentelin.base.server.task.TaskManager;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.R;
import com.fentelin.organ.model.FeedHolder;
import com.fentelin.organ.model.TimeRange;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.task.FeedTaskResult;
import com.fentelin.organ.server.bean.feed.CommentInfo;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.server.bean.feed.RspListComment;
import com.fentelin.organ.ui.feed.adapter.EmojiPanelController;
import com.fentelin.organ.ui.feed.adapter.FeedDetailAdapter2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click, emoji and comment-click callbacks so the layout buttons, the emoji
 * fragment and FeedDetailAdapter2 all report back to this activity.
 */
public class CircleFeedsDetailActivity extends BaseCompatActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, FeedsEmojiFragment.OnEmojiconBackspaceClickedListener,
        FeedDetailAdapter2.CommentClickListener {

    /**
     * Used only to decide whether another comment page remains: with 45 comments and page 2
     * loaded, 2 * 20 = 40 < 45, so page 3 is requested; after that, 60 >= 45 stops paging.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * 1-based index of the last comment page loaded; loadComments puts it back to 1.
     */
    private int currentPage = 1;

    /**
     * Comment total from the last first-page reply; 0 or less makes loadMoreComments stop paging.
     */
    private int commentTotal = 0;

    /**
     * Never null after onCreate. It holds the post id (tid), the guid and the reply target
     * commentUID, and setPostToParam rewrites it from whichever post is loaded.
     */
    private PostToParam postParam;

    /**
     * Stays null until a post is loaded, and loadFeeds sets it back to null while a request is in
     * flight; onClick ignores every click while it is null.
     */
    private Feeds feeds;

    private PullToRefreshListView pullRefreshList;

    private ListView listView;

    private EmojiPanelController inputPanel;

    private FeedDetailAdapter2 adapter;

    private CommonAlertDialog alertDialog;

    /**
     * Author name of the comment being replied to; onCommentClick uses it to build the input hint.
     */
    private String replyToName;

    /**
     * Set only while the page shows a local upload task; the FeedHolder handler clears it when the
     * task reaches status 5.
     */
    private FeedTaskResult serverTask;

    private View rootView;

    private View emptyView;

    /**
     * Opens an existing post identified by postParam, with the keyboard hidden.
     */
    public static void start(Context context, PostToParam postParam) {
        Intent intent = new Intent(context, CircleFeedsDetailActivity.class);
        intent.putExtra("key_post_to", postParam);
        context.startActivity(intent);
    }

    /**
     * Same as start, but the page opens with the keyboard already up so a comment can be typed at
     * once.
     */
    public static void startForComment(Context context, PostToParam postParam) {
        Intent intent = new Intent(context, CircleFeedsDetailActivity.class);
        intent.putExtra("key_post_to", postParam);
        intent.putExtra("is_comment", true);
        context.startActivity(intent);
    }

    /**
     * Opens a locally queued post by its TaskManager id; postParam falls back to an empty one with
     * tid 0, which makes onCreate take the task path.
     */
    public static void startByTaskId(Context context, long id) {
        Intent intent = new Intent(context, CircleFeedsDetailActivity.class);
        intent.putExtra("task_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_feeds_detail);

        Intent startIntent = getIntent();
        if (startIntent != null)
            postParam = startIntent.getParcelableExtra("key_post_to");
        // Falling back to an empty PostToParam means every later use of postParam can skip a null
        // check.
        if (null == postParam)
            postParam = new PostToParam(0, 0, "");

        // 0 here means no task id was passed.
        Long taskId = getIntent().getLongExtra("task_id", 0);
        boolean isForComment = getIntent().getBooleanExtra("is_comment", false);

        // With neither a server post id nor a task id there is nothing to load, so the page closes
        // before any view is set up.
        if (postParam.tid == 0 && taskId == 0) {
            XLTToast.makeText(OrganApplication.getAppContext(), R.string.feeds_deleted).show();
            finish();
            return;
        }

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = pullRefreshList.getRefreshableView();
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreComments();
            }
        });
        // Pauses image loading while the list is scrolled or flung, and resumes it when scrolling
        // stops.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // Adds a blank, centered footer at least 400 pixels tall under the last row.
        LinearLayout emptyContainer = new LinearLayout(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        emptyContainer.setLayoutParams(layoutParams);
        emptyContainer.setGravity(Gravity.CENTER);
        emptyContainer.setMinimumHeight(400);
        listView.addFooterView(emptyContainer);

        // A transparent selector removes the row press highlight.
        listView.setSelector(new ColorDrawable(0));

        rootView = findViewById(R.id.root);
        inputPanel = new EmojiPanelController(rootView);

        // Closing the panel drops the reply target and restores the plain hint, so the next
        // comment goes to the post itself.
        inputPanel.setListener(new EmojiPanelController.OnEmojiPanelListener() {
            @Override
            public void onPanelClosed() {
                replyToName = null;
                postParam.commentUID = 0;
                inputPanel.hideEmojiPanel();
                inputPanel.inputEditText.setHint(getResources().getString(R.string.comment));
            }
        });

        // Adjust-resize lets the layout shrink above the keyboard. A server post (tid > 0) hides
        // only the emoji panel, while a task-backed post hides the whole emoji container.
        if (isForComment) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            inputPanel.showKeyboard();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (postParam.tid > 0) {
                inputPanel.hideEmojiPanel();
            } else {
                inputPanel.hideEmojiContainer();
            }
        }

        findViewById(R.id.comment).setOnClickListener(this);

        ResizeRelativeLayout panelLayout = (ResizeRelativeLayout) rootView
                .findViewById(R.id.chat_resize_panel);
        panelLayout.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
            @Override
            public void OnResizeRelative(int w, int h, int oldw, int oldh) {
            }
        });

        // A server post can page in more comments by pulling up from the end. A task-backed post
        // has no server comments, so pulling is turned off.
        if (postParam.tid > 0) {
            loadFeeds(postParam.guid, postParam.tid);
            pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            loadTask(taskId);
        }

        // Registration comes after the fields are set up, because the handlers use listView,
        // postParam and adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedHolder holder) {
        if (serverTask != null && holder != null && holder.feed != null
                && serverTask.appLocalId == holder.feed.appLocalid) {
            Feeds serverFeed = holder.feed;
            if (serverFeed.taskStatus == 5) {
                serverTask = null;
                loadFeeds(serverFeed.guid, serverFeed.tid);
            } else if (serverFeed.taskStatus == 4) {
                finish();
            } else {
                feeds = serverFeed;
                postParam.setPostToParam(serverFeed);
                adapter = new FeedDetailAdapter2(this, postParam);
                adapter.setCommentClickListener(this);
                listView.setAdapter(adapter);
                adapter.setFeeds(feeds);
            }
        } else if (feeds != null && holder != null && holder.feed != null && !TextUtils.isEmpty(feeds.guid)
                && feeds.guid.equals(holder.feed.guid)) {
            loadTask(holder.feed.appLocalid);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimeRange range) {
        // The shown comment count drops by one per event and never goes below zero. Events that
        // arrive while the post is still loading are ignored.
        if (feeds != null && adapter != null && feeds.commentcount > 0) {
            feeds.commentcount--;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the page when the task is gone, showing a toast, or when the task has no post.
     * Otherwise it copies the task status and message onto the post and rebuilds the adapter
     * around it.
     */
    public void loadTask(long localid) {
        serverTask = (FeedTaskResult) TaskManager.find(localid);
        if (null == serverTask) {
            XLTToast.makeText(OrganApplication.getAppContext(), R.string.task_deleted).show();
            finish();
            return;
        }

        feeds = serverTask.feeds;

        if (null == feeds) {
            finish();
        } else {
            feeds.taskStatus = serverTask.status;
            feeds.taskMessage = serverTask.message;
            // from = 4 marks the post as task-backed: onClick then turns delete into a task
            // cancel, and the empty-list action does nothing.
            feeds.from = 4;
            postParam.setPostToParam(feeds);
            adapter = new FeedDetailAdapter2(this, postParam);
            adapter.setCommentClickListener(this);
            listView.setAdapter(adapter);
            adapter.setFeeds(feeds);
        }
    }

    /**
     * Clearing feeds first makes onClick ignore clicks while loading. The callback installs a
     * result only while feeds is still null.
     */
    public void loadFeeds(String guid, long tid) {
        feeds = null;
        showProgress(R.string.main_loading);
        CircleApi.getFeedsDetail(tid, guid, new ResponseCallback<Feeds>() {
            @Override
            public void onResponse(Feeds result, ServerError error) {
                hideProgress();
                // A successful reply with no post or an empty guid is treated as a deleted post.
                if (error == null && (result == null || TextUtils.isEmpty(result.guid))) {
                    XLTToast.makeText(CircleFeedsDetailActivity.this, R.string.feeds_deleted).show();
                    finish();
                    return;
                } else if (result != null && result.tid > 0) {
                    if (feeds == null) {
                        feeds = result;
                        postParam.setPostToParam(result);
                        adapter = new FeedDetailAdapter2(CircleFeedsDetailActivity.this,
                                postParam.clone());
                        adapter.setCommentClickListener(CircleFeedsDetailActivity.this);
                        listView.setAdapter(adapter);
                        adapter.setFeeds(result);
                        // Comments are fetched only after the post arrives, because loadComments
                        // reads postParam.tid, which setPostToParam has just set.
                        loadComments();
                        if (feeds.browsecount > postParam.count) {
                        }
                    }
                } else if (error != null && feeds == null) {
                    showToast(error.getMessage());
                    finish();
                    return;
                }
            }
        });
    }

    /**
     * Requests the first page (empty page argument) and replaces the adapter's comments. An error
     * leaves the list untouched. A null result empties the list but keeps commentTotal and
     * currentPage as they were.
     */
    private void loadComments() {
        CircleApi.listComments(postParam.tid, "", "", new ResponseCallback<RspListComment>() {
            @Override
            public void onResponse(RspListComment result, ServerError error) {
                if (null == error) {
                    if (result != null) {
                        adapter.resetComments(result.list, result.count);
                        commentTotal = result.count;
                        currentPage = 1;
                    } else {
                        adapter.resetComments(null, 0);
                    }
                }
            }
        });
    }

    private void loadMoreComments() {
        // Case trace: if commentTotal is 0, or currentPage * 20 already reaches the total, no
        // request is sent; the toast shows and the pull gesture ends after a one-second delay.
        if (commentTotal <= 0 || currentPage * PAGE_SIZE >= commentTotal) {
            showToast(getString(R.string.toast_text_no_data));
            pullRefreshList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshList.onRefreshComplete();
                }
            }, 1000);
        } else {
            // The page number is sent as a string, one past the last page loaded.
            CircleApi.listComments(postParam.tid, "", "" + (currentPage + 1), new ResponseCallback<RspListComment>() {
                @Override
                public void onResponse(RspListComment result, ServerError error) {
                    // The pull always ends. currentPage advances only on success, so a failed page
                    // is requested again on the next pull.
                    pullRefreshList.onRefreshComplete();
                    if (null == error && result != null) {
                        currentPage++;
                        adapter.addComments(result.list);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the emoji panel first and leaves the page only on a second press.
        if (inputPanel != null && inputPanel.isEmojiPanelVisible()) {
            inputPanel.hideEmojiPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onHomeClick() {
        if (inputPanel != null) {
            // Hides the keyboard before finishing, so it does not stay up over the previous
            // screen.
            hideSoftInput(inputPanel.inputEditText);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (null == feeds) {
            return;
        }
        switch (v.getId()) {
            case R.id.feeds_edit:
                // Copies the loaded post's ids into postParam so the editor opens on this post.
                postParam.tid = feeds.tid;
                postParam.guid = feeds.guid;
                FeedsPostActivity.start(this, postParam);
                break;
            case R.id.feeds_delete:
                // A task-backed post (from == 4) asks to cancel the upload and marks the task with
                // status 4. A server post is deleted with no callback. In both cases the page
                // finishes right away without waiting for a result.
                int alertMessageId = (feeds.from == 4) ? R.string.alter_post_cancel
                        : R.string.alter_post_delete;
                showConfirmDialog(alertMessageId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (feeds.from == 4) {
                            if (serverTask != null) {
                                serverTask.updateStatus(4, "");
                            }
                        } else {
                            // delete
                            CircleApi.deleteFeeds(feeds.circle_id, feeds.guid, feeds.tid, null);
                        }
                        finish();
                    }
                });
                break;
            case R.id.feeds_like:
            case R.id.feeds_collect:
                // These two buttons only redraw the list here.
                adapter.notifyDataSetChanged();
                break;
            case R.id.comment:
                String content = inputPanel.inputEditText.getText().toString();
                // Blank or whitespace-only input sends nothing and shows no progress.
                if (content.trim().length() == 0) {
                    return;
                }
                showProgress(R.string.commenting);
                // commentUID is nonzero while replying to someone, set by onCommentClick. It
                // resets to 0 after a successful send or when the input panel closes; on failure
                // the text and reply target stay for a retry.
                CommentInfo commentInfo = new CommentInfo(postParam.tid,
                        postParam.commentUID, content);
                CircleApi.addComment(commentInfo, new ResponseCallback<CommentInfo>() {
                    @Override
                    public void onResponse(CommentInfo result, ServerError error) {
                        hideProgress();
                        if (null == error) {
                            postParam.commentUID = 0;
                            inputPanel.inputEditText.setText("");
                            hideSoftInput(inputPanel.inputEditText);
                            inputPanel.hideEmojiPanel();
                            adapter.addComment(result);
                            // Raising the count locally keeps the shown total in step with the
                            // added comment, without refetching the post.
                            feeds.commentcount++;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case R.id.empty_action:
                // Only posts with from == 0 put focus on the input and raise the keyboard.
                if (feeds != null && feeds.from == 0) {
                    inputPanel.inputEditText.requestFocus();
                    showSoftInput(inputPanel.inputEditText);
                }
                break;
            case R.id.btn_reload:
                // Retries the first comment page.
                loadComments();
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.feeds_detail_title;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    protected void onMenuItemClicked(MenuItem item) {

    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        FeedsEmojiFragment.backspace(inputPanel.inputEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        FeedsEmojiFragment.input(inputPanel.inputEditText, emojicon);
    }

    @Override
    public void onCommentClick(long tid, long uid, String name, int position, int height) {
        // Only comments on this post that have a positive user id become reply targets. An empty
        // name falls back to the plain comment hint.
        if (uid > 0 && tid == postParam.tid) {
            replyToName = name;
            postParam.commentUID = uid;
            inputPanel.inputEditText
                    .setHint(TextUtils.isEmpty(replyToName) ? getResources().getString(R.string.comment)
                            : getResources().getString(R.string.comment_comment_hint, replyToName));
            inputPanel.inputEditText.requestFocus();
            showSoftInput(inputPanel.inputEditText);
        }
    }

    private void showConfirmDialog(int textResId, View.OnClickListener okListener) {
        // The dialog is built once and reused: the title, the non-cancelable flag and the
        // dismissing "no" button are set on first use, while the message and the "yes" listener
        // are replaced on every call.
        if (alertDialog == null) {
            alertDialog = new CommonAlertDialog(this);
            alertDialog.setTitle(R.string.main_prompt);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(getString(android.R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        alertDialog.setMessage(textResId);
        alertDialog.setPositiveButton(getString(android.R.string.yes), okListener);
        alertDialog.show();
    }

}
