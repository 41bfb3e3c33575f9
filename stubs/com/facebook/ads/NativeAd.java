/*
 * Stand-in for the Facebook Audience Network SDK, which no registry serves. Only the members the
 * app uses; it never loads an ad.
 */
package com.facebook.ads;

public class NativeAd {
    /** Null: no ad text was loaded. */
    public String getAdCallToAction() {
        return null;
    }
}
