/*
 * Stand-in for the Facebook share SDK, which no registry serves. Only the members the app uses.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** The Like button; the app only names its object types. */
public class LikeView extends FrameLayout {

    public enum ObjectType {
        PAGE
    }

    public LikeView(Context context) {
        super(context);
    }
}
