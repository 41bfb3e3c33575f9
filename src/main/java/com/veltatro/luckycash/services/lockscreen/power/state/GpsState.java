/*
 * Reports whether the GPS provider is enabled, and false when there is no location service.
 */
package com.veltatro.luckycash.services.lockscreen.power.state;

import android.content.Context;
import android.location.LocationManager;

public class GpsState {

    public static boolean isEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
