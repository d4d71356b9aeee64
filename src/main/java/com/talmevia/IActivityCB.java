/*
 * Callbacks through which Java reports license outcomes, permission results and location results
 * to the native caller.
 */
package com.talmevia;

public interface IActivityCB
{
    void onLVLAllow(int reason, int returnStatus, String storageNeeded, String fileURL );
    void onLVLDisallow( int reason );
    void onLVLError( int errorID );
    void onPermissionResult( Object result );
    void onLocationResult( boolean bits, double latitude, double longitude );
}
