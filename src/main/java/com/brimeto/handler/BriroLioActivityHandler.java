/*
 * Turns the data URI of the starting intent, or of any new one, into a fresh key/value map and
 * installs it with Util.SetLaunchMap, replacing the earlier launch parameters. The map holds the
 * URI's host and path under fixed keys, plus each query parameter URL-decoded as UTF-8.
 */
package com.brimeto.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brimeto.MainActivity;
import com.brimeto.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BriroLioActivityHandler extends BaseActivityHandler
{
    public BriroLioActivityHandler(MainActivity activity)
    {
        super(activity);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState)
    {
        ProcessURIFromIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        ProcessURIFromIntent(intent);
    }

    void ProcessURIFromIntent(Intent intent)
    {
        Map<String, String> launchMap = new HashMap<String, String>();
        // An empty map is still installed here, so parameters from an earlier link don't linger.
        if (intent == null || intent.getData() == null)
        {
            Util.SetLaunchMap(launchMap);
            return;
        }

        Uri uri = intent.getData();
        // Host and path go in first, so a query parameter named launchHost or launchPath cannot
        // replace them; either value may be null.
        launchMap.put("launchHost", uri.getHost());
        launchMap.put("launchPath", uri.getPath());

        String query = uri.getEncodedQuery();
        if (query != null && !query.isEmpty() && query.length() > 0)
        {
            // Splitting the still-encoded query before decoding keeps an encoded "&" or "=" inside
            // its value. A part without "=" is kept undecoded as a key with an empty value, e.g.
            // "a=1&b&a=2" yields a to "1" and b to "".
            String[] parameters = query.split("&");
            for(String parameter : parameters) {
                int eqIndex = parameter.indexOf("=");
                String key = parameter;
                // A parameter starting with "=", or with a badly escaped key, keeps its raw text
                // as the key; one starting with "=" or with a badly escaped value gets an empty value.
                if(eqIndex > 0)
                {
                    try {
                        key = URLDecoder.decode(parameter.substring(0, eqIndex), "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {

                    }
                }
                String value = "";
                try {
                    if(eqIndex > 0 && parameter.length() > eqIndex + 1) {
                        value = URLDecoder.decode(parameter.substring(eqIndex + 1), "UTF-8");
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {

                }
                // The first occurrence of a key wins; later duplicates are dropped.
                if(!launchMap.containsKey(key))
                    launchMap.put(key, value);
            }
        }

        Util.SetLaunchMap(launchMap);
    }
}
