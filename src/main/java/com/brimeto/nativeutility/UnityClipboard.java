/*
 * Reads and writes the system clipboard as plain text through the current Unity activity.
 */
package com.brimeto.nativeutility;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class UnityClipboard {

    /**
     * Wraps msg in one plain-text item labelled text_data and makes it the primary clip; false
     * means the clipboard service could not be obtained.
     */
    public static boolean setText (String msg) {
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
     * Only the first item's text is read; an empty string comes back when there is no service, no
     * clip, or that item carries no text.
     */
    public static String getText (){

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
}
