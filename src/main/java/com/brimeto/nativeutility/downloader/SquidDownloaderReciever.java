/*
 * Starts the expansion-file download service when a broadcast arrives. It hands the context and
 * intent to DownloaderClientMarshaller along with SquidDownloaderService. A missing-package error
 * is printed and otherwise ignored.
 */
package com.brimeto.nativeutility.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class SquidDownloaderReciever extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(
					context, intent, SquidDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
