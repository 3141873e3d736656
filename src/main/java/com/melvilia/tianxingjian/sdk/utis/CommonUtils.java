/*
 * Checks whether a package is installed by asking the package manager for its info; a missing
 * package raises NameNotFoundException and gives false.
 */
package com.melvilia.tianxingjian.sdk.utis;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
