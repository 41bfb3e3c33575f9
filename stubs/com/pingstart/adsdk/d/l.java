/*
 * Stand-in for the PingStart ad SDK, which no registry serves. Only the members the app calls;
 * no network: ads are made from the unit id and delivered on the main looper.
 */
package com.pingstart.adsdk.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pingstart.adsdk.c.d;
import com.pingstart.adsdk.model.Ad;
import com.pingstart.adsdk.model.b;

import java.util.ArrayList;
import java.util.List;

/** Loads the requested number of native ads at once. */
public class l {
    private final String unitId;
    private final int count;
    private d listener;

    public l(Context context, String appId, String unitId, int count) {
        this.unitId = unitId;
        this.count = count;
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void a() {
        List<b> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new Ad(unitId, i));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(ads));
    }

    /** A click on the view showing one of the ads reports onAdClicked. */
    public void a(View view) {
        view.setOnClickListener(v -> listener.onAdClicked());
    }
}
