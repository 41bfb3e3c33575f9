package com.veltatro.luckycash.ad.view;

import android.content.Context;
import android.util.AttributeSet;

import com.veltatro.goodbuy.R;

/** The native ad row of the offer lists. */
public class NativeADViewForOffer extends NativeADView {

    public NativeADViewForOffer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ad_native_row;
    }

    /** The position is the placement id; its ad is loaded. */
    public void setPosition(int position) {
        loadAd(position);
    }
}
