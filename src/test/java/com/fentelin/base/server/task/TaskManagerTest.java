/*
 * Runs TaskManager's worker queue against a fresh backend process for each test: tasks are stored,
 * then enqueued or restored, and find is polled until the expected status shows. FlakyTask scripts
 * its outcome through a static run counter that setUp resets. The manager is started in setUp and
 * stopped in tearDown, so no queue outlives a test.
 */
package com.fentelin.base.server.task;

import com.fentelin.base.TestBackend;
import com.fentelin.base.dao.model.TaskBean;
import com.fentelin.base.server.AnalyticsHelper;
import com.fentelin.base.server.ServerError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    /**
     * A task whose first runs fail with the code given in its content, then succeeds.
     */
    public static class FlakyTask extends TaskBase {
        /**
         * Shared by every FlakyTask instance, so a test that counts runs resets it before
         * enqueueing.
         */
        public static volatile int runs;

        public FlakyTask() {
        }

        public FlakyTask(String failures) {
            super(0);
            type = FlakyTask.class.getName();
            content = failures;
        }

        @Override
        public void execute() {
            super.execute();
            runs++;
            // content holds one comma-separated failure code per run: with "501", run 1 fails with
            // 501 and run 2 finishes, while empty content finishes on run 1.
            String[] codes = content.isEmpty() ? new String[0] : content.split(",");
            if (runs <= codes.length) {
                handleFailure(new ServerError(Integer.parseInt(codes[runs - 1]), "失败"));
            } else {
                updateStatus(STATUS_DONE, "ok");
            }
        }
    }

    @Before
    public void setUp() {
        TestBackend.newProcess();
        // A count left by the previous test would make a first run look like a later one.
        FlakyTask.runs = 0;
        TaskManager.start(42);
    }

    @After
    public void tearDown() {
        TaskManager.stop();
    }

    /**
     * Each task is written to the store before it is enqueued or restored, so later lookups by id
     * can find it.
     */
    private static void store(TaskBase task) {
        AnalyticsHelper.getInstance().insert(2, task.toBean(), false);
    }

    private static void waitForStatus(final long id, final int status) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TaskBase t = TaskManager.find(id);
                return t != null && t.status == status;
            }
        });
    }

    @Test
    public void enqueuedTaskRunsOnTheWorkersAndIsStored() {
        FlakyTask task = new FlakyTask("");
        // Created right after the first task, it must still finish and be found under its own id.
        FlakyTask sameSecond = new FlakyTask("");
        store(task);
        store(sameSecond);
        TaskManager.enqueue(task);
        TaskManager.enqueue(sameSecond);
        waitForStatus(task.id, TaskBase.STATUS_DONE);
        waitForStatus(sameSecond.id, TaskBase.STATUS_DONE);
        TaskBase stored = TaskManager.find(task.id);
        assertEquals(FlakyTask.class, stored.getClass());
        assertEquals("ok", stored.message);
    }

    /**
     * Set on the worker thread and read on the test thread.
     */
    private static volatile Thread worker;

    @Test
    public void aNewKeyStopsTheOldWorkersThoughTheirTaskSwallowsTheInterrupt() throws Exception {
        worker = null;
        TaskManager.enqueue(new TaskBase(0) {
            @Override
            public void execute() {
                worker = Thread.currentThread();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // the interrupt of quit() is swallowed here
                }
            }
        });
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return worker != null;
            }
        });
        // A second start must end the old worker thread itself, not just its task, within the 10
        // second join.
        TaskManager.start(43);
        worker.join(10000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void authFailureIsRetriedAndOtherFailuresFail() {
        FlakyTask retried = new FlakyTask("501");
        store(retried);
        TaskManager.enqueue(retried);
        waitForStatus(retried.id, TaskBase.STATUS_DONE);
        // 501 brings a second, successful run, while 404 below ends its task as failed after one
        // run.
        assertEquals(2, FlakyTask.runs);

        FlakyTask.runs = 0;
        FlakyTask failed = new FlakyTask("404");
        store(failed);
        TaskManager.enqueue(failed);
        waitForStatus(failed.id, TaskBase.STATUS_FAILED);
        assertEquals(1, FlakyTask.runs);
    }

    @Test
    public void restoreUnfinishedRequeuesStoredTasks() {
        FlakyTask task = new FlakyTask("");
        task.status = TaskBase.STATUS_FAILED;
        store(task);
        // A stored task marked failed still counts as unfinished, and it runs to done.
        TaskManager.restoreUnfinished();
        waitForStatus(task.id, TaskBase.STATUS_DONE);
    }

    @Test
    public void clearExpiredDeletesDoneTasksOlderThanAWeek() {
        int now = (int) (System.currentTimeMillis() / 1000);
        // 8 * 24 * 3600 = 691200 seconds, which is over a week; times are whole seconds since the
        // epoch.
        int eightDaysAgo = now - 8 * 24 * 3600;
        AnalyticsHelper db = AnalyticsHelper.getInstance();
        db.insert(2, new TaskBean(-1L, null, TaskBase.STATUS_DONE, eightDaysAgo, "", ""), false);
        db.insert(2, new TaskBean(-2L, null, TaskBase.STATUS_DONE, now, "", ""), false);
        db.insert(2, new TaskBean(-3L, null, TaskBase.STATUS_PENDING, eightDaysAgo, "", ""), false);
        TaskManager.clearExpired();
        // Only the row that is both done and old is removed; the recent done row and the old
        // pending row stay.
        assertNull(db.load(2, -1L));
        assertNotNull(db.load(2, -2L));
        assertNotNull(db.load(2, -3L));
    }
}
