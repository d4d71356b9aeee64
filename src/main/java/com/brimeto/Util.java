/*
 * Static helpers shared across the app, holding process-wide state in static fields. A registered
 * IActivityCB supplies string lookups and receives permission results. Launch parameters parsed
 * from a link are swapped in with SetLaunchMap and read with GetLaunchParam. Package name, version
 * code and device UID are looked up once and cached. Other helpers wrap SharedPreferences, runtime
 * permission checks and requests, text sharing, power-saver and storage checks, and a delayed
 * deliberate crash.
 */
package com.brimeto;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.google.android.vending.expansion.downloader.Helpers;
import com.brimeto.callback.IActivityCB;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class Util
{
  /**
   * Name of the private SharedPreferences file behind the addSharedString and getSharedString
   * helpers.
   */
  public static final String SHARED_PREF_BOOT = "shared_pref_data";
  /**
   * Request code that onRequestPermissionsResult answers to; results for any other code are
   * ignored there.
   */
  static  int  REQUEST_PERMISSION_CODE  = 23200;
  /**
   * Request code used when RequestSystemPermissions opens the app settings screen.
   */
  static  int  REQUEST_SYSTEM_PERMISSION  = 23201;

  static IActivityCB s_activityCB = null;
  /**
   * Changed only by setAllowLVL, which only sets it to true; nothing in this class clears it.
   */
  static boolean s_allowLVL  = false;
  /**
   * Cache for getUID; an empty string means it has not been computed yet.
   */
  static String s_deviceID = "";
  static String sPackageName = "";
  /**
   * -1 marks the version code as not looked up; getVersionCode stores 0 when the package lookup
   * fails.
   */
  static int sVersionCode = -1;
  /**
   * Starts empty so GetLaunchParam returns defaults before any link has been processed.
   */
  static Map<String, String> s_launchMap = new HashMap<String, String>();
  public static  boolean DEBUG;

  /**
   * Stores the callback before starting the check, so getNativeCB already returns it during
   * initAndCheckLVL; allowLVL is passed on, not stored in s_allowLVL.
   */
  public static void initNative(IActivityCB cb, boolean allowLVL) {
    s_activityCB = cb;
    MainActivity.initAndCheckLVL(allowLVL);
  }

  public static IActivityCB getNativeCB() {
    return s_activityCB;
  }

  /**
   * Falls back to the default when no callback is set or the answer is null, empty or whitespace
   * only; for example a reply of "  " yields defaultString.
   */
  public static String getSring(String key, String defaultString)
  {
    if(s_activityCB == null) return defaultString;
    String value = s_activityCB.onGetString(key, defaultString);
    if(value == null || value.trim().length() == 0) return defaultString;
    return value;
  }

  public static String getSring(String key)
  {
    return getSring(key, "");
  }

  /**
   * The resource text is used as the lookup key, not as the result; returns "" while no
   * application instance exists.
   */
  public static String getStringFromID(int stringID)
  {
    Context context = MainApplication.Instance();
    if(context == null) return "";
    String key = context.getString(stringID);
    if(key == null) return "";
    return getSring(key);
  }

  /**
   * The one-argument forms use the application instance from MainApplication.Instance().
   */
  public static void addSharedString(String key, String value)
  {
    addSharedString(MainApplication.Instance(), key, value);
  }

  public static String getSharedString(String key, String defaultString)
  {
    return getSharedString(MainApplication.Instance(), key, defaultString);
  }

  public static void addSharedString(Context ctx, String key, String value)
  {
    SharedPreferences sharedPref = ctx.getSharedPreferences(SHARED_PREF_BOOT, ctx.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString(key, value);
    // apply() updates the in-memory preferences at once and writes to disk in the background, so a
    // following getSharedString already sees the value.
    editor.apply();
  }

  public static String getSharedString(Context ctx, String key, String defaultString)
  {
    SharedPreferences sharedPref = ctx.getSharedPreferences(SHARED_PREF_BOOT, ctx.MODE_PRIVATE);
    return sharedPref.getString(key, defaultString);
  }

  public static String getResourceString(Context context, String name)
  {
    if(context == null) return "";
    Resources resources = context.getResources();
    if(resources == null) return "";
    // Resolves the string resource by its name in this app's package at run time.
    int identifier = resources.getIdentifier(name, "string", context.getPackageName());
    return resources.getString(identifier);
  }

  // deep link handle ------------------------------------------------------------
  public static void SetLaunchMap(Map<String, String> launchMap)
  {
    // Stores the given map itself, so later changes to it, or ClearLaunchParams, act on that same
    // object.
    s_launchMap = launchMap;
  }

  public static String GetLaunchParam(String strParam)
  {
    return GetLaunchParam(strParam, "");
  }

  public static String GetLaunchParam(String strParam, String defaultSetting)
  {
    // Only an absent key selects the default; a present key whose value is null returns null,
    // which can happen for launchHost or launchPath.
    if (s_launchMap.containsKey(strParam))
      return s_launchMap.get(strParam);

    return defaultSetting;
  }

  public static void ClearLaunchParams()
  {
    s_launchMap.clear();
  }
  // end deep link handle --------------------------------------------------------

  // share api --------------------------------------------------------------------
  public static void ActionShareText(String message, String subject, String toastMsg)
  {
    // Trigger Share Intent
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
    sendIntent.setType("text/plain");
    MainActivity mainActivity = MainActivity.Instance();
    // The chooser shows toastMsg as its title.
    mainActivity.startActivity(Intent.createChooser(sendIntent, toastMsg));
  }

  public static String md5(String str)
  {
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] bytes = str.getBytes();
      digest.update(bytes);
      byte[] messageDigest = digest.digest();
      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < messageDigest.length; i++)
        hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1, 3));
      return hexString.toString();
    } catch (NoSuchAlgorithmException nsae)
    {
      // getUID then caches "" and tries again on its next call.
      return "";
    }
  }

  public static String getPackageName()
  {
    // Cached after the first successful lookup; while no application instance exists it stays
    // empty and is retried.
    if(sPackageName == null || sPackageName.isEmpty())
    {
      if(MainApplication.Instance() != null)
        sPackageName = MainApplication.Instance().getPackageName();
    }
    return sPackageName;
  }

  public static int getVersionCode()
  {
    try {
      if (sVersionCode < 0) {
        if(MainApplication.Instance() != null) {
          sVersionCode = MainApplication.Instance().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      // Storing 0 stops further lookups after a failed one.
      sVersionCode = 0;
    }
    return sVersionCode;
  }

  public static int CheckPermission(String permission) {
    // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the current activity.
    return ActivityCompat.checkSelfPermission(MainActivity.Instance(), permission);
  }

  public static void RequestPermissions(String[] permissions, int requestCode) {
    ActivityCompat.requestPermissions(MainActivity.Instance(), permissions, requestCode);
  }

  public static void RequestPermissions(String[] permissions) {
    // Uses REQUEST_PERMISSION_CODE so that onRequestPermissionsResult handles the answer.
    RequestPermissions(permissions, REQUEST_PERMISSION_CODE);
  }

  public static void RequestSystemPermissions() {

    // Opens this app's details page in system settings, where the user can grant permissions that
    // can no longer be requested in a dialog.
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    MainActivity.Instance().startActivityForResult(intent, REQUEST_SYSTEM_PERMISSION);
  }

  public static void onRequestPermissionsResult(int requestCode,
                                                String[] permissions,
                                                int[] grantResults)
  {
    // Skips other request codes and empty results, which Android delivers when the request is
    // interrupted.
    if(requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0)
    {
      PermissionResult permissionResult = new PermissionResult();
      permissionResult.permissions = permissions;
      // granted is the same array as grantResults, so the rewrites below change the caller's array
      // too; e.g. {0, -1} with the second permission permanently denied becomes {0, -2}.
      permissionResult.granted = grantResults;
      for(int i = 0; i < permissionResult.permissions.length; ++i)
      {
        if(grantResults[i] == PackageManager.PERMISSION_DENIED)
        {
          // -2 marks a permission denied with "don't ask again"
          if(!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.Instance(), permissionResult.permissions[i]))
            permissionResult.granted[i] = -2;
        }
      }
      s_activityCB.onPermissionResult(permissionResult);
    }
  }

  public static boolean isPowerSaverOn() {
    PowerManager powerManager = (PowerManager)MainApplication.Instance().getSystemService(Context.POWER_SERVICE);
    if(powerManager == null)
      return false;
    // isPowerSaveMode exists only from API 21, and the short-circuit keeps older devices from
    // calling it; they report false.
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode());
  }

  public static boolean hasStorageReadPermission() {
    // True if either the runtime permission is granted or Helpers reports the existing OBB file
    // readable.
    if (CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
      return true;
    if (Helpers.canReadExistingOBBFile(MainApplication.Instance().getApplicationContext()))
      return true;
    return false;
  }

  public static boolean hasStorageWritePermission() {
    if (Helpers.canWriteOBBFile(MainApplication.Instance().getApplicationContext()))
      return true;
    if (CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
      return true;
    return false;
  }

  public static boolean allowLVL() {
    return s_allowLVL;
  }

  public static void setAllowLVL() {
    s_allowLVL = true;
  }

  public static String getUID() {
    // Hashes ANDROID_ID with md5 and upper-cases the 32 hex digits; if ANDROID_ID is null nothing
    // is cached and the next call tries again.
    if(s_deviceID != null && !s_deviceID.isEmpty()) return s_deviceID;
    String devID = Settings.Secure.getString(MainApplication.Instance().getContentResolver(), Settings.Secure.ANDROID_ID);
    if(devID != null)
      s_deviceID = md5(devID).toUpperCase();
    return s_deviceID;
  }

  public static String deviceId() {
    // Raw ANDROID_ID, neither hashed nor cached, unlike getUID.
    return Settings.Secure.getString(MainApplication.Instance().getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static void throwException() {
    throw new RuntimeException("FORCE_THROW_EXCEPTION_TEST");
  }

  public static void nativeCrash() {
    nativeCrash(10000);
  }

  public static void nativeCrash(int millis) {
    // The Handler binds to the calling thread's Looper, so the exception is thrown on that thread
    // after millis milliseconds, 10000 by default.
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        Util.throwException();
      }}, millis);
  }

}
