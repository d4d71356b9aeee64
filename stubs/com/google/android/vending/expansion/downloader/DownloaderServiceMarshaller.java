// Stand-in for the Play expansion-file downloader library: a client's requests, sent to the
// service's Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_ABORT_DOWNLOAD = 1;
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 4;
    /**
     * The library also defines MSG_REQUEST_DOWNLOAD_STATE as 5; this stub has no request for it.
     */
    public static final int MSG_REQUEST_CLIENT_UPDATE = 6;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(int what, int arg, Messenger replyTo) {
                Message msg = Message.obtain(null, what, arg, 0);
                msg.replyTo = replyTo;
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override public void requestAbortDownload() { send(MSG_REQUEST_ABORT_DOWNLOAD, 0, null); }
            @Override public void requestPauseDownload() { send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null); }
            @Override public void requestContinueDownload() { send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null); }
            @Override public void setDownloadFlags(int flags) { send(MSG_SET_DOWNLOAD_FLAGS, flags, null); }
            @Override public void onClientUpdated(Messenger client) { send(MSG_REQUEST_CLIENT_UPDATE, 0, client); }
        };
    }
}
