package com.veltatro.luckycash.services.lockscreen.power.util;

import android.content.Context;

public abstract class PowerComponentBase {

    protected static Context context;

    /**
     * Sets the application context the power components work with; null clears it.
     */
    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public abstract void release();
}
