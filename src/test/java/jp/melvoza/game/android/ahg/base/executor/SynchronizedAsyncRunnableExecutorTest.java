/*
 * Adds a task that never signals completion and checks that the executor gives up at its time
 * limit and calls onFailure instead of waiting forever.
 */
package jp.melvoza.game.android.ahg.base.executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynchronizedAsyncRunnableExecutorTest {

    /** Waits out the executor's 30 s limit. */
    @Test
    public void taskThatNeverCountsDownFailsAtTheWaitLimit() throws InterruptedException {
        SynchronizedAsyncRunnableExecutor executor = new SynchronizedAsyncRunnableExecutor();
        // An empty task returns without counting down, so runTasks can end only through its time
        // limit.
        executor.addRunnable(() -> { });
        final String[] result = {null};
        executor.runTasks(new SynchronizedAsyncRunnableExecutor.FinishedCallback() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onFailure() {
                result[0] = "failure";
            }
        });
        // Polls up to 400 times at 100 ms, about 40 s, past the 30 s limit; idling the main looper
        // lets the callback posted there run.
        for (int i = 0; i < 400 && result[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("failure", result[0]);
    }
}
