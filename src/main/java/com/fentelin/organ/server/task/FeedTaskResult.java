/*
 * Persistent task that sends one topic (new or edited), surviving restarts through the task table:
 * execute uploads local attachments one at a time, then posts the topic and records the result.
 * Its state lives in TaskBase status/message, mirrored into taskStatus/taskMessage and into feeds
 * by sync(), which every state change calls before saving. Cancellation is detected by rereading
 * the stored row, so another screen can stop a run between steps. Every change posts a FeedHolder
 * carrying a separate snapshot, so screens never share the object the worker thread mutates.
 */
package com.fentelin.organ.server.task;

import com.fentelin.base.dao.model.TaskBean;
import com.fentelin.base.server.AnalyticsHelper;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.task.TaskBase;
import com.fentelin.base.server.task.TaskManager;
import com.fentelin.organ.model.FeedHolder;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.MediaBean;
import com.fentelin.organ.server.bean.feed.QNPicInfo;
import com.qiniu.android.http.ResponseInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * 一条等待发出（发表或修改）的话题，存在任务表里，重启后还在。content 是 Feeds 的 JSON，
 * appLocalId 就是任务 id（feeds.appLocalid）。每次状态变化都在 EventBus 上发 FeedHolder。
 */
public class FeedTaskResult extends TaskBase {
    /**
     * Replaced by the server's copy after a successful post; null only when stored content was
     * missing or null.
     */
    public Feeds feeds;
    /**
     * Equals the task id, and is copied into feeds.appLocalid so list entries can be matched back
     * to this task.
     */
    public long appLocalId;
    // 与 status、message 保持一致
    public int taskStatus;
    public String taskMessage;

    /**
     * Used when rebuilding from a TaskBean, as notifyChanged does via updateFrom.
     */
    public FeedTaskResult() {
    }

    public FeedTaskResult(Feeds feeds) {
        super(0);
        this.type = FeedTaskResult.class.getName();
        this.message = "";
        this.feeds = feeds;
        // Copies the id after super(0) runs, so appLocalId and feeds.appLocalid both hold whatever
        // id the base constructor set.
        this.appLocalId = id;
        feeds.appLocalid = id;
        feeds.from = 4;
        // Brings taskStatus and taskMessage in line with the base fields before anything reads
        // them.
        sync();
    }

    @Override
    public void setContent(String content) {
        this.content = content;
        // A null content clears feeds, which makes execute fail the task with "内容丢失".
        this.feeds = content == null ? null : GSON.fromJson(content, Feeds.class);
    }

    @Override
    public String getContent() {
        // Serializes the live feeds, so uploaded attachment urls and the server's topic are what
        // get saved; the raw content is used only when feeds is null.
        return feeds == null ? content : GSON.toJson(feeds);
    }

    @Override
    public void updateFrom(TaskBean task) {
        super.updateFrom(task);
        // A reloaded row gets its ids and from value reapplied, because the stored JSON may not
        // carry them.
        appLocalId = id;
        if (feeds != null) {
            feeds.appLocalid = id;
            feeds.from = 4;
        }
        sync();
    }

    /**
     * 附件里只有本地路径的先上传到七牛，再把话题发到后台；成功后 feeds 换成后台的话题（保留 appLocalid）。
     */
    @Override
    public void execute() {
        // Checks the stored row first, so a task canceled while waiting never starts.
        if (stopIfCanceled()) {
            return;
        }
        if (feeds == null) {
            updateStatus(STATUS_FAILED, "内容丢失");
            return;
        }
        // Marks the task running, then saves and notifies, so the list shows progress before the
        // slow uploads begin.
        status = STATUS_RUNNING;
        sync();
        save();
        notifyChanged();

        if (feeds.attachinfo != null) {
            for (MediaBean media : feeds.attachinfo) {
                // Only attachments that are still local are uploaded; already uploaded ones are
                // skipped, so a rerun after failure does not upload them again.
                if (media == null || !media.isLocal()) {
                    continue;
                }
                // Blocking upload, so execute must run off the main thread; a failure stops the
                // whole task and leaves the remaining attachments local.
                ResponseInfo info = CircleApi.uploadFileSync(media.localPath);
                if (info == null || !info.isOK() || info.response == null) {
                    handleFailure(new ServerError(info == null ? -1 : info.statusCode,
                            info == null || info.error == null ? "上传失败" : info.error));
                    return;
                }
                QNPicInfo pic = GSON.fromJson(info.response.toString(), QNPicInfo.class);
                // The returned key becomes the attachment url, so the topic refers to the uploaded
                // file.
                media.url = pic.key;
                if (stopIfCanceled()) {
                    return;
                }
                // Saving after each upload keeps the keys gathered so far if the process dies
                // midway.
                save();
            }
        }

        // A positive tid means the topic already exists on the server, so this send is an edit
        // rather than a new post.
        final boolean edit = feeds.tid > 0;
        CircleApi.sendFeeds(feeds, new ResponseCallback<Feeds>() {
            @Override
            public void onResponse(Feeds result, ServerError error) {
                if (error != null || result == null) {
                    handleFailure(error != null ? error : new ServerError(-2, "发表失败"));
                    return;
                }
                // Keeps the local id on the server result, so the list can swap the pending entry
                // for the posted one.
                result.appLocalid = appLocalId;
                feeds = result;
                if (stopIfCanceled()) {
                    // 发送途中被取消：新发表的话题后台已经有了，删掉
                    if (!edit) {
                        // Only new posts are deleted; a canceled edit has already been applied on
                        // the server and is left as it is.
                        CircleApi.deleteFeeds(result.circle_id, result.guid, result.tid, null);
                    }
                    return;
                }
                updateStatus(STATUS_DONE, "");
            }
        });
    }

    /**
     * 与 TaskBase 不同，取消时也是保存（insertOrReplace），任务表里已有这一行。
     */
    @Override
    public void updateStatus(int status, String msg) {
        // Sets the state, syncs the mirrors, completes the task in the manager, then saves;
        // clearing expired tasks is done only on success.
        this.status = status;
        this.message = msg;
        sync();
        TaskManager.complete(this);
        AnalyticsHelper.getInstance().save(2, toBean(), false);
        if (status == STATUS_DONE) {
            TaskManager.clearExpired();
        }
        notifyChanged();
    }

    /**
     * 认证失败时稍后重试（状态不变），其余失败记为 FAILED。
     */
    @Override
    public void handleFailure(ServerError error) {
        if (stopIfCanceled()) {
            return;
        }
        // Remembers the status before the base handler runs, so a change can be detected
        // afterwards.
        int before = status == null ? 0 : status;
        super.handleFailure(error);
        // An unchanged status means the base handler chose to retry later; the error text is still
        // stored and shown while the task waits.
        if (status != null && status == before) {
            message = error.getMessage();
            sync();
            save();
            notifyChanged();
        }
    }

    /**
     * 重新排队（失败后重发）。
     */
    public void resend() {
        // Resets the retry count and message, so a failed task starts again from a clean state and
        // a fresh retry budget.
        status = STATUS_PENDING;
        retrys = 0;
        message = "";
        sync();
        save();
        TaskManager.enqueue(this);
        notifyChanged();
    }

    public void insert() {
        // Inserts the task's row into the store; later saves and updateStatus write to that row.
        AnalyticsHelper.getInstance().insert(2, toBean(), false);
    }

    /**
     * 当前状态的话题副本（from 4），给列表用。
     */
    public Feeds toFeeds() {
        // A JSON round trip gives a deep copy, so later changes to feeds do not show up in the
        // returned object.
        Feeds copy = GSON.fromJson(GSON.toJson(feeds), Feeds.class);
        copy.appLocalid = appLocalId;
        copy.from = 4;
        copy.taskStatus = taskStatus;
        copy.taskMessage = taskMessage;
        return copy;
    }

    /**
     * 发一个副本，后台线程改 feeds 时不影响页面拿到的对象。
     */
    public void notifyChanged() {
        FeedTaskResult snapshot = new FeedTaskResult();
        // Builds the snapshot from the saved form, so it reparses the content and gets its own
        // Feeds instance.
        snapshot.updateFrom(toBean());
        // The retry count is copied separately after updateFrom.
        snapshot.retrys = retrys;
        EventBus.getDefault().post(new FeedHolder(snapshot));
    }

    /**
     * 别处（列表、详情页）取消了这个任务时，不再往下做，也不覆盖保存的状态。
     */
    private boolean stopIfCanceled() {
        // Reads the stored row, not the in-memory status, because other screens cancel by writing
        // that row.
        if (storedStatus() != STATUS_CANCELED) {
            return false;
        }
        // Keeps the canceled state in memory and finishes the task without saving, so the stored
        // cancel is not overwritten.
        status = STATUS_CANCELED;
        sync();
        TaskManager.complete(this);
        return true;
    }

    private int storedStatus() {
        TaskBean bean = (TaskBean) AnalyticsHelper.getInstance().load(2, id);
        // A missing row or a null status counts as 0.
        return bean == null || bean.getStatus() == null ? 0 : bean.getStatus();
    }

    private void sync() {
        // A null status is mirrored as 0; feeds is updated too, so copies taken from it carry the
        // current state.
        taskStatus = status == null ? 0 : status;
        taskMessage = message;
        if (feeds != null) {
            feeds.taskStatus = taskStatus;
            feeds.taskMessage = taskMessage;
        }
    }
}
