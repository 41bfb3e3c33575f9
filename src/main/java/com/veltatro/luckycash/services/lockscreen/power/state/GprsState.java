package com.veltatro.luckycash.services.lockscreen.power.state;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GprsState {

    /**
     * @return true while the mobile data connection is up
     */
    public static boolean isEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getDataState() == TelephonyManager.DATA_CONNECTED;
    }
}
