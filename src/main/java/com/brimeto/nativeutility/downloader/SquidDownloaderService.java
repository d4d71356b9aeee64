package com.brimeto.nativeutility.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service, which MainActivity binds to and
 * SquidDownloaderReciever starts. The library's DownloaderService does the work.
 */
public class SquidDownloaderService extends DownloaderService {
}
