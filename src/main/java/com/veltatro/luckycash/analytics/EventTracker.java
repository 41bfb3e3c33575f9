/*
 * Logs each user action as "page: action", plus " (element)" when given.
 */
package com.veltatro.luckycash.analytics;

import com.veltatro.luckycash.utils.LogUtils;

/**
 * Records user actions per page to the log.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void trackEvent(String page, String action) {
        LogUtils.info(TAG, page + ": " + action);
    }

    public static void trackEvent(String page, String action, String element) {
        LogUtils.info(TAG, page + ": " + action + " (" + element + ")");
    }
}
