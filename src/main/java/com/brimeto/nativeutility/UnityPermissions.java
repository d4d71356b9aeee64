/*
 * Wraps runtime permission checks and requests against UnityPlayer.currentActivity and opens the
 * app's system settings page; results come back to that activity through its own callbacks.
 */
package com.brimeto.nativeutility;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

public class UnityPermissions {


    static String   s_deviceID = "";
    static int      sVersionCode = 0;
    static String   sPackageName = "";

    public static final String SHARED_PREF_BOOT = "shared_pref_data";
    public static boolean DEBUG = false;

    static boolean s_allowLVL = false;

    static int REQUEST_PERMISSION_CODE = 23200;

    static int REQUEST_SYSTEM_PERMISSION = 23201;


    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the current activity.
     */
    public static int CheckPermission(String permission)
    {
        return ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, permission);
    }

    /**
     * Answers arrive in the activity's onRequestPermissionsResult with requestCode; the
     * one-argument overload uses 23200.
     */
    public static void RequestPermissions(String[] permissions, int requestCode){
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                permissions, requestCode);
    }

    public static void RequestPermissions(String[] permissions){
        RequestPermissions(permissions, REQUEST_PERMISSION_CODE);
    }

    /**
     * Opens the details screen for this package, where the user can change permissions by hand;
     * returning from it triggers onActivityResult with 23201.
     */
    public static void RequestSystemPermissions(){
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettingsIntent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
        UnityPlayer.currentActivity.startActivityForResult(appSettingsIntent, REQUEST_SYSTEM_PERMISSION);
    }

    public static boolean allowLVL(){ return s_allowLVL;}

    public static void setAllowLVL(){
        s_allowLVL = true;
    }
}
