/*
 * Base class for hooks bound to one MainActivity; subclasses receive the creating intent with its
 * saved state, then each later intent.
 */
package com.brimeto.handler;

import android.content.Intent;
import android.os.Bundle;

import com.brimeto.MainActivity;

public abstract class BaseActivityHandler {
    protected MainActivity mMainActivity;

    public BaseActivityHandler(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public abstract void onCreate(Intent intent, Bundle savedInstanceState);

    public abstract void onNewIntent(Intent intent);
}
