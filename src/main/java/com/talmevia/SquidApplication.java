/*
 * Application subclass that installs MultiDex and records itself as the static instance that other
 * classes use as their Context.
 */
package com.talmevia;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class SquidApplication extends MultiDexApplication
{
    private static SquidApplication s_Instance;

    public SquidApplication() {}

    @Override
    public void onCreate()
    {
        super.onCreate();
        s_Instance = this;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // The instance is already set here, before onCreate, so code that runs during early
        // startup can call Instance().
        MultiDex.install(this);
        s_Instance = this;
    }

    public static SquidApplication Instance()
    {
        return s_Instance;
    }
}
