/*
 * Static helpers that write plain text to the system clipboard and read it back, using the
 * application-wide Context. setText wraps the string in a single-item text/plain clip labelled
 * "text_data" and returns false only when no clipboard service is available. getText returns the
 * first clip item's text, or an empty string when there is no service, no clip or no text.
 */
package com.talmevia;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

public class Clipboard
{
    public static boolean setText(String text)
    {
        ClipData.Item item = new ClipData.Item(text);
        String[] mimeType = new String[]{"text/plain"};
        item.coerceToText(SquidApplication.Instance());
        ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
        ClipboardManager cm = (ClipboardManager)SquidApplication.Instance().getSystemService(Context.CLIPBOARD_SERVICE);
        if(cm != null)
        {
            cm.setPrimaryClip(cd);
            return  true;
        }
        return  false;
    }

    public static String getText()
    {
        ClipboardManager cm = (ClipboardManager)SquidApplication.Instance().getSystemService(Context.CLIPBOARD_SERVICE);
        if(cm == null) return "";
        ClipData cd = cm.getPrimaryClip();
        if(cd != null)
        {
            CharSequence cs = cd.getItemAt(0).getText();
            return cs != null ? cs.toString() : "";
        }
        return "";
    }
}
