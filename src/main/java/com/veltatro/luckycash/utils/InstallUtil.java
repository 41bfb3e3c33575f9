package com.veltatro.luckycash.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltatro.luckycash.global.EarnCashApplication;

public class InstallUtil {

    private static final String KEY_FIRST_VERSION_CODE = "first_version_code";

    /**
     * The app's version code when this was first called on this install; the first call stores
     * the current version code and later calls return it.
     */
    public static int getFirstVersionCode() {
        Context context = EarnCashApplication.getAppContext();
        SharedPreferences prefs =
                context.getSharedPreferences("install_info", Context.MODE_PRIVATE);
        int code = prefs.getInt(KEY_FIRST_VERSION_CODE, -1);
        if (code == -1) {
            code = ActivityLauncher.getVersionCode(context, context.getPackageName());
            prefs.edit().putInt(KEY_FIRST_VERSION_CODE, code).apply();
        }
        return code;
    }
}
