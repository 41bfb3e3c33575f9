/* Stand-in for the Vungle publisher SDK, which is not served: only the members the app calls, no network. */
package com.vungle.publisher;

public interface EventListener {
    void onAdStart();

    void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onAdUnavailable(String reason);

    @Deprecated
    void onVideoView(boolean isCompleted, int watchedMillis, int videoMillis);
}
