/*
 * Forwards the data URI of the launching intent and of each later intent to the Adjust SDK's
 * appWillOpenUrl, so links that open or reopen the activity reach it. An UnsatisfiedLinkError from
 * the SDK is caught and logged at debug level instead of ending the activity.
 */
package com.brimeto.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.brimeto.MainActivity;

public class AdjustActivityHandler extends BaseActivityHandler {

    static final String LOG_TAG = "AdjustHandler";

    public AdjustActivityHandler(MainActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState)
    {
        // getData() may be null when the activity was not opened from a link; it is passed on
        // unchanged.
        Uri uri = intent.getData();
        try
        {
            Adjust.appWillOpenUrl(uri, mMainActivity.getApplicationContext());
        }
        catch(java.lang.UnsatisfiedLinkError ex)
        {
            Log.d(LOG_TAG, "Adjust SDK is not linked in the app");
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Uri uri = intent.getData();
        try
        {
            Adjust.appWillOpenUrl(uri, mMainActivity.getApplicationContext());
        }
        catch(java.lang.UnsatisfiedLinkError ex)
        {
            Log.d(LOG_TAG, "Adjust SDK is not linked in the app");
        }
    }
}
