/*
 * Reports the global master auto-sync setting; the context is not used.
 */
package com.veltatro.luckycash.services.lockscreen.power.profile;

import android.content.ContentResolver;
import android.content.Context;

public class PowerProfileChecker {

    public static boolean isAutoSyncEnabled(Context context) {
        return ContentResolver.getMasterSyncAutomatically();
    }
}
