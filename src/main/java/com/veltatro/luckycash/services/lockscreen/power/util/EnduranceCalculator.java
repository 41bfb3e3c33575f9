package com.veltatro.luckycash.services.lockscreen.power.util;

import android.content.Context;

import com.veltatro.luckycash.services.lockscreen.power.process.ProcessEntry;
import com.veltatro.luckycash.services.lockscreen.power.process.ProcessScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EnduranceCalculator {

    /**
     * Minutes of battery left: the base time scaled by the level, less a share for each radio
     * that is on (the mobile radio and mobile data count only while airplane mode is off) and for
     * each other app running in the background, so killing apps raises the estimate.
     * Signal and voltage do not change the estimate. {@code details} gets one map per factor,
     * its name mapped to the minutes it costs now (0 when off).
     */
    public static int calculate(Context context, int level, int baseTime, int wifi, int gprs,
            int airplaneOff, int bt, int autoSync, int signal, double voltage, int gps,
            ArrayList<Map<String, Double>> details) {
        double full = baseTime * level / 100.0;
        double left = full;
        left -= cost(details, "wifi", wifi == 1, full * 0.10);
        left -= cost(details, "radio", airplaneOff == 1, full * 0.10);
        left -= cost(details, "gprs", gprs == 1 && airplaneOff == 1, full * 0.10);
        left -= cost(details, "bluetooth", bt == 1, full * 0.05);
        left -= cost(details, "autosync", autoSync == 1, full * 0.05);
        left -= cost(details, "gps", gps == 1, full * 0.10);
        int apps = 0;
        for (ProcessEntry entry : ProcessScanner.getRunningProcesses(context)) {
            if (!entry.getPackageName().equals(context.getPackageName())) {
                apps++;
            }
        }
        left -= cost(details, "apps", apps > 0, full * 0.02 * apps);
        return (int) Math.round(left);
    }

    private static double cost(ArrayList<Map<String, Double>> details, String name, boolean on,
            double minutes) {
        double ret = on ? minutes : 0;
        if (details != null) {
            Map<String, Double> item = new HashMap<String, Double>();
            item.put(name, ret);
            details.add(item);
        }
        return ret;
    }
}
