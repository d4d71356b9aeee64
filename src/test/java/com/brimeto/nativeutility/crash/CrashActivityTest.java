/*
 * Runs a native crash from MainActivity through to the crash screen under Robolectric. The caught
 * crash goes to the default uncaught handler, which must kill the process and start CrashActivity
 * with the stack trace and activity log as extras. That same intent then builds a fresh crash
 * screen for each button: report, close and restart.
 */
package com.brimeto.nativeutility.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.brimeto.nativeutility.MainActivity;
import com.brimeto.nativeutility.R;
import com.brimeto.nativeutility.UnityUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CrashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * changeLanguage is a static call, so the German set below is undone here to keep it from
     * reaching later tests.
     */
    @After
    public void resetLanguage() {
        UnityUtil.changeLanguage("English");
    }

    /**
     * setup() runs the whole create-start-resume cycle, so each button is tried on a screen that
     * has not yet finished.
     */
    private CrashActivity crashScreen(Intent intent) {
        return Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
    }

    @Test
    public void crashOpensTheCrashScreenWhoseButtonsReportExitAndRestart() {
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityUtil.nativeCrash(50);
        // The crash is raised while the main looper runs, so advancing its clock by the same 50 ms
        // makes idleFor throw it here.
        RuntimeException crash = assertThrows(RuntimeException.class,
                () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)));
        // The looper hands the exception to the caller, not to the thread's handler, so the test
        // passes it to the installed default handler as a real crash would.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), opened.getComponent().getClassName());
        String stackTrace = opened.getStringExtra("EXTRA_STACK_TRACE");
        String activityLog = opened.getStringExtra("EXTRA_ACTIVITY_LOG");
        assertTrue(stackTrace.contains("FORCE_THROW_EXCEPTION_TEST"));
        // One line per lifecycle event seen before the crash, joined by newlines with none at the
        // end.
        assertEquals("MainActivity created\nMainActivity resumed", activityLog);

        UnityUtil.changeLanguage("German");
        CrashActivity screen = crashScreen(opened);
        // The title stays in English while the header and close label follow the switch to German.
        assertEquals("Native Utility", screen.getTitle().toString());
        assertEquals("Etwas ist schiefgelaufen", ((TextView) screen.findViewById(R.id.report_header)).getText().toString());
        assertEquals("Beenden", ((TextView) screen.findViewById(R.id.close)).getText().toString());

        screen.findViewById(R.id.report).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("App zum Abschließen wählen", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        String mail = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The mail text holds the activity log under its own header and ends with the stack trace
        // after a blank line.
        assertTrue(mail.contains("ActivityLog ---------------\n" + activityLog + "\n"));
        assertTrue(mail.endsWith(" Log---------------\n\n" + stackTrace));
        assertTrue(screen.isFinishing());

        // Clears the kill recorded by the crash handler, so the next check proves the close button
        // kills the process itself.
        ShadowProcess.clearKilledProcesses();
        screen = crashScreen(opened);
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));

        screen = crashScreen(opened);
        screen.findViewById(R.id.restart).performClick();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must equal exactly these two, so the relaunch replaces the old task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(screen.isFinishing());
    }
}
