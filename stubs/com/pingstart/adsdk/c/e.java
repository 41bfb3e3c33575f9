/*
 * Stand-in for the PingStart ad SDK, which no registry serves. Only the members the app calls;
 * no network: ads are made from the unit id and delivered on the main looper.
 */
package com.pingstart.adsdk.c;

import com.pingstart.adsdk.model.b;

/** Callbacks of a native ad load (d.m). */
public interface e {
    void onAdError(String error);

    void onAdClicked();

    void onAdLoaded(b ad);
}
