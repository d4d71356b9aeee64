/*
 * Tests GladiusActivity and the static helpers around it under Robolectric, one behaviour per
 * test. The behaviours are immersive mode, lifecycle forwarding to listeners, work queued from
 * another thread, the licence step of initNative, the expansion-file downloader, permissions,
 * device facts, the clipboard and toasts. Callbacks are captured by a Recorder: as() gives an
 * object of the named interface, and calls lists each call as name[args]. Tests that use the
 * static helpers build a GladiusActivity first. The @After step deletes the expansion file the
 * downloader test creates.
 */
package com.talmevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.brimeto.nativeutility.Recorder;
import com.brimeto.nativeutility.UnityToastTest;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.miniclip.framework.ActivityListener;
import com.miniclip.framework.ThreadingContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GladiusActivityTest {
    /**
     * Checked as a mask, so other bits on the decor view, such as layout flags, do not affect the
     * comparisons.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty recorder.
     */
    private final Recorder cb = new Recorder();

    /**
     * Without this the file would stay readable, and a later downloader check would report that no
     * download is needed.
     */
    @After
    public void removeExpansionFile() throws Exception {
        Helpers.getMainExpansionFile(app).delete();
    }

    /**
     * Work posted to the paused main looper, broadcasts included, runs only when this drains it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepsImmersiveModeAndForwardsLifecycleToListenersUntilRemoved() throws Exception {
        ActivityController<GladiusActivity> controller = Robolectric.buildActivity(GladiusActivity.class).setup();
        GladiusActivity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        // Clearing the flags and dispatching the change acts as the system leaving immersive mode;
        // the activity must set the flags again in response.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        Recorder listener = new Recorder();
        ActivityListener l = listener.as(ActivityListener.class);
        assertTrue(activity.addListener(l));
        // The second add of the same listener returns false, and the list below shows it still
        // gets one call per event.
        assertFalse(activity.addListener(l));
        // restart() brings onRestart then onStart, which is why both appear between onStop and
        // onResume.
        controller.pause().stop().restart().resume();
        activity.onNewIntent(new Intent());
        activity.onActivityResult(1, 2, null);
        activity.onWindowFocusChanged(true);
        activity.onLowMemory();
        activity.onSaveInstanceState(new Bundle());
        activity.onRequestPermissionsResult(5, new String[0], new int[0]);
        controller.pause().stop().destroy();
        // setup() ran before the listener was added, so the list starts at the first pause.
        assertEquals(Arrays.asList("onPause[]", "onStop[]", "onRestart[]", "onStart[]", "onResume[]",
                "onNewIntent[Intent {  }]", "onActivityResult[1, 2, null]", "onWindowFocusChanged[true]",
                "onLowMemory[]", "onSaveInstanceState[Bundle[{}]]", "onRequestPermissionsResult[5, [], []]",
                "onPause[]", "onStop[]", "onDestroy[]"), listener.calls);

        controller = Robolectric.buildActivity(GladiusActivity.class).setup();
        controller.get().addListener(l);
        assertTrue(controller.get().removeListener(l));
        // calls still holds the first activity's events, so it is emptied before checking that
        // removal stops all further calls.
        listener.calls.clear();
        controller.pause().stop().destroy();
        assertEquals(0, listener.calls.size());
    }

    @Test
    public void queueEventRunsOnTheUiThreadAndDialogsCopyTheImmersiveFlags() throws Exception {
        GladiusActivity activity = Robolectric.buildActivity(GladiusActivity.class).setup().get();
        List<Thread> ranOn = new ArrayList<>();
        // queueEvent is called from a worker thread, and the runnable is posted rather than run at
        // once: nothing is recorded until idle() drains the main looper.
        Thread worker = new Thread(() -> activity.queueEvent(ThreadingContext.AndroidUi, () -> ranOn.add(Thread.currentThread())));
        worker.start();
        worker.join();
        assertEquals(0, ranOn.size());
        idle();
        // It ran on the looper's own thread, not on the worker.
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), ranOn);

        Dialog dialog = new Dialog(activity);
        dialog.show();
        GladiusActivity.CopySystemUIVisibility(dialog);
        // The whole visibility value is compared, not only the immersive bits.
        assertEquals(activity.getWindow().getDecorView().getSystemUiVisibility(),
                dialog.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void initNativeRunsTheLicenceCheckOnlyWhenAsked() {
        Robolectric.buildActivity(GladiusActivity.class).setup();
        // Asking for the check gives onLVLDisallow with 561; without it, onLVLAllow comes at once
        // with 256.
        SquidUtil.initNative(cb.as(IActivityCB.class), true);
        SquidUtil.initNative(cb.as(IActivityCB.class), false);
        // Once an external storage folder exists, the third onLVLAllow argument is empty; before
        // that it named READ_EXTERNAL_STORAGE.
        ShadowEnvironment.addExternalDir("sdcard");
        SquidUtil.initNative(cb.as(IActivityCB.class), false);
        assertEquals(Arrays.asList("onLVLDisallow[561]",
                "onLVLAllow[256, 0, android.permission.READ_EXTERNAL_STORAGE, ]",
                "onLVLAllow[256, 0, , ]"), cb.calls);
    }

    @Test
    public void startDownloaderReportsBroadcastStatesWhileStarted() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network gets the service past its network and cellular checks to the
        // licence step.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<GladiusActivity> activity = Robolectric.buildActivity(GladiusActivity.class).setup();
        // Downloader states reach cb through this static callback.
        GladiusActivity.setCallback(cb.as(INativeUnityCallback.class));

        // No expansion file exists yet, so 1 comes back and the service is only started; the test
        // then builds and drives it from that intent.
        assertEquals(1, GladiusActivity.startDownloader(GladiusActivity.class.getName()));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloaderService.class.getName(), started.getComponent().getClassName());
        ServiceController<DownloaderService> service = Robolectric.buildService(DownloaderService.class, started).create();
        // The first command reports 2 (fetching URL) and then 15, because the licence check
        // refuses.
        service.startCommand(0, 1);
        idle();
        // With the file created, the next command finds it readable and reports 5, which shows as
        // both onUpdateDownloadState[5] and onComplete[5].
        assertTrue(Helpers.getMainExpansionFile(app).createNewFile());
        service.startCommand(0, 2);
        idle();
        // The command after pause and stop adds nothing to the expected list, so states reach cb
        // only while the activity is started.
        activity.pause().stop();
        service.startCommand(0, 3);
        idle();
        assertEquals(Arrays.asList("onUpdateDownloadState[2]", "onUpdateDownloadState[15]",
                "onUpdateDownloadState[5]", "onComplete[5]"), cb.calls);

        assertEquals(5, GladiusActivity.startDownloader(GladiusActivity.class.getName()));
        // With the file present, 5 comes back even for an activity class that does not exist.
        assertEquals(5, GladiusActivity.startDownloader("com.talmevia.NoSuchActivity"));
    }

    @Test
    public void permissionsAreCheckedRequestedAndReported() {
        GladiusActivity activity = Robolectric.buildActivity(GladiusActivity.class).setup().get();
        // Registers cb, which receives the permission results; initNative's own onLVLAllow is the
        // first recorded call.
        SquidUtil.initNative(cb.as(IActivityCB.class), false);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        assertEquals(PackageManager.PERMISSION_DENIED, SquidUtil.CheckPermission(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, SquidUtil.CheckPermission(Manifest.permission.CAMERA));

        SquidUtil.RequestPermissions(asked);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Requests use code 23200, and a result with that code is passed to cb.
        assertEquals(23200, request.requestCode);
        assertArrayEquals(asked, request.requestedPermissions);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Both are denied: CAMERA, whose rationale should be shown, stays -1, while RECORD_AUDIO
        // becomes -2, so a denial without a rationale gets its own value.
        activity.onRequestPermissionsResult(23200, asked, new int[] {-1, -1});
        activity.onRequestPermissionsResult(23200, new String[0], new int[0]);
        // The empty result is dropped, as Android sends when a request is interrupted: the two
        // calls are onLVLAllow and the first result.
        assertEquals(2, cb.calls.size());
        assertArrayEquals(new int[] {-1, -2}, ((PermissionResult) cb.lastArgs[0]).granted);

        SquidUtil.RequestSystemPermissions();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The app's details screen opens for result with the next code, 23201, on a package: URI.
        assertEquals(23201, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.brimeto.nativeutility"), settings.intent.getData());
    }

    @Test
    public void deviceFactsAndWifiSettings() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        Robolectric.buildActivity(GladiusActivity.class).setup();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SquidUtil.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SquidUtil.md5(""));
        // getUID is the MD5 of the Android ID set above, in upper-case hex, while md5 itself gives
        // lower case; an empty input still gives a hash.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", SquidUtil.getUID());
        assertEquals("abc", SquidUtil.deviceId());
        assertEquals("abc", GladiusActivity.getAndroidId());
        assertEquals("com.brimeto.nativeutility", SquidUtil.getPackageName());
        assertEquals(1, SquidUtil.getVersionCode());

        assertFalse(SquidUtil.hasStorageReadPermission() || SquidUtil.hasStorageWritePermission());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(SquidUtil.hasStorageReadPermission());
        ShadowEnvironment.addExternalDir("sdcard");
        // Write turns true once external storage exists, although only the read permission was
        // granted.
        assertTrue(SquidUtil.hasStorageWritePermission());

        SquidUtil.requestWifi();
        Intent wifi = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
        // The activity is started from the application context, not an activity, so it needs
        // NEW_TASK.
        assertTrue((wifi.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void clipboardGivesBackWhatWasSet() {
        assertSame(app, SquidApplication.Instance());
        // An empty clipboard gives "" rather than null.
        assertEquals("", Clipboard.getText());
        assertTrue(Clipboard.setText("copied"));
        assertEquals("copied", Clipboard.getText());
    }

    @Test
    public void toastsShowThroughTheApplication() {
        // shown checks text, length and flag; normal takes no flag and is expected with false.
        com.talmevia.Toast.normal("plain", Toast.LENGTH_SHORT);
        UnityToastTest.shown("plain", Toast.LENGTH_SHORT, false);
        com.talmevia.Toast.info("info", Toast.LENGTH_LONG, true);
        UnityToastTest.shown("info", Toast.LENGTH_LONG, true);
        com.talmevia.Toast.success("done", Toast.LENGTH_SHORT, true);
        UnityToastTest.shown("done", Toast.LENGTH_SHORT, true);
        com.talmevia.Toast.error("failed", Toast.LENGTH_LONG, false);
        UnityToastTest.shown("failed", Toast.LENGTH_LONG, false);
    }
}
