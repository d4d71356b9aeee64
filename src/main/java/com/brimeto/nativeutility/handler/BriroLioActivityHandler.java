/*
 * Turns the data URI of the launching or newly delivered intent into a string map. The map holds
 * the host, the path and the decoded query pairs, and is passed to UnityStorage.setLaunchParams.
 * onCreate and onNewIntent run the same parse, and each call passes a newly built map.
 */
package com.brimeto.nativeutility.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brimeto.nativeutility.MainActivity;
import com.brimeto.nativeutility.UnityStorage;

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

    /**
     * A null intent or a URI-less intent still ends in setLaunchParams, with an empty map.
     */
    void ProcessURIFromIntent(Intent intent)
    {
        Uri data;
        Map<String, String> params = new HashMap<String, String>();
        
        if(intent != null) 
        {
            data = intent.getData();
            
            if(data != null) 
            {
                // Values may be null when the URI has no host or path. These two keys go in first,
                // so a query pair with the same name cannot replace them.
                params.put("launchHost", data.getHost());
                params.put("launchPath", data.getPath());
                
                // The still-encoded query is split on '&' before decoding, so an escaped %26
                // inside a value does not break the pair apart.
                String queryString = data.getEncodedQuery();
                if(queryString != null && !queryString.isEmpty() && queryString.length() > 0)
                {
                    String [] queryPairs = queryString.split("&");
                    for(String pair : queryPairs)
                    {
                        // A pair without '=' or starting with '=' keeps its raw undecoded text as
                        // the key and gets an empty value, e.g. "flag" maps to "". A pair whose key
                        // is badly escaped keeps its raw text as the key; a badly escaped value is "".
                        String key = pair;
                        int separatorIndex = pair.indexOf("=");
                        if(separatorIndex > 0)
                        {
                            try {
                                key = URLDecoder.decode(key.substring(0, separatorIndex), "UTF-8");
                            } catch(UnsupportedEncodingException | IllegalArgumentException e) {
                            }
                        }
                        
                        String val = "";
                        if(separatorIndex > 0)
                        {
                            try {
                                // The pre-increment moves past '='. For "a=", 1 becomes 2, which
                                // is not less than the length 2, so the value stays "". For
                                // "a=b%20c" the value is "b c".
                                if(pair.length() > ++separatorIndex) {
                                    val = URLDecoder.decode(pair.substring(separatorIndex), "UTF-8");
                                }
                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            }
                        }
                        
                        // The first occurrence of a key wins: "x=1&x=2" keeps "1".
                        if(!params.containsKey(key)) {
                            params.put(key, val);
                        }
                    }
                }
            }
        }
        
        UnityStorage.setLaunchParams(params);
    }
}
