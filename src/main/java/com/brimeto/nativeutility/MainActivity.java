/*
 * Unity player activity that also acts as the client of the expansion-file downloader service.
 * onCreate stores the static instance, hands the launch intent to the handler and creates the
 * downloader client stub. onStart and onStop connect and disconnect that stub, and
 * onServiceConnected builds the remote-service proxy. Static entry points start, pause, resume or
 * abort a download through that proxy. State changes, progress and permission results go to the
 * IActivityCB registered with setCallback. setCallback and initChecks dereference the static
 * instance, so they need onCreate to have run first.
 */
package com.brimeto.nativeutility;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.brimeto.nativeutility.downloader.SquidDownloaderService;
import com.brimeto.nativeutility.handler.BriroLioActivityHandler;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity implements IDownloaderClient {
  private static final String LOG_TAG = ":NativeActivity";

  /**
   * Created in onCreate and null before then, which is why onStart and onStop check it.
   */
  private IStub mDownloaderClientStub;
  /**
   * Set only in onServiceConnected; the static pause, continue and abort methods do nothing while
   * it is null.
   */
  private IDownloaderService mRemoteService;
  private boolean mDownloaderPaused = false;
  /**
   * Last state passed to the callback; it starts at 0, so a first state other than 0 is always
   * reported.
   */
  private int mDownloaderState = 0;

    private static MainActivity s_activity;
    public static MainActivity Instance() {
      return s_activity;
    }

    IActivityCB mActivityCB = null;
    protected long bootTime = 0;
    BriroLioActivityHandler BriroLioHandler;

    /**
     * Built in the constructor, so the handler holds this activity before any lifecycle method
     * runs.
     */
    public MainActivity() {
        BriroLioHandler = new BriroLioActivityHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        s_activity = this;
        bootTime = SystemClock.elapsedRealtime();

        Intent intent = getIntent();
        BriroLioHandler.onCreate(intent, savedInstanceState);

        // The stub is bound to SquidDownloaderService; the service's messages come back as
        // onDownloadStateChanged and onDownloadProgress calls on this activity.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SquidDownloaderService.class);
    }

    @Override public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Giving the service this client's messenger is what lets it send state and progress
        // updates back.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override protected void onStart() {
        if (null != mDownloaderClientStub) {
            // Connecting in onStart and disconnecting in onStop ties the service binding to the
            // time the activity is visible.
            mDownloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override protected void onDestroy() {
        // The Unity player's views are removed and the player is quit before the base class tears
        // the activity down.
        if (mUnityPlayer != null) {
            mUnityPlayer.removeAllViews();
            mUnityPlayer.quit();
        }
        super.onDestroy();
    }
    @Override protected void onRestart() {
        super.onRestart();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override public void onLowMemory() {
        super.onLowMemory();
    }
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BriroLioHandler.onNewIntent(intent);
    }

    public static void setCallback(IActivityCB cb)
    {
        // Throws if called before onCreate, because s_activity is assigned only there.
        s_activity.mActivityCB = cb;
    }

    private void setState(int newState) {
        // A repeated state produces no callback; only actual changes are forwarded.
        if (mDownloaderState != newState) {
            mDownloaderState = newState;
            if( null != mActivityCB)
                mActivityCB.onDownloaderUpdateState(mDownloaderState);
        }
    }

    /**
     * Runs no licence query: it always reports "allowed" and passes along any storage permission
     * that still has to be requested.
     */
    static public void initChecks() {

      boolean hasWritePermission = UnityUtil.hasStorageWritePermission();
      String permissions = "";

      // The read permission is requested only when neither read nor write is held; holding write
      // alone leaves the string empty.
      if (!UnityUtil.hasStorageReadPermission() && !hasWritePermission) {
        permissions = android.Manifest.permission.READ_EXTERNAL_STORAGE;
      }

      if (null != s_activity.mActivityCB) {
        // 256: licensed
        s_activity.mActivityCB.onLVLAllow(256, 0, permissions, "");
      }
    }

    private void setPaused(boolean paused) {
        if (mDownloaderPaused != paused) {
            mDownloaderPaused = paused;
        }
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Every state outside the first group, including the cellular-permission states, counts as
        // paused.
        boolean paused = true;
        switch (newState) {
            case STATE_IDLE:
            case STATE_FETCHING_URL:
            case STATE_CONNECTING:
            case STATE_DOWNLOADING:
            case STATE_COMPLETED:
                paused = false;
                break;

            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                // With LTE allowed, cellular downloading is enabled and the download resumed;
                // otherwise the download stays paused in that state.
                if ( UnitySettings.USE_LTE ) {
                    mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                    mRemoteService.requestContinueDownload();
                }
                break;
        }

        setState(newState);
        setPaused(paused);

        if (newState == STATE_COMPLETED && null != mActivityCB) {
            // Completion reports 0 as the total size.
            mActivityCB.onDownloaderComplete( 0 );
        }
    }

    /**
     * Returns STATE_IDLE when the service reports a download is needed. Returns STATE_COMPLETED
     * when none is needed or the package lookup throws.
     */
    public static int startDownload() {

        try {
            Intent launchIntent = Instance().getIntent();
            // The notification intent copies the launch intent's action and categories so that
            // tapping the notification reopens this activity, with CLEAR_TOP avoiding a second
            // copy on top.
            Intent intentToLaunchThisActivityFromNotification = new Intent(s_activity, MainActivity.class);
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }

            // Build PendingIntent used to open this activity from
            // Notification
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE is added only on API 23 and later, where it exists.
                pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    s_activity,
                    0,
                    intentToLaunchThisActivityFromNotification,
                    pendingFlags);

            // Request to start the download
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                    s_activity,
                    pendingIntent,
                    SquidDownloaderService.class);
            // Any result other than NO_DOWNLOAD_REQUIRED means the service was started, so the
            // caller gets STATE_IDLE and waits for state callbacks.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                return STATE_IDLE;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // After this, the code falls through and reports STATE_COMPLETED.
            Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }

        // Already done
        return STATE_COMPLETED;
    }


    /**
     * Each of these three calls does nothing until the service has connected.
     */
    public static void pauseDownload() {
        if( s_activity != null && s_activity.mRemoteService != null)
            s_activity.mRemoteService.requestPauseDownload();
    }

    public static void continueDownload() {
        if( s_activity != null && s_activity.mRemoteService != null)
            s_activity.mRemoteService.requestContinueDownload();
    }

    public static void abortDownload(){
        if( s_activity != null && s_activity.mRemoteService != null)
            s_activity.mRemoteService.requestAbortDownload();
    }

    @Override public void onDownloadProgress(DownloadProgressInfo progress) {
        if( mActivityCB != null) {
            // Multiplying before dividing keeps integer precision: 25000 of 100000 bytes gives
            // 2500000 / 100000 = 25. The percentage is passed in the progress slot.
            long percents = (progress.mOverallProgress * 100) / progress.mOverallTotal;
            mActivityCB.onDownloadUpdateProgress( percents, progress.mCurrentSpeed, progress.mTimeRemaining, progress.mOverallProgress, progress.mOverallTotal );
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for this app's own request code that have at least one entry are forwarded.
        if (requestCode == UnityPermissions.REQUEST_PERMISSION_CODE && grantResults.length > 0)
        {
            PermissionResult result = new PermissionResult();
            result.permissions = permissions;
            result.granted = grantResults;

            // The callback can tell three outcomes apart: granted (0), denied (-1), and -2.
            for (int i = 0; i < result.permissions.length; i++) {
                if (result.granted[i] == PackageManager.PERMISSION_DENIED &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, result.permissions[i])) {
                    result.granted[i] = -2; // denied without showing a rationale
                }
            }
            if( mActivityCB != null)
                mActivityCB.onPermissionResult( result );
        }
    }
}
