/*
 * Stand-in for the PingStart ad SDK, which no registry serves. Only the members the app calls;
 * no network: ads are made from the unit id and delivered on the main looper.
 */
package com.pingstart.adsdk.c;

/** Callbacks of an interstitial load (d.k). */
public interface c {
    void onAdClosed();

    void onAdLoaded();

    void onAdError(String error);

    void onAdClicked();
}
