/*
 * Asserts nothing, so it passes unless a step throws; its result is the printed lines. The
 * callback is set only after setup, so nothing sent during launch is printed.
 */
package com.brimeto.nativeutility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The program's start under Robolectric, doing the game's part: launches the manifest's launcher
 * activity with the deep link given as -Duri, sets a callback that prints what it gets, runs
 * initChecks and prints the launch parameters. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Falls back to this link when -Duri is not given.
        Uri uri = Uri.parse(System.getProperty("uri", "game://shop/item?id=7&ref=mail"));
        // The launcher comes from the manifest rather than a fixed class, and its intent is turned
        // into a VIEW of the link.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.setAction(Intent.ACTION_VIEW).setData(uri);
        // asSubclass throws ClassCastException if the launcher is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("application: " + app.getClass().getName() + ", launcher: " + launcher.getName());

        MainActivity.setCallback((IActivityCB) Proxy.newProxyInstance(IActivityCB.class.getClassLoader(),
                new Class<?>[] {IActivityCB.class}, (proxy, method, args) -> {
                    System.out.println("callback " + method.getName() + Arrays.toString(args));
                    return method.getReturnType() == String.class ? "" : null;
                }));
        MainActivity.initChecks();
        // Runs work posted by initChecks before the params are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("launchHost = " + UnityStorage.getLaunchParam("launchHost"));
        System.out.println("launchPath = " + UnityStorage.getLaunchParam("launchPath"));
        // Only keys of the given link are printed; a repeated key is printed once, with whatever
        // getLaunchParam gives for it.
        for (String key : uri.getQueryParameterNames()) {
            System.out.println(key + " = " + UnityStorage.getLaunchParam(key));
        }
    }
}
