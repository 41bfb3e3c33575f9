/*
 * Logs ad events; the single instance is built at class load.
 */
package com.veltatro.luckycash.analytics;

import android.content.Context;

import com.veltatro.luckycash.utils.LogUtils;

/**
 * Records ad-related app events to the log.
 */
public class AdReporter {

    private static final AdReporter instance = new AdReporter();

    private AdReporter() {
    }

    public static AdReporter getInstance(Context context) {
        return instance;
    }

    public void reportResume() {
        LogUtils.info("AdReporter", "resume");
    }
}
