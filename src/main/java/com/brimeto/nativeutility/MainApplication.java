/*
 * Application start-up: after the base class runs, it loads the saved language configuration and
 * installs the crash exception handler.
 */
package com.brimeto.nativeutility;

import com.brimeto.commonhelper.Lang;
import com.brimeto.nativeutility.crash.CrashExceptionHandler;
import com.talmevia.SquidApplication;

public class MainApplication extends SquidApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Lang.Init(this);
        CrashExceptionHandler.install(this);
    }
}
