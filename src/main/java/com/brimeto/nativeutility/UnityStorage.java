/*
 * Keeps launch parameters in a static map that callers read by key, falling back to a default.
 */
package com.brimeto.nativeutility;

import java.util.HashMap;
import java.util.Map;

public class UnityStorage {
    static final String SHARED_PREF_BOOT = "shared_pref_data";
    static Map<String, String> s_launchMap = new HashMap<String, String>();


    /**
     * Stores the given map itself, so resetLaunchParams also clears the caller's map; null is
     * accepted and makes every lookup return its default.
     */
    public static void setLaunchParams(Map<String, String> launchParamsFromIntent) {
        s_launchMap = launchParamsFromIntent;
    }

    public static String getLaunchParam(String key) {
        return getLaunchParam(key, "");
    }

    /**
     * A key that is present with a null value returns null rather than defaultValue.
     */
    public static String getLaunchParam(String key, String defaultValue) {

        if (s_launchMap == null) {
            return defaultValue;
        }

        if (s_launchMap.containsKey(key)) {
            return s_launchMap.get(key);
        }

        return defaultValue;
    }

    public static void resetLaunchParams(){
        if (s_launchMap == null) {
            return;
        }

        s_launchMap.clear();
    }
}
