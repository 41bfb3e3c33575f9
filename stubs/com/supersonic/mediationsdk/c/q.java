/* Stand-in for the Supersonic mediation SDK, which is not served: only the members the app calls, no network. */
package com.supersonic.mediationsdk.c;

import android.app.Activity;

import com.supersonic.mediationsdk.model.Placement;

public class q {

    private static final q instance = new q();
    private n listener;
    private boolean initialized;

    public static q a() {
        return instance;
    }

    /** Sets the rewarded-video listener. */
    public void a(n listener) {
        this.listener = listener;
    }

    /** Removes the listener. */
    public void d() {
        listener = null;
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        initialized = true;
    }

    public boolean isRewardedVideoAvailable() {
        return initialized;
    }

    /** Plays the video to its end: opened, rewarded, closed. */
    public void showRewardedVideo(String placementName) {
        if (listener != null) {
            listener.w_();
            listener.a(new Placement(placementName));
            listener.x_();
        }
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void release(Activity activity) {
        initialized = false;
    }
}
