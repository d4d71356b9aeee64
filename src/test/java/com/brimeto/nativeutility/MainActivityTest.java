/*
 * Drives MainActivity through its static entry points under Robolectric and checks what reaches
 * the game through a Recorder standing in for IActivityCB, comparing its calls as "name[args]"
 * strings. Deep-link parsing, storage checks, the expansion-file download, its broadcast receiver
 * and permission requests each get one test. Static state outlives a test, so USE_LTE and the
 * expansion file are reset after each one.
 */
package com.brimeto.nativeutility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.brimeto.nativeutility.downloader.SquidDownloaderReciever;
import com.brimeto.nativeutility.downloader.SquidDownloaderService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.talmevia.SquidApplication;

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

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fresh per test; its calls list is compared whole, so any extra callback fails an assertion.
     */
    private final Recorder cb = new Recorder();

    @After
    public void reset() throws Exception {
        // USE_LTE is static and one test sets it.
        UnitySettings.USE_LTE = false;
        // Robolectric keeps one external storage folder for all tests.
        Helpers.getMainExpansionFile(app).delete();
    }

    /**
     * The callback is set after setup, so callbacks made while the activity is created are not
     * recorded.
     */
    private ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity.setCallback(cb.as(IActivityCB.class));
        return controller;
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startKeepsDeepLinkParamsUntilANewIntentOrReset() {
        // Params come from the link: host, path and each query key, where the first "id" wins (7,
        // not 8), "%20" decodes to a space and a key without a value gives "". The running
        // Application is also expected to be SquidApplication.Instance().
        ActivityController<MainActivity> controller = start(link("game://shop/item?id=7&id=8&msg=a%20b&flag"));
        assertSame(app, SquidApplication.Instance());
        assertEquals("shop", UnityStorage.getLaunchParam("launchHost"));
        assertEquals("/item", UnityStorage.getLaunchParam("launchPath"));
        assertEquals("7", UnityStorage.getLaunchParam("id"));
        assertEquals("a b", UnityStorage.getLaunchParam("msg"));
        assertEquals("", UnityStorage.getLaunchParam("flag", "absent"));

        // A new intent replaces all params: id is gone, escaped "&", "=" and "%" decode back, and
        // the bad escape "%zz" gives "".
        controller.newIntent(link("game://inbox?q=a%26b%3Dc%25&bad=%zz"));
        assertEquals("inbox", UnityStorage.getLaunchParam("launchHost"));
        assertEquals("absent", UnityStorage.getLaunchParam("id", "absent"));
        assertEquals("a&b=c%", UnityStorage.getLaunchParam("q"));
        assertEquals("", UnityStorage.getLaunchParam("bad", "absent"));

        // An intent without data clears every param.
        controller.newIntent(new Intent());
        assertEquals("absent", UnityStorage.getLaunchParam("launchHost", "absent"));

        controller.newIntent(link("game://shop"));
        // resetLaunchParams clears what the last intent set.
        UnityStorage.resetLaunchParams();
        assertEquals("absent", UnityStorage.getLaunchParam("launchHost", "absent"));
    }

    @Test
    public void initChecksAsksForReadOnlyWhenNeitherStorageAccessIsThere() throws Exception {
        start(new Intent());
        // Three runs: no permission and no external dir, read permission granted, then permission
        // denied with an external dir present; only the first names READ_EXTERNAL_STORAGE in its
        // callback.
        MainActivity.initChecks();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity.initChecks();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity.initChecks();
        assertEquals(Arrays.asList(
                "onLVLAllow[256, 0, android.permission.READ_EXTERNAL_STORAGE, ]",
                "onLVLAllow[256, 0, , ]",
                "onLVLAllow[256, 0, , ]"), cb.calls);
    }

    @Test
    public void downloadReportsServiceStatesAndTakesRequests() throws Exception {
        // External storage and a connected mobile network are set up before the service is
        // created.
        ShadowEnvironment.addExternalDir("sdcard");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ServiceController<SquidDownloaderService> service = Robolectric.buildService(SquidDownloaderService.class).create();
        // bindService gets the real service's binder, so the service's state reports reach the
        // activity.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SquidDownloaderService.class),
                service.get().onBind(null));
        ActivityController<MainActivity> activity = start(new Intent());
        // Runs work posted during setup before started services are cleared.
        idle();
        // Clears starts made during setup, so the next started service is the one startDownload
        // asked for.
        shadowOf(app).clearStartedServices();

        // 1 while the expansion file is missing; 5 once it exists, as the end of the test shows.
        assertEquals(1, MainActivity.startDownload());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SquidDownloaderService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
        idle();
        // A cellular-permission pause is only answered with USE_LTE.
        UnitySettings.USE_LTE = true;
        MainActivity.pauseDownload();
        idle();
        MainActivity.continueDownload();
        idle();
        MainActivity.pauseDownload();
        idle();
        // The file is created before continuing, and the recorded list then holds
        // onDownloaderComplete.
        assertTrue(Helpers.getMainExpansionFile(app).createNewFile());
        MainActivity.continueDownload();
        idle();
        MainActivity.abortDownload();
        idle();
        // 250 of 1000 bytes gives 25 as the first recorded value, followed by speed 1.5, time 60
        // and the two byte counts.
        activity.get().onDownloadProgress(new DownloadProgressInfo(1000, 250, 60, 1.5f));

        // The full order of callbacks from the first state report to the progress line; states are
        // compared as plain numbers.
        assertEquals(Arrays.asList("onDownloaderUpdateState[9]",
                "onDownloaderUpdateState[7]", "onDownloaderUpdateState[9]", "onDownloaderUpdateState[2]",
                "onDownloaderUpdateState[15]", "onDownloaderUpdateState[7]", "onDownloaderUpdateState[5]",
                "onDownloaderComplete[0]", "onDownloaderUpdateState[18]",
                "onDownloadUpdateProgress[25, 1.5, 60, 250, 1000]"), cb.calls);
        assertEquals(5, MainActivity.startDownload());
        // No service is started once the file exists.
        assertEquals(null, shadowOf(app).getNextStartedService());
        // Before setCallback, a completed download reaches no callback.
        Robolectric.buildActivity(MainActivity.class).create().get().onDownloadStateChanged(MainActivity.STATE_COMPLETED);
    }

    @Test
    public void receiverStartsTheServiceOnlyWhileTheFileIsMissing() throws Exception {
        // The receiver starts the service while the expansion file is missing; the second receive,
        // after the file is created, starts nothing.
        ShadowEnvironment.addExternalDir("sdcard");
        new SquidDownloaderReciever().onReceive(app, new Intent());
        assertEquals(SquidDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(Helpers.getMainExpansionFile(app).createNewFile());
        new SquidDownloaderReciever().onReceive(app, new Intent());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void permissionsAreCheckedRequestedAndReported() {
        MainActivity activity = start(new Intent()).get();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS};
        assertEquals(PackageManager.PERMISSION_DENIED, UnityPermissions.CheckPermission(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, UnityPermissions.CheckPermission(Manifest.permission.CAMERA));

        // All asked permissions go out in one request with code 23200.
        UnityPermissions.RequestPermissions(asked);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(23200, request.requestCode);
        assertArrayEquals(asked, request.requestedPermissions);

        // RECORD_AUDIO denied with a rationale stays -1; READ_CONTACTS denied without one is
        // reported as -2.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // Only this call reaches the callback: the empty result and the foreign request code are
        // dropped, as the single recorded call confirms.
        activity.onRequestPermissionsResult(23200, asked, new int[] {0, -1, -1});
        activity.onRequestPermissionsResult(23200, new String[0], new int[0]);
        activity.onRequestPermissionsResult(1, asked, new int[] {-1, -1, -1});
        assertEquals(1, cb.calls.size());
        // lastArgs gives the PermissionResult object itself, which the "name[args]" string cannot.
        PermissionResult result = (PermissionResult) cb.lastArgs[0];
        assertEquals(3, result.getLength());
        assertEquals(Manifest.permission.READ_CONTACTS, result.getPermission(2));
        assertArrayEquals(new int[] {0, -1, -2}, result.granted);

        // Expected to open this app's details page in Settings with code 23201.
        UnityPermissions.RequestSystemPermissions();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(23201, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.intent.getData());

        // LVL stays off until setAllowLVL is called.
        assertFalse(UnityPermissions.allowLVL());
        UnityPermissions.setAllowLVL();
        assertTrue(UnityPermissions.allowLVL());
    }
}
