/*
 * Reads this app's version name from PackageManager.
 */
package com.calberix.yrp.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 应用版本名
     */
    public static String getAppVersion(Context context) {
        // Returns an empty string instead of throwing when the package lookup raises
        // NameNotFoundException.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
