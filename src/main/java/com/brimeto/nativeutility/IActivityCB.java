/*
 * Listener that MainActivity reports to: downloader state, completion and progress, the
 * licence-check outcome and permission results. It also declares string lookups by key, with or
 * without a default.
 */
package com.brimeto.nativeutility;

public interface IActivityCB {

    void onDownloaderUpdateState(int newState);
    void onDownloaderComplete(int totalSize);

    void onDownloadUpdateProgress(long progress, float avgSpeed_ms, long timeLeft_ms, long overallProgress_int, long overallTotal_int);

    void onLVLAllow(int policyReason, int applicationError, String downloadPermission, String mainPath );
    void onLVLDisallow( int policyReason);
    void onLVLError(int errorCode);

    String onGetString(String strRefKey, String Default);

    String onGetString(String strRefKey);

    void onPermissionResult(Object result);
}
