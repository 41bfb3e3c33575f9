/* Stand-in for the AdColony SDK, which is not served: only the members the app calls, no network. */
package com.jirbo.adcolony;

/** A video that played to its end. */
public class AdColonyAd {

    public boolean shown() {
        return true;
    }

    public boolean notShown() {
        return false;
    }

    public boolean canceled() {
        return false;
    }

    public boolean noFill() {
        return false;
    }

    public boolean skipped() {
        return false;
    }
}
