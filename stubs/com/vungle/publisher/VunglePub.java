/* Stand-in for the Vungle publisher SDK, which is not served: only the members the app calls, no network. */
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {

    private static final VunglePub instance = new VunglePub();
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean initialized;

    public static VunglePub getInstance() {
        return instance;
    }

    public boolean init(Context context, String appId) {
        initialized = true;
        return true;
    }

    public void addEventListeners(EventListener... eventListeners) {
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void removeEventListeners(EventListener... eventListeners) {
        listeners.removeAll(Arrays.asList(eventListeners));
    }

    public boolean isAdPlayable() {
        return initialized;
    }

    /** Plays the ad to its end, without a click on the call to action. */
    public void playAd() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onAdStart();
            listener.onAdEnd(true, false);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
