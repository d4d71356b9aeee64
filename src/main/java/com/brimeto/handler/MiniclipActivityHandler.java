/*
 * Hands the activity to Miniclip.setFacilitator when it is created. New intents need no work here,
 * so onNewIntent is left empty.
 */
package com.brimeto.handler;

import android.content.Intent;
import android.os.Bundle;

import com.miniclip.framework.Miniclip;
import com.brimeto.MainActivity;

public class MiniclipActivityHandler extends BaseActivityHandler {
    public MiniclipActivityHandler(MainActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState) {
        Miniclip.setFacilitator(mMainActivity);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
