/*
 * The row's child views must already exist, since bindData looks each one up by id on every call.
 * Binding fills them from one OfferItemInfo, and the click listener captures that same info, so a
 * tap always opens the offer bound last.
 */
package com.veltatro.luckycash.uninstall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.home.OfferDetailActivity;
import com.veltatro.luckycash.home.data.OfferItemInfo;

/**
 * One offer row of the uninstall screen: icon, name, description and coins; a tap opens the
 * offer's detail page.
 */
public class UnInstallOfferItem extends LinearLayout {

    public UnInstallOfferItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calling this again on a reused row overwrites the texts and replaces the click listener.
     */
    public void bindData(final OfferItemInfo info, DisplayImageOptions options) {
        // ImageLoader loads the icon asynchronously with the caller's display options, so the
        // image may appear after the texts.
        ImageLoader.getInstance().displayImage(info.getIcon(), (ImageView) findViewById(R.id.uninstall_offer_icon), options);
        ((TextView) findViewById(R.id.uninstall_offer_name)).setText(info.getAppName());
        ((TextView) findViewById(R.id.uninstall_offer_info)).setText(info.getInfo());
        ((TextView) findViewById(R.id.uninstall_offer_coins)).setText(getResources().getString(R.string.uninstall_offer_coins, info.getCoins()));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offer type 1 sets only the first flag and type 0 only the second; any other type
                // passes false for both, and "uninstall" tags where the page was opened from.
                OfferDetailActivity.start(getContext(), info.getAppId(), info.getClickUrl(), info.getAppName(),
                        info.getKey(), info.getOfferType() == 1, info.getOfferType() == 0, null, "uninstall");
            }
        });
    }
}
