/* Stand-in for the AdColony SDK, which is not served: only the members the app calls, no network. */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {

    static final List<j> rewardListeners = new ArrayList<>();
    private static final List<String> zones = new ArrayList<>();

    public static void a(j listener) {
        rewardListeners.add(listener);
    }

    public static void b(j listener) {
        rewardListeners.remove(listener);
    }

    /** Availability listeners: never told anything here. */
    public static void a(e listener) {
    }

    public static void b(e listener) {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        zones.addAll(Arrays.asList(zoneIds));
    }

    /** "active" for a configured zone. */
    public static String statusForZone(String zoneId) {
        return zones.contains(zoneId) ? "active" : "unknown";
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
