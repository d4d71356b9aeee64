// Stand-in for the Play expansion-file downloader service. The main expansion file's address comes
// from the licence server, whose stand-in refuses every check, so no file is ever fetched: the
// service reports the state it reaches (network, cellular permission, licence, requests) to its
// Messenger client and as a broadcast, and reports completion once the file is in place.
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public class DownloaderService extends Service {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    static final String ACTION_DOWNLOAD_STATE = "com.google.android.vending.expansion.downloader.DOWNLOAD_STATE";
    static final String EXTRA_STATE = "state";
    private static final String EXTRA_SALT = "salt";
    private static final String EXTRA_PUBLIC_KEY = "publicKey";

    private int mState = IDownloaderClient.STATE_IDLE;
    private int mFlags;
    private Messenger mClient;
    private byte[] mSalt;
    private String mPublicKey;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    mClient = msg.replyTo;
                    report();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    mFlags = msg.arg1;
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    check();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
                    setState(IDownloaderClient.STATE_FAILED_CANCELED);
                    stopSelf();
                    break;
            }
        }
    });

    /** Starts this service itself; the salt and key go to its licence check. */
    public static int startDownloadServiceIfRequired(Context context, String channelId, PendingIntent notificationClient,
            byte[] salt, String publicKey) throws PackageManager.NameNotFoundException {
        return startIfRequired(context, new Intent(context, DownloaderService.class)
                .putExtra(EXTRA_SALT, salt).putExtra(EXTRA_PUBLIC_KEY, publicKey));
    }

    /** Starts the given service intent unless the main expansion file is there already. */
    public static int startIfRequired(Context context, Intent service) throws PackageManager.NameNotFoundException {
        // Here the main file's readability alone decides, and only 0 or 1 come back; the library
        // also consults its stored download records and can return DOWNLOAD_REQUIRED (2).
        if (Helpers.getMainExpansionFile(context).canRead()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(service);
        return LVL_CHECK_REQUIRED;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mSalt = intent.getByteArrayExtra(EXTRA_SALT);
        mPublicKey = intent.getStringExtra(EXTRA_PUBLIC_KEY);
        check();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private void check() {
        if (Helpers.canReadExistingOBBFile(this)) {
            setState(IDownloaderClient.STATE_COMPLETED);
            return;
        }
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            setState(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
            return;
        }
        // Only these two pauses are reached here; the library's roaming, Wi-Fi-disabled and
        // storage pauses are never set.
        if (network.getType() == ConnectivityManager.TYPE_MOBILE
                && (mFlags & IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR) == 0) {
            setState(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
            return;
        }
        setState(IDownloaderClient.STATE_FETCHING_URL);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        APKExpansionPolicy policy = new APKExpansionPolicy(this, new AESObfuscator(mSalt, getPackageName(), deviceId));
        new LicenseChecker(this, policy, mPublicKey).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                // The stand-in policy holds no file address to fetch.
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }

            @Override
            public void dontAllow(int reason) {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }

            @Override
            public void applicationError(int errorCode) {
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }
        });
    }

    private void setState(int state) {
        mState = state;
        report();
    }

    /**
     * Only the state is sent; the library's service also sends progress to its client.
     */
    private void report() {
        if (mClient != null) {
            try {
                mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
            } catch (RemoteException e) {
                mClient = null;
            }
        }
        sendBroadcast(new Intent(ACTION_DOWNLOAD_STATE).setPackage(getPackageName()).putExtra(EXTRA_STATE, mState));
    }
}
