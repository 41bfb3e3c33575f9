/*
 * Stand-in for the PingStart ad SDK, which no registry serves. Only the members the app calls;
 * no network: ads are made from the unit id and delivered on the main looper.
 */
package com.pingstart.adsdk.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pingstart.adsdk.c.a;
import com.pingstart.adsdk.h.b;

/** Loads a banner; a click on the banner view reports onAdClicked. */
public class j {
    private final Context context;
    private a listener;

    public j(Context context, String appId, String unitId) {
        this.context = context;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            b banner = new b(context);
            banner.setOnClickListener(v -> listener.onAdClicked());
            listener.onAdLoaded(banner);
        });
    }
}
