/*
 * Reads the airplane-mode setting, where any nonzero value means on.
 */
package com.veltatro.luckycash.services.lockscreen.power.state;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class AirplaneModeState {

    public static boolean isEnabled(Context context) {
        ContentResolver cr = context.getContentResolver();
        // From API 17 the setting is in Settings.Global, while older versions keep it in
        // Settings.System. A missing value counts as off.
        if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
}
