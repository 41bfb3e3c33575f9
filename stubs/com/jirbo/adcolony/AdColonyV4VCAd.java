/* Stand-in for the AdColony SDK, which is not served: only the members the app calls, no network. */
package com.jirbo.adcolony;

public class AdColonyV4VCAd {

    private f listener;

    public AdColonyV4VCAd withListener(f listener) {
        this.listener = listener;
        return this;
    }

    /** Plays the video to its end: started, finished as shown, then rewarded. */
    public boolean show() {
        AdColonyAd ad = new AdColonyAd();
        if (listener != null) {
            listener.b(ad);
            listener.a(ad);
        }
        for (j rewardListener : AdColony.rewardListeners) {
            rewardListener.a(new k());
        }
        return true;
    }
}
