/*
 * Finds the home-screen apps and checks whether a package is among them, so the list can be
 * fetched once and tested for many packages.
 */
package com.veltatro.luckycash.services.lockscreen.power.process;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class LauncherUtils {

    /**
     * @return the home-screen apps (MAIN/HOME activities)
     */
    public static List<ResolveInfo> getLaunchers(Context context) {
        // MAIN plus HOME matches every installed launcher, not only the default one.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static boolean containsPackage(List<ResolveInfo> infos, String pkgName) {
        // A null list matches nothing.
        if (infos == null) {
            return false;
        }
        for (ResolveInfo info : infos) {
            // Skips entries without activityInfo and compares the package name exactly.
            if (info.activityInfo != null && info.activityInfo.packageName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }
}
