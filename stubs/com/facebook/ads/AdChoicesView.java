/*
 * Stand-in for the Facebook Audience Network SDK, which no registry serves. Only the members the
 * app uses; it never loads an ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The AdChoices badge of a native ad; this one stays empty. */
public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
