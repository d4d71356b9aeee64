/*
 * Checks UnityUtil's device helpers under Robolectric with a set-up MainActivity: clipboard,
 * language switching, device facts, storage access and text sharing. After each test the language
 * goes back to English and the expansion file is deleted, since both outlive a test.
 */
package com.brimeto.nativeutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UnityUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void reset() throws Exception {
        UnityUtil.changeLanguage("English");
        Helpers.getMainExpansionFile(app).delete();
    }

    @Test
    public void clipboardGivesBackWhatWasSet() {
        // An empty clipboard reads as "" from both classes, and text set through either one is
        // read back by the other.
        assertEquals("", UnityClipboard.getText());
        assertEquals("", UnityUtil.getClipboardText());
        assertTrue(UnityClipboard.setText("from the game"));
        assertEquals("from the game", UnityUtil.getClipboardText());
        assertTrue(UnityUtil.setClipboardText("second"));
        assertEquals("second", UnityClipboard.getText());
    }

    @Test
    public void changeLanguageSwitchesResourceStrings() {
        UnityUtil.changeLanguage("German");
        // German swaps localized strings, while app_name keeps its single value.
        assertEquals("Beenden", UnityUtil.getResourceString("LOC_EXIT_APP"));
        assertEquals("Native Utility", UnityUtil.getResourceString("app_name"));
        UnityUtil.changeLanguage("English");
        assertEquals("Exit", UnityUtil.getResourceString("LOC_EXIT_APP"));
        // An unknown key gives "" rather than an exception.
        assertEquals("", UnityUtil.getResourceString("LOC_NO_SUCH_KEY"));
        UnityUtil.changeLanguage("ChineseTraditional");
        // ChineseTraditional maps to the zh-HK locale, seen on the activity's own configuration.
        assertEquals(Locale.forLanguageTag("zh-HK"), activity.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void deviceFactsFollowTheDevice() throws Exception {
        // A fixed ANDROID_ID makes the expected digest fixed.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", UnityUtil.generateMD5());
        assertEquals(Build.VERSION.RELEASE, UnityUtil.getDeviceVersionNumber());
        assertEquals("35", UnityUtil.getDeviceAPILevel());

        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        assertFalse(UnityUtil.isPowerSaverOn());
        // The answer follows PowerManager, so flipping the shadow's flag flips it.
        shadowOf(pm).setIsPowerSaveMode(true);
        assertTrue(UnityUtil.isPowerSaverOn());
    }

    @Test
    public void storageAccessFollowsPermissionsAndTheObbFolder() throws Exception {
        // Both are false with no permission and no external storage.
        assertFalse(UnityUtil.hasStorageReadPermission());
        assertFalse(UnityUtil.hasStorageWritePermission());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(UnityUtil.hasStorageReadPermission());
        assertTrue(UnityUtil.hasStorageWritePermission());

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permissions denied, an external dir alone makes write access true, while read stays
        // false until the main expansion file exists.
        ShadowEnvironment.addExternalDir("sdcard");
        assertTrue(UnityUtil.hasStorageWritePermission());
        assertFalse(UnityUtil.hasStorageReadPermission());
        assertTrue(Helpers.getMainExpansionFile(app).createNewFile());
        assertTrue(UnityUtil.hasStorageReadPermission());
    }

    @Test
    public void shareTexStartsAChooserAroundAPlainTextSend() {
        // Expected to start a chooser titled with the third argument, around a plain-text SEND
        // that carries the subject and body.
        UnityUtil.shareTex("Subject", "Body text", "Share with");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body text", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
