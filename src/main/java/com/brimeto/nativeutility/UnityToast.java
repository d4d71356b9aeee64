/*
 * Shows styled toasts from Unity by passing the current activity, the text and the duration to
 * Toasty's factory methods and showing the result.
 */
package com.brimeto.nativeutility;

import com.brimeto.nativeutility.toasty.Toasty;
import com.unity3d.player.UnityPlayer;

public class UnityToast {
    public static void normal(String text, int length){
        Toasty.normal(UnityPlayer.currentActivity, text, length).show();
    }

    /**
     * withIcon is passed straight through; normal takes no icon flag.
     */
    public static void info(String text, int length, boolean withIcon){
        Toasty.info(UnityPlayer.currentActivity, text, length, withIcon).show();
    }

    public static void success(String text, int length, boolean withIcon){
        Toasty.success(UnityPlayer.currentActivity, text, length, withIcon).show();
    }

    public static void error(String text, int length, boolean withIcon){
        Toasty.error(UnityPlayer.currentActivity, text, length, withIcon).show();
    }

}
