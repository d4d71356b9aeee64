package com.brimeto.nativeutility;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Watches the main thread: it posts an AnrSupervisorCallback there and waits for it. When the main
 * thread has not run it within TIMEOUT_MS, an ANR is logged with the main thread's stack, and the
 * loop waits for the callback before it checks again.
 */
public class AnrSupervisorRunnable implements Runnable {
    static final String LOG_TAG = "AnrSupervisor";
    static final long TIMEOUT_MS = 2000;
    static final long INTERVAL_MS = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStopped;
    /** True while no loop runs, so that AnrSupervisor hands this to its pool again. */
    private boolean mStopCompleted = true;

    @Override
    public void run() {
        synchronized (this) {
            mStopped = false;
            mStopCompleted = false;
        }
        try {
            while (keepRunning()) {
                AnrSupervisorCallback callback = new AnrSupervisorCallback();
                synchronized (callback) {
                    mHandler.post(callback);
                    callback.wait(TIMEOUT_MS);
                    if (!callback.isCalled()) {
                        Thread mainThread = Looper.getMainLooper().getThread();
                        Throwable stack = new Throwable("ANR: main thread blocked for over " + TIMEOUT_MS + " ms");
                        stack.setStackTrace(mainThread.getStackTrace());
                        Log.e(LOG_TAG, "ANR detected", stack);
                        while (!callback.isCalled()) {
                            callback.wait();
                        }
                    }
                }
                Thread.sleep(INTERVAL_MS);
            }
        } catch (InterruptedException e) {
            synchronized (this) {
                mStopCompleted = true;
            }
        }
    }

    /** Marks the loop as ended, in the same step, when a stop was asked for. */
    private synchronized boolean keepRunning() {
        mStopCompleted = mStopped;
        return !mStopped;
    }

    synchronized void stop() {
        mStopped = true;
    }

    synchronized void unstopp() {
        mStopped = false;
    }

    synchronized boolean isStopped() {
        return mStopCompleted;
    }
}
