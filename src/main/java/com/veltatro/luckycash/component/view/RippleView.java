/*
 * The shorter constructors chain to the three-argument one, which sets the drawable as foreground
 * so the ripple draws over the children.
 */
package com.veltatro.luckycash.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container that shows the theme's touch ripple when pressed.
 */
public class RippleView extends FrameLayout {

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Resolved from the context's theme, so the ripple follows that theme.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        setForeground(a.getDrawable(0));
        // Recycled only after getDrawable, because reading from a recycled array fails.
        a.recycle();
    }
}
