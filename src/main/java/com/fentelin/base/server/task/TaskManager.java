/*
 * Static entry point to a single TaskQueue keyed by a session value, plus helpers over the task
 * table in AnalyticsHelper store 2. start builds the queue and then calls refreshNetwork, which,
 * when any network is connected, re-enqueues every stored task that is not done. Tasks enter
 * through enqueue, which skips ids already pending; requeue and scheduleRetry act only on pending
 * ids, and complete releases the id. Each queue call does nothing while no queue exists.
 */
package com.fentelin.base.server.task;

import android.text.TextUtils;

import com.fentelin.base.dao.TaskBeanDao;
import com.fentelin.base.dao.model.TaskBean;
import com.fentelin.base.server.AnalyticsHelper;
import com.fentelin.base.util.SystemUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class TaskManager {
    public static boolean wifiConnected;
    public static boolean networkConnected;
    static final long ONE_WEEK_SECONDS = 7 * 24 * 3600;

    private static volatile TaskQueue taskQueue; // 主任务队列

    /**
     * Random value from 0 to 999 mixed into every id; it stays fixed for the life of the process.
     */
    private static final int idOffset = new Random().nextInt(1000);
    private static long lastId;

    /**
     * Tasks made within the same second take the next lower ids, so no two ids are equal.
     */
    public static synchronized long newId() {
        long time = System.currentTimeMillis();
        // Truncates to the whole second, adds the offset and negates: at 5,250 ms with an offset
        // of 42 the id is -5042.
        long id = -(time - time % 1000 + idOffset);
        if (lastId != 0 && id >= lastId) {
            id = lastId - 1;
        }
        lastId = id;
        return id;
    }

    public static void stop() {
        synchronized (TaskManager.class) {
            if (taskQueue != null)
                taskQueue.stop();
            taskQueue = null;
        }
    }

    /**
     * A non-positive key stops the queue. A new queue is built only when the key differs, and the
     * old one is stopped; calling again with the same key keeps the running workers.
     */
    public static void start(long key) {
        if (key <= 0) {
            stop();
            return;
        }
        synchronized (TaskManager.class) {
            if (key > 0 && (taskQueue == null || taskQueue.key != key)) {
                if (taskQueue != null)
                    taskQueue.stop();
                taskQueue = new TaskQueue(key);
                taskQueue.start();
            }
        }

        // Runs outside the lock, even when the existing queue was kept, so every start re-enqueues
        // unfinished tasks if a network is up; addIfAbsent keeps out duplicates.
        refreshNetwork();
    }

    public static void restoreUnfinished() {
        List<TaskBean> tasks = AnalyticsHelper.getInstance().query("", 2);
        for (TaskBean t : tasks) {
            TaskBase task = TaskBase.fromBean(t);
            // Failed and canceled tasks count as unfinished here and are reset to pending with
            // retrys 0.
            if (task.status != TaskBase.STATUS_DONE) {
                task.status = TaskBase.STATUS_PENDING;
                task.retrys = 0;

                enqueue(task);
            }
        }
    }

    public static List<TaskBase> loadTasks(String taskType) {
        List<TaskBean> recentTasks = AnalyticsHelper.getInstance().query("", 2);
        List<TaskBase> sameTypeTask = new LinkedList<TaskBase>();

        for (TaskBean t : recentTasks) {
            TaskBase task = TaskBase.fromBean(t);
            // An empty or null taskType keeps every task.
            if (!TextUtils.isEmpty(taskType) && !taskType.equals(task.type))
                continue;

            sameTypeTask.add(task);
        }

        return sameTypeTask;
    }

    public static TaskBase find(long id) {
        return TaskBase.fromBean((TaskBean) AnalyticsHelper.getInstance().load(2, Long.valueOf(id)));
    }

    public static void insert(long id) {
        // Stores a fresh pending task; a negative id is kept, and otherwise a new id is generated.
        AnalyticsHelper.getInstance().insert(2, new TaskBase(id).toBean(), true);
    }

    public static void clearExpired() {
        // Cutoff in epoch seconds, the same unit toBean stores; done rows last updated before it
        // are deleted.
        long expireTime = System.currentTimeMillis() / 1000 - ONE_WEEK_SECONDS;
        QueryBuilder<TaskBean> qb = AnalyticsHelper.getInstance().queryBuilder(2);
        qb.where(TaskBeanDao.Properties.Status.eq(TaskBase.STATUS_DONE), TaskBeanDao.Properties.UpdateTime.lt(expireTime));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void refreshNetwork() {
        wifiConnected = SystemUtil.isWifiConnected();
        networkConnected = SystemUtil.isNetworkConnected();
        if (taskQueue != null && (wifiConnected || networkConnected))
            restoreUnfinished();
    }

    public static void requeue(TaskBase task) {
        if (taskQueue != null)
            taskQueue.requeue(task);
    }

    public static void enqueue(TaskBase task) {
        if (taskQueue != null)
            taskQueue.addIfAbsent(task);
    }

    public static void scheduleRetry(TaskBase task) {
        if (taskQueue != null)
            taskQueue.addRetry(task);
    }

    public static void complete(TaskBase task) {
        if (taskQueue != null)
            taskQueue.remove(task);
    }

}
