/*
 * Supplies the fixed base time of 2880 minutes and ignores the context.
 */
package com.veltatro.luckycash.services.lockscreen.power.util;

import android.content.Context;

public class LauncherUtils {

    // 满电且所有耗电项关闭时的基本待机时间(分钟)
    private static final int BASE_TIME_MINUTES = 48 * 60;

    public static int getBaseTime(Context context) {
        return BASE_TIME_MINUTES;
    }
}
