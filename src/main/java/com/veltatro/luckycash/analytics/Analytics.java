/*
 * Logs each analytics call as one info line under one tag. Example: trackResult("x", true, "y")
 * logs "x: success y".
 */
package com.veltatro.luckycash.analytics;

import com.veltatro.luckycash.utils.LogUtils;

/**
 * Records analytics events to the log; there is no analytics service.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    private static final Analytics instance = new Analytics();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return instance;
    }

    public void trackFailure(String event) {
        LogUtils.info(TAG, event + ": failure");
    }

    public void trackEvent(String event, String label) {
        LogUtils.info(TAG, event + ": " + label);
    }

    public void trackResult(String event, boolean success, String label) {
        LogUtils.info(TAG, event + ": " + (success ? "success" : "failure") + " " + label);
    }

    public void onOfferActivated(String packageName) {
        LogUtils.info(TAG, "offer activated: " + packageName);
    }
}
