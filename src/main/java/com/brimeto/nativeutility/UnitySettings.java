/*
 * Holds four public static boolean switches that stay changeable at runtime.
 */
package com.brimeto.nativeutility;

public class UnitySettings {

    public static boolean DOWNLOADER_VERIFY_PACKAGE = false;
    public static boolean ALLOW_LVL_BYPASS = false;
    public static boolean USE_ADJUST = true;

    public static boolean USE_LTE = false;
}
