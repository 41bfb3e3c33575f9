/*
 * Stand-in for the PingStart ad SDK, which no registry serves. Only the members the app calls;
 * no network: ads are made from the unit id and delivered on the main looper.
 */
package com.pingstart.adsdk.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pingstart.adsdk.c.c;

/** Loads an interstitial ad. */
public class k {
    private c listener;

    public k(Context context, String appId, String unitId) {
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
    }
}
