/*
 * Catches any uncaught exception, hands its stack trace and a short log of recent activity events
 * to CrashActivity in a fresh task, then kills the process. install must run first, since it both
 * registers for lifecycle events, which fill the log, and becomes the default handler. The log is
 * a bounded deque written by lifecycle callbacks and read by whichever thread crashes, so both go
 * through synchronized methods.
 */
package com.brimeto.nativeutility.crash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.util.ArrayDeque;

/**
 * The default uncaught-exception handler: it opens CrashActivity with the crash's stack trace and
 * a short log of the activities the app went through, then ends the crashed process.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler, Application.ActivityLifecycleCallbacks {
    /**
     * The log holds at most this many lines; the 21st event drops the oldest.
     */
    private static final int MAX_LOG_LINES = 20;

    private final Application mApplication;
    private final ArrayDeque<String> mActivityLog = new ArrayDeque<String>();

    private CrashExceptionHandler(Application application) {
        mApplication = application;
    }

    /**
     * The only way to create a handler; it replaces the default handler for every thread that has
     * none of its own.
     */
    public static void install(Application application) {
        CrashExceptionHandler handler = new CrashExceptionHandler(application);
        application.registerActivityLifecycleCallbacks(handler);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The Application context has no task of its own, so NEW_TASK is needed; CLEAR_TASK
        // removes the crashed task's activities.
        Intent intent = new Intent(mApplication, CrashActivity.class);
        intent.putExtra("EXTRA_STACK_TRACE", Log.getStackTraceString(throwable));
        intent.putExtra("EXTRA_ACTIVITY_LOG", activityLog());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mApplication.startActivity(intent);
        // The process ends right after the start request, so a previously set default handler
        // never runs and the crashing thread never returns.
        Process.killProcess(Process.myPid());
    }

    public static void closeApplication(Activity activity) {
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    /** Starts activityClass in a new task, then ends this process. */
    public static void restartApplication(Activity activity, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        closeApplication(activity);
    }

    /**
     * An empty log gives "".
     */
    private synchronized String activityLog() {
        return String.join("\n", mActivityLog);
    }

    private synchronized void log(Activity activity, String event) {
        // addLast is only reached after this check, so the size never passes MAX_LOG_LINES and ==
        // is enough.
        if (mActivityLog.size() == MAX_LOG_LINES) {
            mActivityLog.removeFirst();
        }
        // Lines read like "MainActivity paused".
        mActivityLog.addLast(activity.getClass().getSimpleName() + " " + event);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { log(activity, "created"); }
    /**
     * Started, stopped and save-state events are not logged.
     */
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) { log(activity, "resumed"); }
    @Override public void onActivityPaused(Activity activity) { log(activity, "paused"); }
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) { log(activity, "destroyed"); }
}
