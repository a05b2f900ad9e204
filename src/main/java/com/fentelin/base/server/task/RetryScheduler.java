/*
 * Background thread that moves tasks from a shared retry list into the work queue once their
 * reTryTime has passed. Each cycle it sleeps RETRY_DELAY_MS, then, while holding the retryList
 * lock, removes at most one due task and queues it, so several due tasks drain one per cycle.
 */
package com.fentelin.base.server.task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;

public class RetryScheduler extends Thread {
    private final ArrayList<TaskBase> retryList;
    private final BlockingQueue<TaskBase> queue;
    private volatile boolean stopped = false;

    public RetryScheduler(ArrayList<TaskBase> retryList,
                          BlockingQueue<TaskBase> queue) {
        super();
        this.retryList = retryList;
        this.queue = queue;
    }

    public void quit() {
        stopped = true;
        this.interrupt();
    }

    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            TaskBase task = null;
            try {
                Thread.sleep(TaskBase.RETRY_DELAY_MS);

                Long now = System.currentTimeMillis();
                synchronized (retryList) {
                    for (Iterator<TaskBase> i = retryList.iterator(); i.hasNext(); ) {
                        task = i.next();
                        if (task.reTryTime <= now) {
                            i.remove();
                            break;
                        }
                    }
                }

                // When nothing was due, task still holds the last entry visited, so the due check
                // is repeated here to keep that entry from being queued.
                if (task != null && task.reTryTime <= now)
                    queue.put(task);
            } catch (InterruptedException e) {
                // An interrupt without quit only cuts the sleep short, and the loop goes on.
                if (stopped)
                    return;
            }
        }
    }
}
