/*
 * Main game activity that forwards each lifecycle and result callback to a set of registered
 * listeners, keeps the window in immersive mode, and acts as the facilitator that sends queued
 * work to the UI thread. Static entry points start the expansion-file downloader and run the
 * license check. Download events reach native code through the INativeUnityCallback set by
 * setCallback, and license results go through the IActivityCB held by SquidUtil. onCreate records
 * the instance returned by Instance(). The download client is registered in onStart and
 * unregistered in onStop, so it receives events only between those calls.
 */
package com.talmevia;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.impl.BroadcastDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.miniclip.GameActivity;
import com.miniclip.framework.ActivityListener;
import com.miniclip.framework.Miniclip;
import com.miniclip.framework.MiniclipFacilitator;
import com.miniclip.framework.ThreadingContext;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class GladiusActivity extends GameActivity implements MiniclipFacilitator
{
    /**
     * Insertion-ordered and free of duplicates: listeners are notified in the order they
     * registered, and adding one that is already present changes nothing.
     */
    private LinkedHashSet<ActivityListener> activityListeners = new LinkedHashSet<ActivityListener>();
    private static final String LOG_TAG = "Unity";

    private Context mContext;
    private static IDownloaderService mRemoteService;
    private static GladiusActivity s_staticActivity;
    static String BASE64_PUBLIC_KEY = "";
    // Placeholder salt; replace with the app's own values
    static byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Receiver of download state, progress and completion. DownloaderClient calls it without a
     * null check, so setCallback must run before download events arrive.
     */
    private static INativeUnityCallback mCallback;

    /**
     * Returns the activity recorded by the latest onCreate, or null before any onCreate has run.
     */
    public static GladiusActivity Instance()
    {
        return s_staticActivity;
    }

    /**
     * Reads the device's ANDROID_ID through the application context of the current Unity activity.
     */
    public static String getAndroidId()
    {
        return Settings.Secure.getString(UnityPlayer.currentActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Makes a dialog follow the activity's system UI flags. The current Unity activity must be a
     * GladiusActivity, because it is cast and first re-applies its own immersive mode. From KitKat
     * on, the dialog's decor view copies the activity's visibility flags. A listener copies them
     * again each time the dialog's own visibility changes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void CopySystemUIVisibility(final Dialog dialog)
    {
        final GladiusActivity gladius = (GladiusActivity) UnityPlayer.currentActivity;
        gladius.SetImmersiveMode();

        // Enable immersive mode on the dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            dialog.getWindow().getDecorView().setSystemUiVisibility(UnityPlayer.currentActivity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
                {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility)
                    {
                        dialog.getWindow().getDecorView().setSystemUiVisibility(UnityPlayer.currentActivity.getWindow().getDecorView().getSystemUiVisibility());
                    }
                }
            );
        }
    }

    /**
     * Sets the immersive flag and then installs the visibility listener, both through helpers
     * inherited from GameActivity. It is called from onCreate, onStart, onStop, onPause, onResume
     * and CopySystemUIVisibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void SetImmersiveMode()
    {
        SetImmersiveModeFlag();
        SetSystemVisibilityChangeListener();
    }

    /**
     * Base setup and immersive mode come first, then this activity becomes the facilitator and the
     * static instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SetImmersiveMode();
        Miniclip.setFacilitator( this );
        s_staticActivity = this;
    }

    @Override
    protected void onStart()
    {
        // Iterates over a copy, so a listener can add or remove listeners during the call without
        // breaking the loop.
        for( ActivityListener l : new ArrayList<ActivityListener>(this.activityListeners) )
            l.onStart();

        super.onStart();
        SetImmersiveMode();
        // Starts receiving download broadcasts; it is paired with the unregister call in onStop.
        mClient.register(this);
    }

    @Override
    protected void onStop()
    {
        // Download broadcasts stop before the listeners and the base class handle the stop.
        mClient.unregister(this);
        for( ActivityListener l : new ArrayList<ActivityListener>(this.activityListeners) )
            l.onStop();

        super.onStop();
        SetImmersiveMode();
    }

    @Override
    public void onPause()
    {
        for( ActivityListener l : new ArrayList<ActivityListener>(this.activityListeners) )
            l.onPause();

        super.onPause();
        SetImmersiveMode();
    }

    @Override
    public void onResume()
    {
        for( ActivityListener l : new ArrayList<ActivityListener>(this.activityListeners) )
            l.onResume();

        super.onResume();
        SetImmersiveMode();
    }

    @Override
    protected void onDestroy()
    {
        for( ActivityListener l : new ArrayList<ActivityListener>(this.activityListeners) )
            l.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void onRestart()
    {
        for( ActivityListener l : new ArrayList<ActivityListener>(this.activityListeners) )
            l.onRestart();

        super.onRestart();
    }

    @Override
    public Activity getActivity()
    {
        return this;
    }

    /**
     * Returns false when the listener is already registered.
     */
    @Override
    public boolean addListener(ActivityListener listener)
    {
        return this.activityListeners.add(listener);
    }

    @Override
    public boolean removeListener(ActivityListener listener)
    {
        return this.activityListeners.remove( listener );
    }

    /**
     * Every threading context, including any not listed, runs the work on the UI thread.
     */
    @Override
    public void queueEvent(ThreadingContext threadingContext, Runnable runnable)
    {
        switch (threadingContext)
        {
            case AndroidUi:
            default:
                this.runOnUiThread(runnable);
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (ActivityListener l : new ArrayList<ActivityListener>(this.activityListeners))
            l.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        for (ActivityListener l : new ArrayList<ActivityListener>(this.activityListeners))
            l.onNewIntent(intent);

        super.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        // Unlike most callbacks here, the base class runs before the listeners.
        super.onWindowFocusChanged(hasFocus);

        for (ActivityListener l : new ArrayList<ActivityListener>(this.activityListeners))
            l.onWindowFocusChanged(hasFocus);
    }
    
    @Override
    public void onLowMemory ()
    {
        for (ActivityListener l : this.activityListeners)
            l.onLowMemory();
        super.onLowMemory();
    }
    
    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        for (ActivityListener l : this.activityListeners)
            l.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        for (ActivityListener l : this.activityListeners)
            l.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runs after the listeners and the base class. SquidUtil forwards the result to the native
        // callback only for its own request code.
        SquidUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores the download callback in a static field shared by every instance's DownloaderClient.
     */
    public static void setCallback( INativeUnityCallback callback )
    {
        mCallback = callback;
    }

    /**
     * Starts the expansion download service when one is needed and returns a starting downloader
     * state. strActivityName is loaded by reflection and becomes the target of the notification's
     * PendingIntent. When the service reports that a download is needed, the method returns
     * STATE_IDLE. When none is needed, or the class or package cannot be found, it returns
     * STATE_COMPLETED.
     */
    public static int startDownloader( String strActivityName )
    {
        Log.d( LOG_TAG, "startDownloader" );
        try
        {
            Context context = SquidApplication.Instance();
            Class<?> clazz = Class.forName(strActivityName);
            Intent notifierIntent = new Intent(context, clazz);
            // CLEAR_TOP makes a tap on the notification return to an existing instance of the
            // activity instead of stacking a new one.
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_UPDATE_CURRENT updates an existing PendingIntent with request code 0 for this
            // intent instead of creating a second one.
            PendingIntent pendingIntent =PendingIntent.getActivity(
                context,
                0,
                notifierIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            String CHANNEL_ID = "downloader-channel";
            // From Android O, notifications need a channel. It is created only when none with this
            // id exists, so repeated calls reuse it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel chan = notificationManager.getNotificationChannel(CHANNEL_ID);
                if (chan == null)
                {
                    chan = new NotificationChannel(CHANNEL_ID, "downloader", NotificationManager.IMPORTANCE_LOW);
                    chan.setLightColor(Color.RED);
                    chan.enableVibration(false);
                    notificationManager.createNotificationChannel(chan);
                }
            }

            // Uses the same salt and public key as the license check in initAndCheckLVL.
            int startResult = DownloaderService.startDownloadServiceIfRequired( context, CHANNEL_ID, pendingIntent, SALT, BASE64_PUBLIC_KEY );

            if (startResult != DownloaderService.NO_DOWNLOAD_REQUIRED)
            {
                Log.d(LOG_TAG, "startDownloader NO_DOWNLOAD_REQUIRED Set to IDLE" );
                return IDownloaderClient.STATE_IDLE;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "startDownloader STATE_COMPLETED" );
        return IDownloaderClient.STATE_COMPLETED;
    }
    
    public static void initAndCheckLVL( boolean lvlCheck )
    {
        Log.d(LOG_TAG, "initAndCheckLVL" );

        if( lvlCheck )
        {
            APKExpansionPolicy aep = new APKExpansionPolicy(SquidApplication.Instance(), new AESObfuscator(SALT, SquidApplication.Instance().getPackageName(), SquidUtil.deviceId()));
            aep.resetPolicy();
            LicenseChecker checker = new LicenseChecker( SquidApplication.Instance(), aep, BASE64_PUBLIC_KEY );

            checker.checkAccess(new LicenseCheckerCallback()
            {

                @Override
                public void allow(int reason)
                {
                    GladiusActivity.processLVLAllow(reason, true);
                }

                @Override
                public void dontAllow(int reason)
                {
                    SquidUtil.getNativeCB().onLVLDisallow(reason);
                }

                @Override
                public void applicationError(int errorCode)
                {
                    SquidUtil.getNativeCB().onLVLError(errorCode);
                }
            });
        }
        else
        {
            GladiusActivity.processLVLAllow( Policy.LICENSED, false);
        }
    }

    /**
     * Reports an allowed license to the native callback, together with the storage permission to
     * request, if there is one.
     */
    static void processLVLAllow( int reason, boolean checkLVL )
    {
        int returnStatus = DownloaderService.NO_DOWNLOAD_REQUIRED;
        boolean bCanWriteObb = SquidUtil.hasStorageWritePermission();
        boolean bCanReadObb = SquidUtil.hasStorageReadPermission();

        String storageWriteNeeded = "";
        String storageReadNeeded = "";

        // Example: with neither write nor read access, storageReadNeeded becomes
        // READ_EXTERNAL_STORAGE. With write denied but read granted, only storageWriteNeeded is
        // set. With write access, both stay empty.
        if( bCanWriteObb == false )
        {
            storageWriteNeeded = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (bCanReadObb == false)
            {
                storageReadNeeded = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
        }
        
        if( returnStatus != DownloaderService.NO_DOWNLOAD_REQUIRED )
        {
            if( bCanWriteObb )
                SquidUtil.getNativeCB().onLVLAllow(reason, returnStatus, "", "" );
            else
                SquidUtil.getNativeCB().onLVLAllow(reason, returnStatus, storageWriteNeeded, "" );
        }
        else
        {
            // Passes READ_EXTERNAL_STORAGE only when both write and read access are missing; in
            // every other case it passes an empty string.
            SquidUtil.getNativeCB().onLVLAllow(reason, returnStatus, storageReadNeeded, "");
        }
    }

    /**
     * Inner client that turns download broadcasts into calls on mCallback, while tracking the
     * current state and whether the download is paused.
     */
    class DownloaderClient extends BroadcastDownloaderClient
    {
        @Override
        public void onDownloadStateChanged(int newState)
        {
            Log.d(LOG_TAG, "Android onDownloadStateChanged NewState " + newState );

            // Calls onUpdateDownloadState only when the state differs from the last one seen, so
            // repeated broadcasts of one state report it once.
            setState(newState);
            boolean paused;
            // Idle, connecting, fetching the URL and downloading count as running. Every paused,
            // failed or unlisted state counts as paused.
            switch (newState)
            {
                case IDownloaderClient.STATE_IDLE:
                case IDownloaderClient.STATE_CONNECTING:
                case IDownloaderClient.STATE_FETCHING_URL:
                    paused = false;
                    break;
                case IDownloaderClient.STATE_DOWNLOADING:
                    paused = false;
                    break;
            case IDownloaderClient.STATE_COMPLETED:
                // Completion returns before setPaused, so the paused flag keeps its previous
                // value.
                mCallback.onComplete( newState );
                return;
                case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                    paused = true;
                    break;

                case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                    paused = true;
                    break;

                case IDownloaderClient.STATE_PAUSED_ROAMING:
                case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                    paused = true;
                    break;
                case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
                    paused = true;
                    break;
                case IDownloaderClient.STATE_FAILED_UNLICENSED:
                case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                case IDownloaderClient.STATE_FAILED_CANCELED:
                default:
                    paused = true;
                    break;
            }

            setPaused(paused);
        }

        @Override
        public void onDownloadProgress(DownloadProgressInfo progress)
        {
            // Whole percent, rounded down: progress 250 of a total of 1000 gives 25.
            long percentage = ( progress.mOverallProgress * 100 ) / progress.mOverallTotal;
            mCallback.onUpdateProgress(percentage, progress.mCurrentSpeed, progress.mTimeRemaining, progress.mOverallProgress, progress.mOverallTotal);
            Log.d( LOG_TAG, "onDownloadProgress " + percentage );
        }
    }

    private int mState;
    private boolean mStatePaused;

    private final DownloaderClient mClient = new DownloaderClient();

    private void setState(int newState)
    {
        if (mState != newState)
        {
            mState = newState;
            mCallback.onUpdateDownloadState( newState );
        }
    }

    /**
     * Records whether the download is paused; the flag is not passed to mCallback.
     */
    private void setPaused(boolean paused)
    {
        if (mStatePaused != paused)
        {
            mStatePaused = paused;
        }
    }
}
