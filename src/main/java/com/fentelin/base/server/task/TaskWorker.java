/*
 * Background thread that takes tasks from a shared blocking queue in priority order and runs each
 * one that is not already done, until quit sets the stop flag and interrupts it.
 */
package com.fentelin.base.server.task;

import java.util.concurrent.BlockingQueue;

public class TaskWorker extends Thread {
    private final BlockingQueue<TaskBase> queue;
    private volatile boolean stopped = false;

    public TaskWorker(BlockingQueue<TaskBase> queue) {
        super();
        this.queue = queue;
    }

    public void quit() {
        stopped = true;
        this.interrupt();
    }

    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (!stopped) {
            TaskBase task;

            try {
                task = queue.take();
            } catch (InterruptedException e) {
                // An interrupt without quit just goes back to waiting on take.
                if (stopped)
                    return;
                else
                    continue;
            }

            try {
                if (!task.isDone())
                    task.execute();
            } catch (Exception e) {
                // keep the worker alive on task errors
            }
        }
    }
}
