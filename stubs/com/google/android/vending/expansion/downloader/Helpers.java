// Stand-in for the Play expansion-file downloader library's helpers: where the main expansion file
// lies, and whether it can be read or written there.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class Helpers {
    /** main.[versionCode].[package].obb in the app's OBB folder. */
    public static File getMainExpansionFile(Context c) throws PackageManager.NameNotFoundException {
        int versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        return new File(c.getObbDir(), "main." + versionCode + "." + c.getPackageName() + ".obb");
    }

    public static boolean canReadExistingOBBFile(Context c) {
        try {
            return getMainExpansionFile(c).canRead();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canWriteOBBFile(Context c) {
        File obbDir = c.getObbDir();
        return obbDir != null && obbDir.canWrite();
    }
}
