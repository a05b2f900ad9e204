/*
 * Base unit of background work holding an id, type, status, retry data and string content, stored
 * as a TaskBean in AnalyticsHelper store 2. Workers call execute, which marks the task running;
 * updateStatus records the outcome and releases its id from the queue. handleFailure schedules
 * auth failures for a retry and fails every other error. fromBean rebuilds the concrete class from
 * the class name stored in type.
 */
package com.fentelin.base.server.task;

import com.google.gson.Gson;
import com.fentelin.base.dao.model.TaskBean;
import com.fentelin.base.server.AnalyticsHelper;
import com.fentelin.base.server.ServerError;

public class TaskBase implements Comparable<Object> {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_CANCELED = 4;
    public static final int STATUS_DONE = 5;

    public static final int MAX_RETRY_COUNT = 2;
    /**
     * Also the RetryScheduler poll interval; handleFailure multiplies it by retrys to get the
     * delay.
     */
    public static final int RETRY_DELAY_MS = 10 * 1000;
    protected static Gson GSON = new Gson();

    public enum TaskPriority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE;
    }

    public Long id;
    public String type;
    public volatile Integer status;
    public Integer retrys;
    public Integer updateTime;
    public Long reTryTime;
    public String message;

    public String content;

    @Override
    public int compareTo(Object other) {
        return comparePriority((TaskBase) other);
    }

    public TaskBase() {
    }

    /**
     * A negative customId is kept; zero or a positive value is replaced by an id from
     * TaskManager.newId. Either way the task starts pending with no retries.
     */
    public TaskBase(long customId) {
        if (customId < 0) {//支持特殊任务ID：复用已有ID的情况
            this.id = customId;
            this.status = TaskBase.STATUS_PENDING;
            retrys = 0;
        } else {//一般任务自动指定ID
            this.id = TaskManager.newId();
            this.status = TaskBase.STATUS_PENDING;
            retrys = 0;
        }
    }

    // 从Bean直接构建Task
    public TaskBase(TaskBean task) {
        id = task.getId();
        type = task.getType();
        status = task.getStatus();
        message = task.getMessage();
        // Rebuilt tasks start at retrys 1, so handleFailure allows only one more auth retry;
        // restoreUnfinished resets this to 0.
        retrys = 1;
        reTryTime = 0L;
        setContent(task.getContent());
    }

    public void updateFrom(TaskBean task) {
        id = task.getId();
        type = task.getType();
        status = task.getStatus();
        message = task.getMessage();
        updateTime = task.getUpdateTime();
        retrys = 1;
        reTryTime = 0L;
        setContent(task.getContent());
    }

    // 转换成Bean保存
    public TaskBean toBean() {
        // updateTime is stamped with the current time in epoch seconds, not taken from the field;
        // clearExpired compares against this stamp.
        return new TaskBean(id, type, status, (int) (System.currentTimeMillis() / 1000), getContent(),
                message);
    }

    public TaskPriority getPriority() {
        return TaskPriority.NORMAL;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void execute() {
        status = STATUS_RUNNING;
        AnalyticsHelper.getInstance().update(2, toBean(), false);
    }

    public void updateStatus(int status, String msg) {
        this.status = status;
        this.message = msg;

        TaskManager.complete(this);

        if (status == STATUS_CANCELED)
            AnalyticsHelper.getInstance().insert(2, toBean(), false);
        else
            AnalyticsHelper.getInstance().update(2, toBean(), false);
        // Each completion marked done purges done rows older than a week.
        if (status == STATUS_DONE)
            TaskManager.clearExpired();
    }

    public boolean isDone() {
        return status == STATUS_FAILED || status == STATUS_DONE || status == STATUS_CANCELED;
    }

    // 保存任务状态
    public void save() {
        AnalyticsHelper.getInstance().update(2, toBean(), false);
    }

    public void submit() {
        TaskManager.requeue(this);
    }

    // 任务失败重新
    public void handleFailure(ServerError error) {
        if (isDone())
            return;

        // Only auth failures are retried: from retrys 0, the first failure gives retrys 1 and a
        // retry 10 s later, the second gives retrys 2 and 20 s, and the third fails the task.
        if (error.isAuthFailure() && retrys < MAX_RETRY_COUNT) {
            this.retrys += 1;
            this.reTryTime = System.currentTimeMillis() + retrys * RETRY_DELAY_MS;
            if (status != TaskBase.STATUS_CANCELED)
                TaskManager.scheduleRetry(this);
        } else if (status != TaskBase.STATUS_CANCELED) {
            updateStatus(TaskBase.STATUS_FAILED, error.getMessage());
        }
    }

    /**
     * Higher priority sorts first because the ordinal difference is reversed; equal priorities
     * sort by ascending id, and since newId hands out ever lower negative ids, later tasks run
     * first.
     */
    public int comparePriority(TaskBase other) {
        TaskPriority thisPrio = getPriority();
        TaskPriority otherPrio = other.getPriority();

        if (thisPrio == otherPrio)
            return Long.compare(this.id, other.id);
        else
            return otherPrio.ordinal() - thisPrio.ordinal();
    }

    @Override
    public String toString() {
        return "TaskBase [id=" + id + ", type=" + type + ", status=" + status + ", retrys=" + retrys + ", updateTime=" + updateTime
                + ", reTryTime=" + reTryTime + ", message=" + message + ", content=" + content
                + "]";
    }

    /**
     * Builds the class named by type through its no-argument constructor; if that class is missing
     * or cannot be built, a plain TaskBase is returned instead.
     */
    public static TaskBase fromBean(TaskBean task) {
        if (task == null)
            return null;
        TaskBase t = null;
        try {
            t = (TaskBase) Class.forName(task.getType()).newInstance();
            t.updateFrom(task);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (t == null)
            return new TaskBase(task);
        else
            return t;
    }
}
