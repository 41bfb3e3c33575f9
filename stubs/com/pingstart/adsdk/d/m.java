/*
 * Stand-in for the PingStart ad SDK, which no registry serves. Only the members the app calls;
 * no network: ads are made from the unit id and delivered on the main looper.
 */
package com.pingstart.adsdk.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pingstart.adsdk.c.e;
import com.pingstart.adsdk.model.Ad;

/** Loads one native ad. */
public class m {
    private final String unitId;
    private e listener;

    public m(Context context, String appId, String unitId) {
        this.unitId = unitId;
    }

    public void a(e listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(new Ad(unitId, 0)));
    }

    /** A click on the view showing the ad reports onAdClicked. */
    public void a(View view) {
        view.setOnClickListener(v -> listener.onAdClicked());
    }
}
