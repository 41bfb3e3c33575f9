/*
 * Keeps all of NativeADView's behaviour and only supplies the layout, so the uninstall screen's ad
 * card is inflated from ad_native_card.
 */
package com.veltatro.luckycash.uninstall.view;

import android.content.Context;
import android.util.AttributeSet;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.ad.view.NativeADView;

/** The native ad card of the uninstall screen. */
public class NativeADViewForUninstall extends NativeADView {

    public NativeADViewForUninstall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ad_native_card;
    }
}
