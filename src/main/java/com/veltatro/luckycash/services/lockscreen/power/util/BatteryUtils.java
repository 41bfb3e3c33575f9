/*
 * Reads level, plug type and temperature from the sticky battery broadcast, fetching the intent
 * again on every call. BatteryVoltage uses the same package-private getBatteryIntent.
 */
package com.veltatro.luckycash.services.lockscreen.power.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the sticky ACTION_BATTERY_CHANGED intent. Without one every value is 0.
 */
public class BatteryUtils {

    static Intent getBatteryIntent(Context context) {
        // Passing a null receiver just returns the current sticky intent and leaves nothing
        // registered; the result is null when no intent is sticky.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // An empty Intent makes every extra fall back to its default.
        return intent == null ? new Intent() : intent;
    }

    /**
     * @return the level in percent of the scale
     */
    public static int getBatteryLevel(Context context) {
        Intent intent = getBatteryIntent(context);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Example: level 45 with scale 50 gives 90, and integer division drops any remainder. A
        // missing scale defaults to 100, and a scale of 0 or less returns the raw level.
        return scale > 0 ? level * 100 / scale : level;
    }

    public static boolean isChargingAc(Context context) {
        // Wireless or unplugged counts as neither AC nor USB.
        return getBatteryIntent(context).getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
                == BatteryManager.BATTERY_PLUGGED_AC;
    }

    public static boolean isChargingUsb(Context context) {
        return getBatteryIntent(context).getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
                == BatteryManager.BATTERY_PLUGGED_USB;
    }

    /**
     * @return the temperature in tenths of a degree Celsius
     */
    public static int getTemperature(Context context) {
        return getBatteryIntent(context).getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }
}
