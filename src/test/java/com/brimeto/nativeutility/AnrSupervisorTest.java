/*
 * Checks under Robolectric that the supervisor stays quiet while the main thread keeps answering,
 * logs one ANR with the main thread's stack when it is blocked, stays quiet after stop and reports
 * again after a second start. The test body runs on the main looper's thread, as the stack
 * assertion shows, so sleeping here blocks it and idling here runs the supervisor's posted
 * callbacks.
 */
package com.brimeto.nativeutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnrSupervisorTest {
    /**
     * 2000 + 500 + 500 = 3000 ms, longer than one timeout plus one pause, so a block this long
     * always crosses the timeout.
     */
    private static final long BLOCK_MS = AnrSupervisorRunnable.TIMEOUT_MS + AnrSupervisorRunnable.INTERVAL_MS + 500;

    /**
     * Only error-level lines on the supervisor's tag count as ANRs.
     */
    private static List<ShadowLog.LogItem> anrs() {
        return ShadowLog.getLogsForTag(AnrSupervisorRunnable.LOG_TAG).stream()
                .filter(item -> item.type == Log.ERROR).collect(Collectors.toList());
    }

    /** The main thread runs what is posted to it for the given time. */
    private static void runMainThread(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Robolectric's main looper runs posted work only when idled, so this loop is what
            // answers the supervisor.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void blockedMainThreadIsLoggedWithItsStackWhileTheSupervisorRuns() throws Exception {
        AnrSupervisor supervisor = new AnrSupervisor();
        supervisor.start();
        runMainThread(BLOCK_MS);
        assertEquals(0, anrs().size());

        Thread.sleep(BLOCK_MS);
        assertEquals(1, anrs().size());
        assertTrue(Arrays.stream(anrs().get(0).throwable.getStackTrace()).anyMatch(
                frame -> frame.getMethodName().equals("blockedMainThreadIsLoggedWithItsStackWhileTheSupervisorRuns")));

        // Lets the pending callback run so the supervisor's loop leaves its wait and can see the
        // stop.
        runMainThread(AnrSupervisorRunnable.INTERVAL_MS + 500);
        supervisor.stop();
        runMainThread(AnrSupervisorRunnable.INTERVAL_MS + 500);
        Thread.sleep(BLOCK_MS);
        assertEquals(1, anrs().size());

        supervisor.start();
        Thread.sleep(BLOCK_MS);
        assertEquals(2, anrs().size());
        supervisor.stop();
        runMainThread(AnrSupervisorRunnable.INTERVAL_MS + 500);
    }
}
