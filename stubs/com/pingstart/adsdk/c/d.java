/*
 * Stand-in for the PingStart ad SDK, which no registry serves. Only the members the app calls;
 * no network: ads are made from the unit id and delivered on the main looper.
 */
package com.pingstart.adsdk.c;

import com.pingstart.adsdk.model.b;

import java.util.List;

/** Callbacks of a multi-ad load (d.l). */
public interface d {
    void onAdError(String error);

    void onAdLoaded(List<b> ads);

    void onAdClicked();
}
