/*
 * Runs the keep-alive service's work against a local HTTP server that counts pings, checking that
 * it stops after the fourth failure, on timeout and on stopKeepAlive. QueuedWork captures what
 * startKeepAlive enqueues, and the test passes that intent straight to onHandleWork, either inline
 * or on a thread of its own. Each test must call serve, since stopServer stops the server without
 * a null check.
 */
package com.brimeto.nativeutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MaintainConnectionServiceTest.QueuedWork.class)
public class MaintainConnectionServiceTest {
    /** Robolectric's JobScheduler, keeping the work last queued, which it otherwise drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so the test can read the latest enqueue; each startKeepAlive overwrites both
         * fields.
         */
        static JobInfo job;
        static Intent work;

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            QueuedWork.job = job;
            work = item.getIntent();
            // Still enqueues through Robolectric so its scheduler keeps its normal record.
            return super.enqueue(job, item);
        }
    }

    /**
     * Server handler threads increment this while the test thread reads it.
     */
    private final AtomicInteger pings = new AtomicInteger();
    private HttpServer server;
    private MaintainConnectionService service;

    /** A local server that answers 200 to the first okPings pings and 500 after. */
    private String serve(int okPings) throws Exception {
        // Port 0 lets the system pick a free port, read back below for the URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // With okPings 2, pings 1 and 2 get 200 and every later one 500; -1 sends no body.
            exchange.sendResponseHeaders(pings.incrementAndGet() <= okPings ? 200 : 500, -1);
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/ping";
    }

    /** Queues the keep-alive as the game does and gives the work that was queued. */
    private static Intent startKeepAlive(String url, int timeoutSeconds) {
        MaintainConnectionService.startKeepAlive(url, 0, timeoutSeconds);
        assertEquals(MaintainConnectionService.class.getName(), QueuedWork.job.getService().getClassName());
        assertEquals(MaintainConnectionService.JOB_SERVICE_ID, QueuedWork.job.getId());
        return QueuedWork.work;
    }

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        service = Robolectric.buildService(MaintainConnectionService.class).create().get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void pingsUntilTheFourthFailureWithAToastEach() throws Exception {
        // serve(2) with a 60 s timeout: 2 successes then 4 failures make 6 pings and 6 toasts, the
        // last a failure toast with its leading space.
        service.onHandleWork(startKeepAlive(serve(2), 60));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, pings.get());
        assertEquals(6, ShadowToast.shownToastCount());
        assertEquals(" Ping FAILED", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(" Ping Successful"));

        int port;
        // The socket is closed at once, so connections to its port fail without reaching the
        // counted server.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        service.onHandleWork(startKeepAlive("http://localhost:" + port + "/", 60));
        shadowOf(Looper.getMainLooper()).idle();
        // Four more failure toasts, 6 + 4 = 10, and the server counts no ping.
        assertEquals(10, ShadowToast.shownToastCount());
    }

    /** Runs the work on its own thread, as JobIntentService does, until it has pinged three times. */
    private Thread runUntilThreePings(Intent work) throws InterruptedException {
        Thread loop = new Thread(() -> service.onHandleWork(work));
        loop.start();
        // Counts from the current total, since the server keeps counting across calls.
        for (int before = pings.get(); pings.get() < before + 3; ) {
            Thread.sleep(10);
        }
        return loop;
    }

    @Test
    public void pingsUntilStoppedOrTimedOut() throws Exception {
        String url = serve(Integer.MAX_VALUE);
        Thread loop = runUntilThreePings(startKeepAlive(url, 1));
        // Moves Robolectric's clock 2 s, past the 1 s timeout, so the loop ends without a real
        // wait.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Bounded wait; a thread still alive after 5 s fails the test.
        loop.join(5000);
        assertFalse(loop.isAlive());

        loop = runUntilThreePings(startKeepAlive(url, 60));
        // Stops a loop whose 60 s timeout is still far off.
        MaintainConnectionService.stopKeepAlive();
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertFalse(MaintainConnectionService.isRunning());
    }
}
