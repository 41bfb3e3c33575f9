/*
 * Reads the voltage extra from the battery intent that BatteryUtils fetches, widened from int to
 * double.
 */
package com.veltatro.luckycash.services.lockscreen.power.util;

import android.content.Context;
import android.os.BatteryManager;

public class BatteryVoltage {

    /**
     * @return the voltage in millivolts, 0 when unknown
     */
    public static double getVoltage(Context context) {
        return BatteryUtils.getBatteryIntent(context).getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
    }
}
