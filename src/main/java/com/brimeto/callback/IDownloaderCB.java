/*
 * Callbacks reporting a download's completion status, progress numbers and state changes.
 */
package com.brimeto.callback;

public interface IDownloaderCB {
  void onComplete(int status);
  void onUpdateProgress(long overallTotal, float overallProgress, long timeRemaining, long currentSpeed, long timeSave);
  void onUpdateDownloadState(int newState);
}
