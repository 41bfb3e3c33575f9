/*
 * Inflates common_page_loading into itself when built from layout XML; it has no behaviour of its
 * own, so callers show or hide it.
 */
package com.veltatro.luckycash.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.veltatro.goodbuy.R;

/**
 * The full-page loader: a spinner over the page.
 */
public class CommonPageLoading extends FrameLayout {

    public CommonPageLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.common_page_loading, this);
    }
}
