/*
 * Static client for circle and topic requests. Most methods build a small JSON object and send it
 * through the private post helper. Optional fields are added only when set. The helper posts to
 * the given path on the shared HttpClient and passes the result to a callback that may be null.
 * Publishing, editing and cancelling unsent topics go through FeedTaskResult tasks stored and
 * queued by TaskManager; unfinishedTasks lists the pending ones. Uploads share one cached
 * UploadManager, rebuilt when the upload address changes. Permission checks compare creator ids
 * with the signed-in uid locally.
 */
package com.fentelin.organ.server;

import android.text.TextUtils;

import com.fentelin.base.AppConfig;
import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.UploadHandler;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.UserInfo;
import com.fentelin.base.server.task.TaskBase;
import com.fentelin.base.server.task.TaskManager;
import com.fentelin.organ.server.bean.feed.CircleList;
import com.fentelin.organ.server.bean.feed.CircleMember;
import com.fentelin.organ.server.bean.feed.CommentInfo;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.MediaBean;
import com.fentelin.organ.server.bean.feed.ReqFeedsList;
import com.fentelin.organ.server.bean.feed.ReqSocialCircle;
import com.fentelin.organ.server.bean.feed.RspCircleList;
import com.fentelin.organ.server.bean.feed.RspFeedsList;
import com.fentelin.organ.server.bean.feed.RspListComment;
import com.fentelin.organ.server.bean.feed.RspMineCircle;
import com.fentelin.organ.server.bean.school.RspListSearchHot;
import com.fentelin.organ.server.task.FeedTaskResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 圈子和话题的接口。发表、重发、删除本地话题都经过任务队列（FeedTaskResult），
 * 其余直接请求后台。权限判断在本地：话题的作者可以编辑、删除话题；评论的作者和话题的作者可以删除评论。
 */
public class CircleApi {
    /**
     * Each path names its operation in the query string. The parameters travel separately as the
     * JSON body built by each method.
     */
    private static final String URL_MINE_CIRCLES = "circle.php?mod=circle&ac=mycircle&cmdcode=20";
    private static final String URL_CIRCLE_LIST = "circle.php?mod=circle&ac=circlelist&cmdcode=21";
    private static final String URL_ATTENTION = "circle.php?mod=circle&ac=attention&cmdcode=23";
    private static final String URL_ATTENTION_BY_CODE = "circle.php?mod=circle&ac=attentionbycode&cmdcode=24";
    private static final String URL_MODIFY_CIRCLE = "circle.php?mod=circle&ac=modifycircle&cmdcode=25";
    private static final String URL_CIRCLE_MEMBERS = "circle.php?mod=circle&ac=memberlist&cmdcode=26";

    private static final String URL_TOPIC_LIST = "topic.php?mod=topiclist&cmdcode=70";
    private static final String URL_TOPIC_DETAIL = "topic.php?mod=topicdetail&cmdcode=71";
    private static final String URL_TOPIC_PUBLISH = "topic.php?mod=publish&cmdcode=72";
    private static final String URL_TOPIC_EDIT = "topic.php?mod=edittopic&cmdcode=73";
    private static final String URL_TOPIC_DELETE = "topic.php?mod=deltopic&cmdcode=74";
    private static final String URL_TOPIC_ACTION = "topic.php?mod=topicaction&cmdcode=75";
    private static final String URL_TOPIC_BROWSE = "topic.php?mod=browse&cmdcode=76";
    private static final String URL_COMMENT_LIST = "topic.php?mod=commentlist&cmdcode=77";
    private static final String URL_COMMENT_ADD = "topic.php?mod=comment&cmdcode=78";
    private static final String URL_COMMENT_DELETE = "topic.php?mod=delcomment&cmdcode=79";
    private static final String URL_HOT_SEARCH = "topic.php?mod=hotsearch&cmdcode=80";
    private static final String URL_TOPIC_SHARE = "topic.php?mod=share&cmdcode=81";
    private static final String URL_MY_TOPICS = "topic.php?mod=mytopics&cmdcode=85";
    private static final String URL_MY_COLLECTS = "topic.php?mod=mycollects&cmdcode=86";

    // postFeedsAction 的 action
    public static final int ACTION_UNLIKE = 0;
    public static final int ACTION_LIKE = 1;
    public static final int ACTION_COLLECT = 2;
    public static final int ACTION_UNCOLLECT = 3;

    // hasFeedsPermission 的 type
    public static final int PERMISSION_DELETE = 1;
    public static final int PERMISSION_EDIT = 2;

    /**
     * Cached uploader, together with the address it was built for. Both are read and replaced only
     * inside the synchronized uploadManager().
     */
    private static UploadManager uploadManager;
    private static String uploadManagerUrl;

    // region 圈子

    /**
     * 我的圈子：宝宝圈、当前应用的圈子和关注的公开圈子。count 小于等于 0 时取全部。
     */
    public static void listMineCircles(long appboxid, int page, int count,
            final ResponseCallback<RspMineCircle> callback) {
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("appboxid", appboxid);
        jsReq.addProperty("page", page);
        // count is sent unchanged as getcount, including values of 0 or less.
        jsReq.addProperty("getcount", count);
        post(URL_MINE_CIRCLES, RspMineCircle.class, jsReq.toString(), callback);
    }

    /**
     * 圈子的成员（宝宝圈的亲属），每条是一个 MineCircle，带 ext_member、ext_relation、ext_browse。
     */
    public static void getMineCircle(long circleId, String orderby, String pager,
            final ResponseCallback<RspMineCircle> callback) {
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("circle_id", circleId);
        // An empty or null orderby or pager is left out of the body rather than sent as an empty
        // string.
        if (!TextUtils.isEmpty(orderby)) {
            jsReq.addProperty("query_orderby", orderby);
        }
        if (!TextUtils.isEmpty(pager)) {
            jsReq.addProperty("query_pager", pager);
        }
        post(URL_CIRCLE_MEMBERS, RspMineCircle.class, jsReq.toString(), callback);
    }

    public static void requestCircleList(CircleList param, final ResponseCallback<RspCircleList> callback) {
        // The whole CircleList object is serialised by the client's Gson, so its field names
        // become the request keys.
        post(URL_CIRCLE_LIST, RspCircleList.class, HttpClient.getInstance().getGson().toJson(param), callback);
    }

    /**
     * 关注或取消关注圈子。uid 为 0 是自己；圈主、管理员传别人的 uid 时是通过申请（follow）或移除成员。
     * 关注宝宝圈要等圈主通过。
     */
    public static void requestAttention(long circleId, long uid, int userRole, boolean follow,
            final ResponseCallback<ObjectCode> callback) {
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("circle_id", circleId);
        jsReq.addProperty("uid", uid);
        jsReq.addProperty("user_role", userRole);
        // Following is sent as status 1 and unfollowing as 0.
        jsReq.addProperty("status", follow ? 1 : 0);
        post(URL_ATTENTION, ObjectCode.class, jsReq.toString(), callback);
    }

    /**
     * 圈主、管理员把成员移出圈子（follow 为 false），或通过他的申请（follow 为 true）。
     */
    public static void removeMember(long circleId, long uid, int userRole, boolean follow,
            ResponseCallback<ObjectCode> callback) {
        // Sends exactly the same request as requestAttention.
        requestAttention(circleId, uid, userRole, follow, callback);
    }

    /**
     * 用邀请码（或宝宝家长的手机号）关注圈子。
     */
    public static void requestAttentionByCode(String code, final ResponseCallback<ObjectCode> callback) {
        JsonObject jsReq = new JsonObject();
        // A null code is sent as an empty string. Other codes are trimmed, so " 1234 " goes out as
        // "1234".
        jsReq.addProperty("invitecode", code == null ? "" : code.trim());
        post(URL_ATTENTION_BY_CODE, ObjectCode.class, jsReq.toString(), callback);
    }

    /**
     * 改圈子的资料；为 null 或空的图片地址、为 null 的名字和描述不改。
     */
    public static void modifyCircle(long circleId, String name, String description, String photoUrl,
            String bgUrl, final ResponseCallback<ObjectCode> callback) {
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("circle_id", circleId);
        // Name and description are checked only for null, so an empty string is still sent. The
        // image addresses use isEmpty, so an empty string is left out.
        if (name != null) {
            jsReq.addProperty("circle_name", name);
        }
        if (description != null) {
            jsReq.addProperty("description", description);
        }
        if (!TextUtils.isEmpty(photoUrl)) {
            jsReq.addProperty("circle_photo", photoUrl);
        }
        if (!TextUtils.isEmpty(bgUrl)) {
            jsReq.addProperty("circle_bg", bgUrl);
        }
        post(URL_MODIFY_CIRCLE, ObjectCode.class, jsReq.toString(), callback);
    }

    /**
     * 把话题转发到我的几个圈子，comment 作为第一条评论。
     */
    public static void shareToCircles(ReqSocialCircle param, final ResponseCallback<ObjectCode> callback) {
        post(URL_TOPIC_SHARE, ObjectCode.class, HttpClient.getInstance().getGson().toJson(param), callback);
    }

    /**
     * 上传图片到七牛，key 由七牛给出（应答 {"key","hash"}，见 QNPicInfo）。
     */
    public static void uploadImage(String path, UploadHandler handler) {
        // put runs in the background and reports to handler. The key is null, so the upload
        // service chooses the name, and the token comes from AccountManager.
        uploadManager().put(path, null, AccountManager.getQnToken(), handler, null);
    }

    /**
     * 同步上传一个文件，在后台线程调用（FeedTaskResult 发表前上传图片和视频）。
     */
    public static ResponseInfo uploadFileSync(String path) {
        // Blocks until the upload ends, so it must run off the main thread.
        return uploadManager().syncPut(path, null, AccountManager.getQnToken(), null);
    }

    /**
     * synchronized, so callers on different threads share one instance and two are never built at
     * once.
     */
    private static synchronized UploadManager uploadManager() {
        String url = AppConfig.QINIU_UPLOAD_URL;
        if (TextUtils.isEmpty(url)) {
            // With no dedicated upload address configured, uploads go to the qiniu/ path under the
            // app's base address.
            url = AppConfig.BASE_URL + "qiniu/";
        }
        if (uploadManager == null || !url.equals(uploadManagerUrl)) {
            // 不向七牛上报上传日志
            com.qiniu.android.collect.Config.isRecord = false;
            com.qiniu.android.collect.Config.isUpload = false;
            // The scheme decides HTTPS or HTTP and is then stripped. What remains, path included,
            // is used as the single fixed upload host.
            boolean https = url.startsWith("https://");
            String host = url.replaceFirst("^https?://", "");
            // A put threshold of Integer.MAX_VALUE sends every file in one request instead of in
            // chunks.
            Configuration config = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{host}))
                    .useHttps(https)
                    .putThreshhold(Integer.MAX_VALUE)
                    .build();
            uploadManager = new UploadManager(config);
            // Storing the address lets later calls reuse this instance until the configured
            // address changes.
            uploadManagerUrl = url;
        }
        return uploadManager;
    }

    // endregion

    // region 话题

    /**
     * 话题列表：circle_id 大于 0 时是这个圈子的话题，否则按 title 在我能看到的圈子里搜索。每页 20 条，按修改时间倒序。
     */
    public static void getFeedsList(ReqFeedsList param, final ResponseCallback<RspFeedsList> callback) {
        JsonObject jsReq = new JsonObject();
        // Each field is added only when set, so a first-page request with neither circle nor title
        // sends an empty object.
        if (param.circle_id > 0) {
            jsReq.addProperty("circle_id", param.circle_id);
        }
        if (!TextUtils.isEmpty(param.title)) {
            jsReq.addProperty("title", param.title);
        }
        if (!TextUtils.isEmpty(param.query_pager)) {
            jsReq.addProperty("query_pager", param.query_pager);
        }
        post(URL_TOPIC_LIST, RspFeedsList.class, jsReq.toString(), callback);
    }

    /**
     * 我发表的话题。
     */
    public static void listMyFeeds(String pager, final ResponseCallback<RspFeedsList> callback) {
        // pagerBody sends an empty object for the first page and a query_pager field otherwise.
        post(URL_MY_TOPICS, RspFeedsList.class, pagerBody(pager), callback);
    }

    /**
     * 我收藏的话题；每条的 ext_circle.type 为 97，ext_circle.modify_time 是收藏时间。
     */
    public static void listCollectedFeeds(String pager, final ResponseCallback<RspFeedsList> callback) {
        post(URL_MY_COLLECTS, RspFeedsList.class, pagerBody(pager), callback);
    }

    /**
     * 话题详情；已删除的话题应答里 guid 为空。
     */
    public static void getFeedsDetail(long tid, String guid, final ResponseCallback<Feeds> callback) {
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("tid", tid);
        // A null guid is sent as an empty string.
        jsReq.addProperty("guid", guid == null ? "" : guid);
        post(URL_TOPIC_DETAIL, Feeds.class, jsReq.toString(), callback);
    }

    public static void getHotSearch(final ResultCallback<RspListSearchHot> callback) {
        // Sent with an empty body. The wrapper lets callback be null.
        HttpClient.getInstance().post(URL_HOT_SEARCH, RspListSearchHot.class, new ResultCallback<RspListSearchHot>() {
            @Override
            public void onResponse(RspListSearchHot response, ServerError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, "");
    }

    /**
     * action：1 点赞，0 取消赞，2 收藏，3 取消收藏。
     */
    public static void postFeedsAction(long tid, int action, final ResponseCallback<ObjectCode> callback) {
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("tid", tid);
        jsReq.addProperty("action", action);
        post(URL_TOPIC_ACTION, ObjectCode.class, jsReq.toString(), callback);
    }

    /**
     * 记一次浏览。
     */
    public static void addBrowseRecord(long tid) {
        // Ids of 0 or less, including the negative ids of unsent local topics, are not recorded.
        if (tid <= 0) {
            return;
        }
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("tid", tid);
        // The null callback means the response is dropped.
        post(URL_TOPIC_BROWSE, ObjectCode.class, jsReq.toString(), null);
    }

    /**
     * 评论列表，按时间先后，每页 20 条；pager 为空是第一页。
     */
    public static void listComments(long tid, String orderby, String pager,
            final ResponseCallback<RspListComment> callback) {
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("tid", tid);
        if (!TextUtils.isEmpty(orderby)) {
            jsReq.addProperty("query_orderby", orderby);
        }
        if (!TextUtils.isEmpty(pager)) {
            jsReq.addProperty("query_pager", pager);
        }
        post(URL_COMMENT_LIST, RspListComment.class, jsReq.toString(), callback);
    }

    public static void addComment(CommentInfo comment, final ResponseCallback<CommentInfo> callback) {
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("tid", comment.tid);
        // reply_uid is always sent. A null content becomes an empty string, and localid is added
        // only when present.
        jsReq.addProperty("reply_uid", comment.reply_uid);
        jsReq.addProperty("content", comment.content == null ? "" : comment.content);
        if (comment.localid != null) {
            jsReq.addProperty("localid", comment.localid);
        }
        post(URL_COMMENT_ADD, CommentInfo.class, jsReq.toString(), callback);
    }

    public static void deleteComment(CommentInfo comment, final ResponseCallback<Object> callback) {
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("tid", comment.tid);
        jsReq.addProperty("comment_id", comment.comment_id);
        // The response is parsed as a plain Object, so callers only learn whether it succeeded or
        // failed.
        post(URL_COMMENT_DELETE, Object.class, jsReq.toString(), callback);
    }

    /**
     * 评论的作者和话题的作者可以删除评论。
     */
    public static boolean canDeleteComment(Feeds feeds, long commentUid) {
        // A uid of 0 or less denies deletion. Without this check, a comment with commentUid 0
        // would match an account whose uid is 0.
        long uid = AccountManager.getUserInfo2().uid;
        if (uid <= 0) {
            return false;
        }
        // When feeds is null, only the comment's own author may delete.
        return commentUid == uid || (feeds != null && feeds.creuid == uid);
    }

    /**
     * 话题的作者可以删除（type 1）和编辑（type 2）。
     */
    public static boolean hasFeedsPermission(Feeds feeds, int type) {
        // Null topics and types other than the two constants are refused before the account is
        // read.
        if (feeds == null || (type != PERMISSION_DELETE && type != PERMISSION_EDIT)) {
            return false;
        }
        long uid = AccountManager.getUserInfo2().uid;
        // Delete and edit follow the same rule, so type only filters out other values.
        return uid > 0 && feeds.creuid == uid;
    }

    /**
     * 删除话题。tid 大于 0 是服务器上的话题（它还没发出的修改一并取消）；tid 小于 0 是本地还没发出的话题的
     * appLocalid，取消它的任务。
     */
    public static void deleteFeeds(long circleId, String guid, long tid, final ResponseCallback<ObjectCode> callback) {
        // A negative tid never reaches the server. The local task is looked up and cancelled, and
        // the callback is answered at once: res 1 when a task was found, otherwise a null response
        // with an error.
        if (tid < 0) {
            TaskBase task = TaskManager.find(tid);
            boolean found = task instanceof FeedTaskResult;
            if (found) {
                ((FeedTaskResult) task).updateStatus(TaskBase.STATUS_CANCELED, "");
            }
            if (callback != null) {
                ObjectCode code = new ObjectCode();
                code.res = found ? 1 : 0;
                callback.onResponse(found ? code : null, found ? null : new ServerError(110, "话题已删除"));
            }
            return;
        }
        // Pending tasks for the same server topic are cancelled first, so queued edits of it stop
        // being sent before the delete request goes out.
        for (FeedTaskResult task : unfinishedTasks()) {
            if (tid > 0 && task.feeds.tid == tid) {
                task.updateStatus(TaskBase.STATUS_CANCELED, "");
            }
        }
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("circle_id", circleId);
        jsReq.addProperty("guid", guid == null ? "" : guid);
        jsReq.addProperty("tid", tid);
        post(URL_TOPIC_DELETE, ObjectCode.class, jsReq.toString(), callback);
    }

    /**
     * 发表（tid 为 0）或修改（tid 大于 0）话题：存进任务表再排队发送，attachinfo 里只有 localPath 的先上传。
     * 返回本地任务 id（即 feeds.appLocalid）。进度由 EventBus 上的 FeedHolder 通知。
     */
    public static long postFeeds(Feeds feeds) {
        UserInfo user = AccountManager.getUserInfo2();
        // Times are in seconds since the epoch.
        long now = System.currentTimeMillis() / 1000;
        // Fields the caller left empty are filled from the signed-in user, so the queued topic
        // carries its author without waiting for the server.
        if (feeds.creuid <= 0) {
            feeds.creuid = user.uid;
        }
        if (TextUtils.isEmpty(feeds.crerealname)) {
            feeds.crerealname = user.realname;
        }
        if (feeds.ext_member == null) {
            CircleMember member = new CircleMember();
            member.uid = user.uid;
            member.realname = user.realname;
            member.avatar = user.avartar;
            feeds.ext_member = member;
        }
        if (feeds.create_time <= 0) {
            feeds.create_time = now;
        }
        // modify_time is always reset to now, even for an edit, and listLocalFeeds sorts by it.
        feeds.modify_time = now;
        if (feeds.attachinfo == null) {
            // An empty list replaces null, so later steps can loop over attachinfo without a
            // check.
            feeds.attachinfo = new ArrayList<MediaBean>();
        }
        FeedTaskResult task = new FeedTaskResult(feeds);
        // The task is stored, then queued, then announced, in that order.
        task.insert();
        TaskManager.enqueue(task);
        task.notifyChanged();
        return task.appLocalId;
    }

    /**
     * 重发失败的本地话题。
     */
    public static void resendFeeds(Feeds feeds) {
        if (feeds == null) {
            return;
        }
        // Only a stored FeedTaskResult with this local id is resent; anything else is ignored.
        TaskBase task = TaskManager.find(feeds.appLocalid);
        if (task instanceof FeedTaskResult) {
            ((FeedTaskResult) task).resend();
        }
    }

    /**
     * 圈子里还没发出的本地话题（from 为 4），新的在前；circleId 为 0 时是所有圈子的。
     */
    public static List<Feeds> listLocalFeeds(long circleId) {
        List<Feeds> list = new ArrayList<Feeds>();
        for (FeedTaskResult task : unfinishedTasks()) {
            // A circleId of 0 or less matches every circle.
            if (circleId <= 0 || task.feeds.circle_id == circleId) {
                list.add(task.toFeeds());
            }
        }
        Collections.sort(list, new Comparator<Feeds>() {
            @Override
            public int compare(Feeds a, Feeds b) {
                // Newer first: modify_time 200 sorts before 100. Comparing directly avoids
                // subtracting longs and casting the result to int, which could overflow.
                return a.modify_time == b.modify_time ? 0 : (a.modify_time > b.modify_time ? -1 : 1);
            }
        });
        return list;
    }

    /**
     * 把话题发到后台：tid 大于 0 时修改，否则发表。FeedTaskResult 在附件都上传之后调用。
     */
    public static void sendFeeds(Feeds feeds, final ResponseCallback<Feeds> callback) {
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("circle_id", feeds.circle_id);
        jsReq.addProperty("title", feeds.title == null ? "" : feeds.title);
        jsReq.addProperty("content", feeds.content == null ? "" : feeds.content);
        JsonArray attach = new JsonArray();
        if (feeds.attachinfo != null) {
            for (MediaBean media : feeds.attachinfo) {
                // Items without an uploaded url are skipped, so a media item that still has only a
                // local path is not sent.
                if (media == null || TextUtils.isEmpty(media.url)) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("url", media.url);
                item.addProperty("itype", media.itype);
                item.addProperty("width", media.width);
                item.addProperty("height", media.height);
                attach.add(item);
            }
        }
        jsReq.add("attachinfo", attach);
        // A positive tid selects the edit path and adds tid and guid. Otherwise the local id is
        // sent with the new topic.
        if (feeds.tid > 0) {
            jsReq.addProperty("tid", feeds.tid);
            jsReq.addProperty("guid", feeds.guid == null ? "" : feeds.guid);
            post(URL_TOPIC_EDIT, Feeds.class, jsReq.toString(), callback);
        } else {
            jsReq.addProperty("appLocalid", feeds.appLocalid);
            post(URL_TOPIC_PUBLISH, Feeds.class, jsReq.toString(), callback);
        }
    }

    /**
     * 超过 length 个字时截断并加“…”，不拆开表情等两个 char 的字。
     */
    public static String truncate(String text, int length) {
        if (text == null) {
            return "";
        }
        if (length <= 0) {
            // A length of 0 or less gives only the ellipsis; for example, truncate("abc", 0)
            // returns "…".
            return "…";
        }
        if (text.length() <= length) {
            return text;
        }
        int end = length;
        // Say length is 5 and an emoji fills chars 4 and 5. Char 4 is a high surrogate, so end
        // drops to 4 and the result is the first 4 chars plus "…".
        if (Character.isHighSurrogate(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end) + "…";
    }

    // endregion

    private static List<FeedTaskResult> unfinishedTasks() {
        List<FeedTaskResult> list = new ArrayList<FeedTaskResult>();
        for (TaskBase task : TaskManager.loadTasks(FeedTaskResult.class.getName())) {
            // Loads every stored task of this class and keeps those that have a topic and a status
            // that is set and is neither done nor cancelled.
            if (task instanceof FeedTaskResult && ((FeedTaskResult) task).feeds != null
                    && task.status != null && task.status != TaskBase.STATUS_DONE
                    && task.status != TaskBase.STATUS_CANCELED) {
                list.add((FeedTaskResult) task);
            }
        }
        return list;
    }

    private static String pagerBody(String pager) {
        JsonObject jsReq = new JsonObject();
        if (!TextUtils.isEmpty(pager)) {
            jsReq.addProperty("query_pager", pager);
        }
        return jsReq.toString();
    }

    private static <T> void post(String path, Class<T> cls, String body, final ResponseCallback<T> callback) {
        HttpClient.getInstance().post(path, cls, new ResultCallback<T>() {
            @Override
            public void onResponse(T response, ServerError error) {
                // A null callback drops the result; addBrowseRecord relies on this.
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, body);
    }
}
