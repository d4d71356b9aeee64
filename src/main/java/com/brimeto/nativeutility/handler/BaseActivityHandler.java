/*
 * Base type for handlers that MainActivity forwards its creation and new-intent events to. Each
 * handler keeps the owning activity for its subclasses to use.
 */
package com.brimeto.nativeutility.handler;

import android.content.Intent;
import android.os.Bundle;

import com.brimeto.nativeutility.MainActivity;

public abstract class BaseActivityHandler
{
    protected MainActivity mMainActivity;

    public BaseActivityHandler(MainActivity activity)
    {
        mMainActivity = activity;
    }

    public abstract void onCreate(Intent intent, Bundle savedInstanceState);
    public abstract void onNewIntent(Intent intent);
}
