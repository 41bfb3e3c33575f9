/* Stand-in for the Appnext SDK, which is not served: only the members the app calls, no network. */
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo {

    private boolean loaded;
    private OnVideoEnded callback;

    public RewardedVideo(Context context, String placementId) {
    }

    public void setOrientation(String orientation) {
    }

    public void loadAd() {
        loaded = true;
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback) {
        this.callback = callback;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Plays the video to its end. */
    public void showAd() {
        if (callback != null) {
            callback.videoEnded();
        }
    }

    public void destroy() {
        loaded = false;
    }
}
