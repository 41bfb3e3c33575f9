/*
 * Stand-in for the PingStart ad SDK, which no registry serves. Only the members the app calls;
 * no network: ads are made from the unit id and delivered on the main looper.
 */
package com.pingstart.adsdk.c;

import android.view.View;

/** Callbacks of a banner load (d.j). */
public interface a {
    void onAdLoaded(View banner);

    void onAdError(String error);

    void onAdClicked();
}
