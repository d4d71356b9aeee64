package com.brimeto.nativeutility;

import androidx.multidex.MultiDexApplication;

import com.brimeto.commonhelper.Lang;

public class MainApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the saved language once at process start, before any activity calls getString.
        Lang.Init(this);
    }
}
