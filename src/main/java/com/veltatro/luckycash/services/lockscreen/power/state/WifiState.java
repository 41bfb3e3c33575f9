/*
 * Answers Wi-Fi on or turning on, reading the state afresh on each call.
 */
package com.veltatro.luckycash.services.lockscreen.power.state;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiState {

    public static boolean isEnabled(Context context) {
        return getState(context) == WifiManager.WIFI_STATE_ENABLED;
    }

    public static boolean isEnabling(Context context) {
        return getState(context) == WifiManager.WIFI_STATE_ENABLING;
    }

    /**
     * Uses the application context for the WifiManager. With no manager the state is UNKNOWN, so
     * both checks return false.
     */
    private static int getState(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wm == null ? WifiManager.WIFI_STATE_UNKNOWN : wm.getWifiState();
    }
}
