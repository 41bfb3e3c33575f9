/*
 * Stand-in for the PingStart ad SDK, which no registry serves. Only the members the app calls;
 * no network: ads are made from the unit id and delivered on the main looper.
 */
package com.pingstart.adsdk.h;

import android.content.Context;
import android.view.View;

/** Banner view delivered by d.j. */
public class b extends View {
    public b(Context context) {
        super(context);
    }
}
