/*
 * Pairs a priority queue drained by worker threads with a retry list that a RetryScheduler feeds
 * back into it, and tracks in pendingIds which task ids are live. An id enters pendingIds only
 * through addIfAbsent and leaves it through remove; requeue and addRetry ignore tasks whose id is
 * absent, so a finished task is not brought back.
 */
package com.fentelin.base.server.task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

public class TaskQueue {
    private static final int THREAD_COUNT = 2;
    public long key;

    /**
     * Guarded by its own monitor; retryList is shared with the scheduler, which locks it in the
     * same way.
     */
    private final Set<Long> pendingIds = new HashSet<Long>();
    private final ArrayList<TaskBase> retryList = new ArrayList<TaskBase>();
    private final PriorityBlockingQueue<TaskBase> queue = new PriorityBlockingQueue<>();
    private TaskWorker workers[];
    private RetryScheduler scheduler;

    public TaskQueue(int threadCount) {
        workers = new TaskWorker[threadCount];
    }

    public TaskQueue(long sessionId) {
        this(THREAD_COUNT);
        this.key = sessionId;
    }

    public void start() {
        // Stops any threads already running first, so calling start twice leaves one scheduler and
        // one set of workers.
        stop();
        this.scheduler = new RetryScheduler(retryList, queue);
        this.scheduler.start();

        for (int i = 0; i < workers.length; i++) {
            workers[i] = new TaskWorker(queue);
            workers[i].start();
        }
    }

    public void stop() {
        if (scheduler != null)
            scheduler.quit();

        for (int i = 0; i < workers.length; i++)
            if (workers[i] != null)
                workers[i].quit();
    }

    TaskBase addIfAbsent(TaskBase task) {
        boolean enqueued;
        synchronized (pendingIds) {
            enqueued = pendingIds.add(task.id);
        }
        // A duplicate id leaves the queue unchanged, but the same object is still returned.
        if (enqueued)
            queue.add(task);

        return task;
    }

    void requeue(TaskBase task) {
        synchronized (pendingIds) {
            if (!pendingIds.contains(task.id))
                return;
        }
        queue.add(task);
    }

    void addRetry(TaskBase task) {
        synchronized (pendingIds) {
            if (!pendingIds.contains(task.id))
                return;
        }

        synchronized (retryList) {
            retryList.add(task);
        }
    }

    void remove(TaskBase task) {
        // retryList is searched only for a canceled task, and entries there are matched by id
        // rather than by identity.
        if (task.status.intValue() == TaskBase.STATUS_CANCELED) {
            synchronized (retryList) {
                for (Iterator<TaskBase> i = retryList.iterator(); i.hasNext(); ) {
                    TaskBase t = i.next();
                    if (t.id == null ? task.id == null : t.id.equals(task.id)) {
                        i.remove();
                        break;
                    }
                }
            }
        }

        synchronized (pendingIds) {
            pendingIds.remove(task.id);
        }
    }
}
