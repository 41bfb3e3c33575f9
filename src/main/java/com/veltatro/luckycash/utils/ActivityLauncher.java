package com.veltatro.luckycash.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;

public class ActivityLauncher {

    /**
     * 0 when the package is not installed.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * "" when the package is not installed or has no version name.
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * When this app was first installed, in ms since the epoch.
     */
    public static long getFirstInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.firstInstallTime;
    }

    public static String getAppName(Context context, ApplicationInfo info) {
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    public static Drawable getAppIcon(Context context, ApplicationInfo info) {
        return context.getPackageManager().getApplicationIcon(info);
    }

    /**
     * Opens the package's launcher activity; does nothing when it has none.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(context, intent);
        }
    }

    /**
     * Whether the user has granted this app usage access. Before API 21 there is no such
     * permission, so it counts as granted.
     */
    public static boolean isAccessGranted(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
