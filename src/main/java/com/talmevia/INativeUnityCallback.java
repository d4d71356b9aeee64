/*
 * Receives expansion-file download events: completion, each state change, and progress with speed
 * and remaining time.
 */
package com.talmevia;

public interface INativeUnityCallback
{
    void onComplete( int newState );
    void onUpdateDownloadState( int newState );
    void onUpdateProgress( long percentage, float currentSpeed, long timeRemaining, long overallProgress, long overallTotal );
}
