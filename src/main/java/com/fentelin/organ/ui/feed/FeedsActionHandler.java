/*
 * Routes clicks from full feed rows, simplified rows, action bars and detail item views to the
 * right screen or server call for the clicked feed. Each of the four handle methods switches on
 * the clicked view's id, handles the ids it owns, and passes the rest to handleFeedsAction, which
 * holds the actions they share. The postParam object given to the constructor is shared: each
 * navigation overwrites some of its fields and leaves the others as an earlier call set them.
 * Feeds whose from value is 4 are opened by their local id and deleted through TaskManager instead
 * of the server. All delete confirmations share one dialog that is built on first use.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.fentelin.base.server.task.TaskManager;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.CommentTextView;
import com.fentelin.base.widget.CommonAlertDialog;
import com.fentelin.organ.R;
import com.fentelin.organ.event.PhotoTimeClickEvent;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.task.FeedTaskResult;
import com.fentelin.organ.server.bean.feed.CommentInfo;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.ui.feed.adapter.FeedItemHolder;
import com.fentelin.organ.ui.feed.adapter.FeedItemView;
import com.fentelin.organ.ui.feed.adapter.FeedsSimpleViewHolder;
import com.fentelin.organ.ui.feed.adapter.FeedsViewHolder;
import com.fentelin.organ.ui.user.BrowserActivity;
import com.fentelin.organ.ui.user.ShowPersonalInfoActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Is also a CommentTextView highlight span and a View click listener; its own onClick only
 * dismisses the popup when one is set.
 */
public class FeedsActionHandler extends CommentTextView.HighlightClickableSpan
        implements View.OnClickListener {

    private int lastX;
    private int lastY;
    private int popupOffsetY;
    private View anchorView;
    private Context context;
    private long feedTid;
    private long circleId;
    private long appLocalId;
    /**
     * Shared across calls and handed to the detail and post screens. Fields a given path does not
     * set, such as name or circleType in handleFeedsAction, keep whatever an earlier click left in
     * them.
     */
    public PostToParam postParam;
    public String displayText;
    private PopupWindow popup;
    /**
     * Built on first use by showConfirmDialog and then reused; its positive-button listener is
     * replaced each time it is shown.
     */
    private CommonAlertDialog confirmDialog;

    public FeedsActionHandler(Context context, PostToParam param) {
        this.context = context;
        this.postParam = param;
    }

    /**
     * Handles a click on a full feed row. Clicks on the title, the info areas or the container
     * open a detail screen only when ext_circle is present; without it they reach the break and do
     * nothing. A circle_type of 0 opens FeedsDetailActivity, and any other value opens
     * CircleFeedsDetailActivity.
     */
    public void handleFeedsClick(FeedItemHolder holder, View view) {
        Feeds feeds = holder.feeds;
        switch (view.getId()) {
            case R.id.tv_title:
            case R.id.layout_info:
            case R.id.layout_info2:
            case R.id.feeds_container:
                if (feeds.ext_circle != null) {
                    // A feed with from 4 is opened by its local id alone, so postParam is left
                    // untouched.
                    if (feeds.from == 4) {
                        if (feeds.ext_circle.circle_type == 0) {
                            FeedsDetailActivity.startByTaskId(context, feeds.appLocalid);
                        } else {
                            CircleFeedsDetailActivity.startByTaskId(context, feeds.appLocalid);
                        }
                        return;
                    } else {
                        // Copies the feed's tid, guid, browse count, circle name and circle type
                        // into the shared postParam before the detail screen is opened.
                        postParam.tid = feeds.tid;
                        postParam.guid = feeds.guid;
                        postParam.count = feeds.browsecount;
                        postParam.name = feeds.circle_name;
                        postParam.circleType = feeds.ext_circle.circle_type;
                        if (feeds.ext_circle.circle_type == 0) {
                            FeedsDetailActivity.start(context, postParam);
                        } else {
                            CircleFeedsDetailActivity.start(context, postParam);
                        }
                        return;
                    }
                }
                break;
            case R.id.user_logo:
                ShowPersonalInfoActivity.start(context, feeds.creuid, feeds.crerealname, feeds.getCircleMember().avatar);
                break;
            default:
                handleFeedsAction(holder.feeds, view, false);
        }
    }

    /**
     * Works like handleFeedsClick for simplified rows, with two differences: there is no
     * ext_circle check, and every container click opens CircleFeedsDetailActivity. circleType in
     * postParam is not updated here.
     */
    public void handleSimpleFeedsClick(FeedsSimpleViewHolder holder, View view) {
        Feeds feeds = holder.feeds;
        switch (view.getId()) {
            case R.id.tv_title:
            case R.id.layout_info:
            case R.id.feeds_container:
                if (feeds.from == 4) {
                    CircleFeedsDetailActivity.startByTaskId(context, feeds.appLocalid);
                    return;
                } else {
                    postParam.tid = feeds.tid;
                    postParam.guid = feeds.guid;
                    postParam.count = feeds.browsecount;
                    postParam.name = feeds.circle_name;
                    CircleFeedsDetailActivity.start(context, postParam);
                    return;
                }
            case R.id.user_logo:
                ShowPersonalInfoActivity.start(context, feeds.creuid, feeds.crerealname, feeds.getCircleMember().avatar);
                break;
            default:
                handleFeedsAction(holder.feeds, view, false);
        }
    }

    /**
     * Handles the action bar of a feed. Like and collect change the feed in place first, then send
     * the action to the server with no callback. After that they call onClick on the hosting
     * context when it implements View.OnClickListener.
     */
    public void handleActionClick(FeedsViewHolder holder, View view) {
        Feeds feeds = holder.feeds;
        switch (view.getId()) {
            case R.id.user_logo:
                ShowPersonalInfoActivity.start(context, feeds.creuid, feeds.crerealname, feeds.getCircleMember().avatar);
                break;
            case R.id.feeds_share:
                SocialActivity.start(context, feeds, 1);
                break;
            case R.id.feeds_delete:
                // Deletion from this bar is left to the hosting context; if the context is not a
                // click listener, the click does nothing.
                if (context instanceof View.OnClickListener) {
                    ((View.OnClickListener) context).onClick(view);
                }
                break;
            case R.id.feeds_like:
                // Example: ext_is_like 0 with likecount 3 becomes 1 with likecount 4, the current
                // user is added to the praise members, and action 1 is sent. Unliking when
                // likecount is 0 still clears the flag and sends action 0, but the count and the
                // members stay as they are.
                int action = 1;
                if (feeds.ext_is_like == 0) {
                    feeds.ext_is_like = 1;
                    feeds.likecount++;
                    feeds.addMineToPraiseMember();
                } else {
                    feeds.ext_is_like = 0;
                    if (feeds.likecount > 0) {
                        feeds.likecount--;
                        feeds.rmMineToPraiseMember();
                    }
                    action = 0;
                }
                CircleApi.postFeedsAction(feeds.tid, action, null);
                if (context instanceof View.OnClickListener) {
                    ((View.OnClickListener) context).onClick(view);
                }
                break;
            case R.id.feeds_collect:
                if (feeds.ext_is_collect == 0) {
                    feeds.ext_is_collect = 1;
                    // Collect sends action 2 and uncollect sends action 3. This reuses the action
                    // variable declared in the like case, which Java allows because a switch body
                    // is one scope.
                    action = 2;
                } else {
                    feeds.ext_is_collect = 0;
                    action = 3;
                }

                CircleApi.postFeedsAction(feeds.tid, action, null);
                if (context instanceof View.OnClickListener) {
                    ((View.OnClickListener) context).onClick(view);
                }
                break;
            default:
                handleFeedsAction(holder.feeds, view, true);
                break;
        }
    }

    /**
     * Handles clicks on a detail item view. For feeds_operator it measures how far the tapped view
     * sits below the item root and passes that distance to the comment screen as param.height. For
     * example, a view top at 900 px on screen and a root top at 600 px give 300. Feeds with from 4
     * get a toast instead.
     */
    public void handleOperatorClick(FeedItemView itemView, View view) {
        Feeds feeds = itemView.feeds;
        switch (view.getId()) {
            case R.id.feeds_operator:
                if (feeds.from == 4) {
                    XLTToast.makeText(context, R.string.feeds_ban_uploading).show();
                } else {
                    int[] viewLoc = new int[2];
                    view.getLocationOnScreen(viewLoc);
                    int[] rootLoc = new int[2];
                    itemView.views.root.getLocationOnScreen(rootLoc);
                    popupOffsetY = viewLoc[1] - rootLoc[1];
                    PostToParam param = new PostToParam();
                    param.circleId = feeds.circle_id;
                    param.tid = feeds.tid;
                    param.guid = feeds.guid;
                    param.name = null;
                    param.height = popupOffsetY;
                    FeedsCommentActivity.start(context, param);
                }
                break;
            case R.id.feeds_delete:
                if (context instanceof View.OnClickListener) {
                    ((View.OnClickListener) context).onClick(view);
                }
                break;
            default:
                handleFeedsAction(itemView.feeds, view, itemView.detailMode);
        }
    }

    /**
     * Holds the actions shared by all handlers. When isDetail is true it does not open another
     * detail screen, it picks share mode 2 instead of 0, and it skips adding a browse record.
     */
    public void handleFeedsAction(Feeds feeds, View view, boolean isDetail) {
        switch (view.getId()) {
            case R.id.feeds_container:
            case R.id.layout_info:
                if (!isDetail) {
                    if (feeds.from == 4) {
                        FeedsDetailActivity.startByTaskId(context, feeds.appLocalid);
                    } else {
                        postParam.tid = feeds.tid;
                        postParam.guid = feeds.guid;
                        postParam.count = feeds.browsecount;
                        FeedsDetailActivity.start(context, postParam);
                    }
                }
                break;
            case R.id.feeds_share:
                SocialActivity.start(context, feeds, isDetail ? 2 : 0);
                break;
            case R.id.feeds_edit:
                // Edit is refused with a toast for feeds with from 4 and for feeds lacking
                // PERMISSION_EDIT; otherwise the post screen opens with the shared postParam.
                if (feeds.from == 4) {
                    XLTToast.makeText(context, R.string.feeds_ban_uploading).show();
                } else if (CircleApi.hasFeedsPermission(feeds, CircleApi.PERMISSION_EDIT)) {
                    postParam.tid = feeds.tid;
                    postParam.guid = feeds.guid;
                    FeedsPostActivity.start(context, postParam);
                } else {
                    XLTToast.makeText(context, R.string.feeds_ban_delete).show();
                }
                break;
            case R.id.feeds_delete:
                if (CircleApi.hasFeedsPermission(feeds, CircleApi.PERMISSION_DELETE)) {
                    // The feed's values are copied into finals so the dialog listener can use them
                    // after this method returns; that listener runs only when the user confirms.
                    final long localId = feeds.appLocalid;
                    final int from = feeds.from;
                    final String guid = feeds.guid;
                    final long tid = feeds.tid;
                    final long circleId = feeds.circle_id;
                    showConfirmDialog(R.string.alter_post_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A feed with from 4 gets status 4 on its TaskManager task, if a task
                            // is still found under its local id. Any other feed is deleted on the
                            // server by circle id, guid and tid, with no callback.
                            if (from == 4) {
                                FeedTaskResult task = (FeedTaskResult) TaskManager.find(localId);
                                if (task != null) {
                                    task.updateStatus(4, "");
                                }
                            } else {
                                CircleApi.deleteFeeds(circleId, guid, tid, null);
                            }
                            confirmDialog.dismiss();
                        }
                    });
                } else {
                    XLTToast.makeText(context, R.string.feeds_ban_delete).show();
                }
                break;
            case R.id.feeds_send_failed_view:
                CircleApi.resendFeeds(feeds);
                break;
            case R.id.feeds_gift:
                if (feeds.from == 4) {
                    return;
                }
                break;
            case R.id.item_gift_list:
                break;
            case R.id.feeds_operator:
                break;
            case R.id.user_logo:
                // The shown name defaults to crerealname. When both gxname and baobaorealname are
                // non-empty, it becomes the two joined, so "X" and "Y" give "XY".
                String name = feeds.crerealname;
                String targetName = feeds.gxname;
                if (TextUtils.isEmpty(targetName)) {
                    targetName = "";
                }
                if (!TextUtils.isEmpty(targetName) && !TextUtils.isEmpty(feeds.baobaorealname)) {
                    name = String.format("%s%s", feeds.baobaorealname, targetName);
                }
                ShowPersonalInfoActivity.start(context, feeds.creuid, name, feeds.getCircleMember().avatar);
                break;
            case R.id.feeds_view_num:
                // Only feeds with a positive tid open the browser list; outside detail mode a
                // browse record is also posted first.
                if (feeds.tid > 0) {
                    if (!isDetail) {
                        CircleApi.addBrowseRecord(feeds.tid);
                    }
                    BrowserActivity.start(context, feeds.tid);
                }
                break;
            case R.id.photo_time_container:
                // The event carries no feed data.
                EventBus.getDefault().post(new PhotoTimeClickEvent());
                break;
        }
    }

    /**
     * A comment whose comment_id is not positive is refused with the uploading toast. Any other
     * comment is deleted only after the user confirms in the dialog.
     */
    public void confirmDeleteComment(final CommentInfo comment) {
        if (comment.comment_id <= 0) {
            XLTToast.makeText(context, R.string.comment_uploading).show();
            return;
        }

        showConfirmDialog(R.string.alter_comment_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleApi.deleteComment(comment, null);
                confirmDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (popup != null) {
            popup.dismiss();
        }
        view.getId();
    }

    /**
     * Builds the dialog once, with a title, no cancel on back, and a No button that only dismisses
     * it. Each call sets the message and replaces the Yes listener, so a later call overrides any
     * action still waiting from an earlier one.
     */
    private void showConfirmDialog(int messageId, View.OnClickListener listener) {
        if (confirmDialog == null) {
            confirmDialog = new CommonAlertDialog(context);
            confirmDialog.setTitle(R.string.main_prompt);
            confirmDialog.setCancelable(false);
            confirmDialog.setNegativeButton(context
                    .getString(android.R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
        }

        confirmDialog.setMessage(messageId);
        confirmDialog.setPositiveButton(context.getString(
                android.R.string.yes), listener);
        confirmDialog.show();
    }
}
