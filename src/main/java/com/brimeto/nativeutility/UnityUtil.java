/*
 * Gathers stateless static helpers that each work on UnityPlayer.currentActivity: a device hash,
 * text sharing, forced test crashes, power-saver and OS version queries, language and string
 * lookups through Lang, clipboard access and storage checks. The storage checks combine
 * UnityPermissions.CheckPermission with expansion-file helpers.
 */
package com.brimeto.nativeutility;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

import com.brimeto.commonhelper.Lang;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UnityUtil {

    /**
     * Hashes the ANDROID_ID string as UTF-8 with MD5 and returns 32 lowercase hex characters, or
     * an empty string if MD5 or UTF-8 is unavailable.
     */
    public static String generateMD5 () {

        String android_id = android.provider.Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(
                    android_id.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x0100 forces three hex digits, so substring(1, 3) keeps two with any
                // leading zero: byte 0x0A gives 0x10A, then "10a", then "0a". Masking with 0xFF
                // first turns a negative byte such as -1 into 255, giving "ff".
                hexString.append(Integer.
                        toHexString(0x0100 +
                            (bytes[i] & 0x00FF)).substring(1, 3));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException nsae){
            return "";
        } catch (UnsupportedEncodingException ignored){
            return "";
        }
    }

    /**
     * Sends txt with subject title to any app that accepts plain text, always through a chooser
     * headed by choice.
     */
    public static void shareTex (String title, String txt, String choice){
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, txt);
        intent.setType("text/plain");
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, choice));
    }


    static public void throwException(){
        throw new RuntimeException("FORCE_THROW_EXCEPTION_TEST");
    }


    static public void nativeCrash() {
        nativeCrash(10000);
    }

    /**
     * The Handler binds to the calling thread's looper, so that thread must have one. After time
     * milliseconds the runnable throws there, and nothing catches it. The no-argument overload
     * waits 10000 ms.
     */
    static public void nativeCrash(int time) {
        // throw exception after the given delay in milliseconds
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                UnityUtil.throwException();
            }
        }, time);
    }

    /**
     * Returns false when the power service is unavailable, otherwise whatever isPowerSaveMode
     * reports.
     */
    public static boolean isPowerSaverOn(){
        PowerManager pm = (PowerManager) UnityPlayer.currentActivity.getSystemService(Context.POWER_SERVICE);

        if (pm == null)
        {
            return false;
        }

        if (pm.isPowerSaveMode()){
            return true;
        }

        return false;
    }

    static public void changeLanguage(String lang){
        Lang.ChangeFromName(UnityPlayer.currentActivity, lang);
    }

    static public String getResourceString(String resourceRef){
        return Lang.getString(UnityPlayer.currentActivity, resourceRef);
    }

    /**
     * Same steps as UnityClipboard.setText: puts msg on the clipboard as a single plain-text item
     * and returns false only when the clipboard service is missing.
     */
    public static boolean setClipboardText (String msg) {
        Context cont = UnityPlayer.currentActivity;

        ClipData.Item item = new ClipData.Item(msg);
        String[] mimeType = {"text/plain"};

        ClipData data = new ClipData(new ClipDescription("text_data", mimeType), item);

        ClipboardManager clip = (ClipboardManager)
                cont.getSystemService(Context.CLIPBOARD_SERVICE);

        if(clip == null) {
            return false;
        }

        clip.setPrimaryClip(data);
        return true;
    }

    /**
     * Same as UnityClipboard.getText: returns the first clip item's text, or an empty string when
     * there is no service, no clip, or the item holds no text.
     */
    public static String getClipboardText (){

        Context cont = UnityPlayer.currentActivity;
        ClipboardManager clip = (ClipboardManager)
                cont.getSystemService(Context.CLIPBOARD_SERVICE);

        if(clip == null) {
            return "";
        }

        ClipData data = clip.getPrimaryClip();
        if(data != null) {
            CharSequence text = data.getItemAt(0).getText();
            if (text != null) {
                return text.toString();
            }
        }

        return "";
    }

    /**
     * A granted READ_EXTERNAL_STORAGE is enough; failing that, true is still returned if the
     * expansion helper reports an existing OBB file as readable.
     */
    public static boolean hasStorageReadPermission()
    {

        int readPermission = UnityPermissions.CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (readPermission == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }

        // check if we can read existing obb
        if (com.google.android.vending.expansion.downloader.Helpers.canReadExistingOBBFile(UnityPlayer.currentActivity.getApplicationContext())) {
            return true;
        }

        return false;
    }


    /**
     * Runs in the reverse order from the read check: the expansion helper's writable-OBB answer is
     * tried first, and only then the WRITE_EXTERNAL_STORAGE grant.
     */
    public static boolean hasStorageWritePermission()
    {
        if (com.google.android.vending.expansion.downloader.Helpers.canWriteOBBFile(UnityPlayer.currentActivity.getApplicationContext())) {
            return true;
        }

        int writePermission = UnityPermissions.CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return writePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the user-visible release string, such as "10", while getDeviceAPILevel returns the
     * SDK integer as text, such as "29".
     */
    public static String getDeviceVersionNumber(){
        return Build.VERSION.RELEASE;
    }

	public static String getDeviceAPILevel(){
		return Integer.toString(Build.VERSION.SDK_INT);
	}

}
