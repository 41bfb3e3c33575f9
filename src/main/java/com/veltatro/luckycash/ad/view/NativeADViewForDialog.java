package com.veltatro.luckycash.ad.view;

import android.content.Context;
import android.util.AttributeSet;

import com.veltatro.goodbuy.R;

/** The native ad card of the coin dialogs; the dialog's own button clicks it (performClick). */
public class NativeADViewForDialog extends NativeADView {

    public NativeADViewForDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ad_native_card;
    }

    /** Empties the card until an ad is shown in it. */
    public void init() {
        titleView.setText(null);
        bodyView.setText(null);
        callToActionView.setText(null);
        iconView.setImageResource(R.drawable.ad_icon_placeholder);
        coverView.setImageResource(R.drawable.ad_cover_placeholder);
    }
}
