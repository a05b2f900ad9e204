/*
 * Shows one feed with its comments, in one of two modes. Given a PostToParam with a tid, loadFeeds
 * fetches the feed and then loadComments fetches the first comment page. Given only a task id,
 * loadTask shows the unsent local task, with paging and the emoji container turned off. FeedHolder
 * events move between the modes: a matching task that reaches status 5 switches to the server
 * copy, and a new local task for the shown guid switches back to the task. postParam carries tid,
 * guid and commentUID, the reply target that onCommentClick sets and that a send or closing the
 * panel clears.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.task.TaskBase;
import com.fentelin.base.server.task.TaskManager;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.CommonAlertDialog;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.R;
import com.fentelin.organ.model.FeedHolder;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.CommentInfo;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.server.bean.feed.RspListComment;
import com.fentelin.organ.server.task.FeedTaskResult;
import com.fentelin.organ.ui.feed.adapter.EmojiPanelController;
import com.fentelin.organ.ui.feed.adapter.FeedDetailAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 宝宝圈动态详情：上面是动态，下面是评论（上拉翻页），底部输入评论或回复。未发出的本地动态按任务 id 打开。
 */
public class FeedsDetailActivity extends BaseCompatActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, FeedsEmojiFragment.OnEmojiconBackspaceClickedListener,
        FeedDetailAdapter.OnCommentClickListener {

    private static final int PAGE_SIZE = 20;

    /**
     * Never null after onCreate. Its tid, guid and commentUID are rewritten in place as the mode
     * changes.
     */
    private PostToParam postParam;

    /**
     * The feed now shown. It is null while a server load runs, which makes onClick ignore taps.
     */
    private Feeds feeds;

    /**
     * Set only in local-task mode, and cleared when the task's feed reaches the server.
     */
    private FeedTaskResult task;

    private PullToRefreshListView refreshList;

    private ListView listView;

    private EmojiPanelController inputPanel;

    private FeedDetailAdapter adapter;

    private CommonAlertDialog alertDialog;

    /**
     * Last comment page loaded. loadComments resets it to 1, and it goes up only when a page
     * arrives.
     */
    private int page = 1;

    /**
     * Comment count from the first comment page. It stays 0 until that page arrives, which blocks
     * pull-up paging.
     */
    private int commentTotal;

    public static void start(Context context, PostToParam postParam) {
        Intent intent = new Intent(context, FeedsDetailActivity.class);
        intent.putExtra("key_post_to", postParam);
        context.startActivity(intent);
    }

    /**
     * Entry point for an unsent feed; onCreate uses taskId only when no tid came with a
     * PostToParam.
     */
    public static void startByTaskId(Context context, long taskId) {
        Intent intent = new Intent(context, FeedsDetailActivity.class);
        intent.putExtra("task_id", taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postParam = getIntent().getParcelableExtra("key_post_to");
        // A missing extra becomes an empty param so that the checks below can read tid.
        if (postParam == null) {
            postParam = new PostToParam(0, 0, "");
        }
        long taskId = getIntent().getLongExtra("task_id", 0);
        // With neither a server id nor a task id there is nothing to show. The toast uses the
        // application context because the activity is closing.
        if (postParam.tid == 0 && taskId == 0) {
            XLTToast.makeText(OrganApplication.getAppContext(), R.string.feeds_detail_activity_deleted).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_circle_feeds_detail);

        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down does not reload anything; completing at once just closes the
                // indicator.
                refreshList.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreComments();
            }
        });
        listView = refreshList.getRefreshableView();
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        inputPanel = new EmojiPanelController(findViewById(R.id.root));
        inputPanel.setListener(new EmojiPanelController.OnEmojiPanelListener() {
            @Override
            public void onPanelClosed() {
                // 收起面板后评论回到动态本身
                postParam.commentUID = 0;
                inputPanel.hideEmojiPanel();
                inputPanel.inputEditText.setHint(R.string.feeds_detail_activity_comment_hint);
            }
        });
        inputPanel.inputEditText.setHint(R.string.feeds_detail_activity_comment_hint);
        findViewById(R.id.comment).setOnClickListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // A tid > 0 means a server feed. Otherwise the local task path hides the emoji container
        // and turns paging off.
        if (postParam.tid > 0) {
            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            inputPanel.hideEmojiPanel();
            loadFeeds(postParam.guid, postParam.tid);
        } else {
            refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            inputPanel.hideEmojiContainer();
            loadTask(taskId);
        }
        // Registered last, so an early finish above never registers; onDestroy checks before
        // unregistering.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The reused confirm dialog is dismissed so that it does not outlive the activity window.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected int getTitleResId() {
        return R.string.feeds_detail_activity_title;
    }

    private void showFeeds(Feeds data) {
        feeds = data;
        // postParam takes its ids from the shown feed before the adapter receives a clone of it.
        postParam.setPostToParam(data);
        // Building a new adapter drops any comments already loaded. loadFeeds fetches them again
        // afterwards, and the task path shows none.
        adapter = new FeedDetailAdapter(this, postParam.clone());
        adapter.setOnCommentClickListener(this);
        listView.setAdapter(adapter);
        adapter.setFeeds(data);
    }

    private void loadTask(long localId) {
        TaskBase found = TaskManager.find(localId);
        // Any other task type, or no task at all, counts as gone.
        task = found instanceof FeedTaskResult ? (FeedTaskResult) found : null;
        if (task == null || task.feeds == null) {
            XLTToast.makeText(OrganApplication.getAppContext(), R.string.feeds_detail_activity_task_gone).show();
            finish();
            return;
        }
        showFeeds(task.toFeeds());
    }

    private void loadFeeds(String guid, long tid) {
        // Cleared first so that taps on delete or send do nothing until the reply arrives.
        feeds = null;
        showProgress(R.string.main_loading);
        CircleApi.getFeedsDetail(tid, guid, new ResponseCallback<Feeds>() {
            @Override
            public void onResponse(Feeds result, ServerError error) {
                // Progress is hidden before the finishing check so the dialog never stays up.
                hideProgress();
                if (isFinishing()) {
                    return;
                }
                if (error != null) {
                    showToast(error.getMessage());
                    finish();
                } else if (result == null || TextUtils.isEmpty(result.guid)) {
                    XLTToast.makeText(OrganApplication.getAppContext(), R.string.feeds_detail_activity_deleted).show();
                    finish();
                } else {
                    // The mode is set again here because this call may come from the task-complete
                    // event, where paging was disabled.
                    refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    inputPanel.hideEmojiPanel();
                    showFeeds(result);
                    loadComments();
                }
            }
        });
    }

    private void loadComments() {
        // Empty strings request the first comment page. A reply that arrives before any adapter
        // exists is ignored.
        CircleApi.listComments(postParam.tid, "", "", new ResponseCallback<RspListComment>() {
            @Override
            public void onResponse(RspListComment result, ServerError error) {
                if (error == null && result != null && adapter != null) {
                    adapter.replaceComments(result.list, result.count);
                    commentTotal = result.count;
                    page = 1;
                }
            }
        });
    }

    private void loadMoreComments() {
        // Example: with total 45 and page 2, 40 < 45, so page "3" is requested. A total of 0
        // always stops with the toast.
        if (commentTotal <= 0 || page * PAGE_SIZE >= commentTotal) {
            showToast(getString(R.string.circle_feeds_activity_no_more));
            refreshList.onRefreshComplete();
            return;
        }
        CircleApi.listComments(postParam.tid, "", String.valueOf(page + 1), new ResponseCallback<RspListComment>() {
            @Override
            public void onResponse(RspListComment result, ServerError error) {
                // The indicator closes on any outcome; page advances only when the page arrived.
                refreshList.onRefreshComplete();
                if (error == null && result != null) {
                    page++;
                    adapter.appendComments(result.list);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedHolder holder) {
        if (holder == null || holder.feed == null) {
            return;
        }
        Feeds event = holder.feed;
        // A task is matched by its local id. Its status then decides whether to reload from the
        // server, close the page or redraw the task.
        if (task != null && task.appLocalId == event.appLocalid) {
            if (event.taskStatus == 5) {
                // 发送完成，改从服务器读
                task = null;
                postParam.tid = event.tid;
                postParam.guid = event.guid;
                loadFeeds(event.guid, event.tid);
            } else if (event.taskStatus == 4) {
                // Status 4 is also what the delete confirm writes for a local task, so cancelling
                // the task ends this page too.
                finish();
            } else {
                showFeeds(event);
            }
        } else if (feeds != null && !TextUtils.isEmpty(feeds.guid) && feeds.guid.equals(event.guid)
                && event.taskStatus != 5) {
            // 编辑中的动态有了新的本地任务
            loadTask(event.appLocalid);
        }
    }

    @Override
    public void onClick(View v) {
        if (feeds == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.feeds_delete:
                // from == 4 picks the cancel wording, and the confirm then marks the local task
                // with status 4 instead of calling deleteFeeds.
                int message = feeds.from == 4 ? R.string.feeds_detail_activity_confirm_cancel
                        : R.string.feeds_detail_activity_confirm_delete;
                showConfirmDialog(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (feeds.from == 4) {
                            if (task != null) {
                                task.updateStatus(4, "");
                            }
                        } else {
                            CircleApi.deleteFeeds(feeds.circle_id, feeds.guid, feeds.tid, null);
                        }
                        // The page closes right after either action, without waiting for the
                        // server.
                        alertDialog.dismiss();
                        finish();
                    }
                });
                break;
            case R.id.comment:
                sendComment();
                break;
        }
    }

    private void sendComment() {
        final String content = inputPanel.inputEditText.getText().toString();
        // A feed with from == 4, the kind the delete button cancels, never gets comments.
        if (content.trim().length() == 0 || feeds.from == 4) {
            return;
        }
        showProgress(R.string.main_processing);
        CircleApi.addComment(new CommentInfo(postParam.tid, postParam.commentUID, content),
                new ResponseCallback<CommentInfo>() {
                    @Override
                    public void onResponse(CommentInfo result, ServerError error) {
                        hideProgress();
                        if (error != null) {
                            showToast(error.getMessage());
                            return;
                        }
                        // The reply target, text and hint are reset so that the next send comments
                        // on the feed itself.
                        postParam.commentUID = 0;
                        inputPanel.inputEditText.setText("");
                        inputPanel.inputEditText.setHint(R.string.feeds_detail_activity_comment_hint);
                        hideSoftInput(inputPanel.inputEditText);
                        inputPanel.hideEmojiPanel();
                        if (result != null) {
                            adapter.addComment(result);
                        }
                        // The count is raised locally instead of fetching the feed again;
                        // notifyDataSetChanged redraws the feed together with the added comment.
                        feeds.commentcount++;
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onCommentClick(long feedsId, long commentFromUid, String commentFromName, int position,
                               int rowHeight) {
        // Only commenters with a positive uid on this feed become reply targets. The uid stays in
        // postParam until a send succeeds or the panel closes.
        if (commentFromUid <= 0 || feedsId != postParam.tid) {
            return;
        }
        postParam.commentUID = commentFromUid;
        inputPanel.inputEditText.setHint(TextUtils.isEmpty(commentFromName)
                ? getString(R.string.feeds_detail_activity_comment_hint)
                : getString(R.string.feeds_detail_activity_reply_hint, commentFromName));
        showSoftInput(inputPanel.inputEditText);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Both emoji callbacks come from FeedsEmojiFragment and edit the same input field that
        // sendComment reads.
        FeedsEmojiFragment.backspace(inputPanel.inputEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        FeedsEmojiFragment.input(inputPanel.inputEditText, emojicon);
    }

    @Override
    public void onBackPressed() {
        // Back closes the emoji panel first, and closes the page only when the panel is already
        // hidden.
        if (inputPanel != null && inputPanel.isEmojiPanelVisible()) {
            inputPanel.hideEmojiPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onHomeClick() {
        if (inputPanel != null) {
            // The keyboard is hidden before finishing so that it does not linger over the previous
            // screen.
            hideSoftInput(inputPanel.inputEditText);
        }
        finish();
    }

    private void showConfirmDialog(int messageId, View.OnClickListener okListener) {
        // Created once and then reused. The message and the positive listener are replaced on
        // every call, and the negative button only dismisses.
        if (alertDialog == null) {
            alertDialog = new CommonAlertDialog(this);
            alertDialog.setTitle(R.string.feeds_detail_activity_prompt);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(getString(android.R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        alertDialog.setMessage(messageId);
        alertDialog.setPositiveButton(getString(android.R.string.yes), okListener);
        alertDialog.show();
    }
}
