/*
 * Static helpers shared by the activity and native code. They hold the IActivityCB, cache the
 * package name, version code and a hashed device id, check and request runtime permissions, and
 * hash strings with MD5. initNative stores the callback before starting the license check, because
 * license results and permission results are delivered through it. Permission requests made with
 * REQUEST_PERMISSION_CODE come back through GladiusActivity.onRequestPermissionsResult into this
 * class, which marks permanent denials and forwards the result to the callback.
 */
package com.talmevia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.google.android.vending.expansion.downloader.Helpers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SquidUtil
{
    public static boolean DEBUG = false;

    static String sPackageName = null;
    static String s_deviceID = null;
    static int sVersionCode = 0;
    static IActivityCB s_activityCB = null;
    static boolean s_allowLVL = false;

    /**
     * Request code for permission results that are forwarded to the callback;
     * onRequestPermissionsResult ignores other codes.
     */
    static int REQUEST_PERMISSION_CODE = 23200;
    /**
     * Request code used when the app's system settings page is opened with startActivityForResult.
     */
    static int REQUEST_SYSTEM_PERMISSION = 23201;

    static LocationManager    s_locationManager = null;

    public static void initNative( IActivityCB callback, boolean lvlCheck  )
    {
        s_activityCB = callback;
        GladiusActivity.initAndCheckLVL( lvlCheck );
    }

    public static IActivityCB getNativeCB()
    {
        return s_activityCB;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or null
     * if MD5 is unavailable.
     */
    public static String md5(String s)
    {
        String md5 = null;

        try
        {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] array = digest.digest(s.getBytes());

            //Converts message digest value in base 16 (hex), two digits per byte
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; i++)
            {
                // Setting bit 8 keeps a leading zero. Byte 0x0A becomes 0x10A, then "10a", then
                // "0a"; byte 0xFF becomes "1ff", then "ff".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            md5 = sb.toString();

        }
        catch (NoSuchAlgorithmException e)
        {
        }
        return md5;
    }

    public static void requestWifi()
    {
        SquidApplication.Instance().startActivity( new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) );
    }

    /**
     * Caches the package name on the first successful read. It returns null while the application
     * instance does not yet exist and retries on the next call.
     */
    public static String getPackageName()
    {
        if( sPackageName == null )
        {
            if( SquidApplication.Instance() != null )
            {
                sPackageName = SquidApplication.Instance().getPackageName();
            }
        }

        return sPackageName;
    }

    /**
     * Looks the version code up only while the cached value is 0 or less. A missing package or
     * application leaves 0, so the next call tries again.
     */
    public static int getVersionCode()
    {
        try
        {
            if( sVersionCode <= 0 )
            {
                if( SquidApplication.Instance() != null )
                    sVersionCode = SquidApplication.Instance().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            }
        }
        catch( PackageManager.NameNotFoundException e)
        {
            sVersionCode = 0;
        }
        return sVersionCode;
    }

    /**
     * Checks against the static activity instance, so GladiusActivity.onCreate must already have
     * run; the request methods below have the same need.
     */
    public static int CheckPermission( String permission)
    {
        return ActivityCompat.checkSelfPermission(GladiusActivity.Instance(), permission);
    }

    public static void RequestPermissions(String[] permissions, int requestCode)
    {
        ActivityCompat.requestPermissions(GladiusActivity.Instance(), permissions, requestCode);
    }

    public static void RequestPermissions(String[] permissions)
    {
        RequestPermissions(permissions,REQUEST_PERMISSION_CODE);
    }

    /**
     * Opens this app's details page in system settings, where the user can grant a permission that
     * was denied permanently.
     */
    public static void RequestSystemPermissions()
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        GladiusActivity.Instance().startActivityForResult(intent, REQUEST_SYSTEM_PERMISSION);
    }

    /**
     * Forwards only results for REQUEST_PERMISSION_CODE that have at least one entry. A denial
     * with no rationale to show is rewritten from -1 to -2, so the callback can tell it apart from
     * a plain denial. granted is the same array as grantResults, so the caller's array changes
     * too.
     */
    public static void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        if( requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0)
        {
            PermissionResult permissionResult = new PermissionResult();
            permissionResult.permissions = permissions;
            permissionResult.granted = grantResults;
            for (int idx = 0; idx < permissionResult.permissions.length; ++idx)
            {
                if (grantResults[idx] == PackageManager.PERMISSION_DENIED)
                {
                    // Denied with "don't ask again"
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(GladiusActivity.Instance(),
                            permissionResult.permissions[idx]))
                        permissionResult.granted[idx] = -2;
                }
            }
            s_activityCB.onPermissionResult(permissionResult);
        }
    }

    /**
     * True if the runtime read permission is granted, or if an existing OBB file can already be
     * read without it.
     */
    public static boolean hasStorageReadPermission()
    {
        return CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                Helpers.canReadExistingOBBFile(SquidApplication.Instance().getApplicationContext());
    }

    /**
     * True if the OBB location is writable, or if the runtime write permission is granted.
     */
    public static boolean hasStorageWritePermission()
    {
        return Helpers.canWriteOBBFile(SquidApplication.Instance().getApplicationContext()) ||
                CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public  static boolean allowLVL()
    {
        return s_allowLVL;
    }

    public static void setAllowLVL()
    {
        s_allowLVL = true;
    }

    public static String deviceId()
    {
        return Settings.Secure.getString(SquidApplication.Instance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Computes the uppercase MD5 hex of ANDROID_ID once, which is 32 characters, and returns the
     * cached value on later calls.
     */
    public static String getUID()
    {
        if (s_deviceID != null)
            return s_deviceID;

        String android_id = Settings.Secure.getString(SquidApplication.Instance().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        s_deviceID = SquidUtil.md5(android_id).toUpperCase();
        return s_deviceID;
    }
}
