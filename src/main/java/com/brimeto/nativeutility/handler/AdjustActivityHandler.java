/*
 * Activity handler that keeps the MainActivity through its base class but does nothing when the
 * activity is created or receives a new intent.
 */
package com.brimeto.nativeutility.handler;

import android.content.Intent;
import android.os.Bundle;

import com.brimeto.nativeutility.MainActivity;

public class AdjustActivityHandler extends BaseActivityHandler
{
	static final String LOG_TAG = "AdjustHandler";

    public AdjustActivityHandler(MainActivity activity) 
    {
        super(activity);
    }
    
    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState) {
    }
	@Override
    public void onNewIntent(Intent intent) {
    }
}
