// Stand-in for the Play expansion-file downloader library: a client that hears the download
// service's states as broadcasts while it is registered.
package com.google.android.vending.expansion.downloader.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

public abstract class BroadcastDownloaderClient {
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only state broadcasts are heard here; the library's client also delivers progress to
            // onDownloadProgress.
            onDownloadStateChanged(intent.getIntExtra(DownloaderService.EXTRA_STATE, 0));
        }
    };

    public void register(Context context) {
        context.registerReceiver(mReceiver, new IntentFilter(DownloaderService.ACTION_DOWNLOAD_STATE), Context.RECEIVER_NOT_EXPORTED);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(mReceiver);
    }

    public abstract void onDownloadStateChanged(int newState);

    public abstract void onDownloadProgress(DownloadProgressInfo progress);
}
