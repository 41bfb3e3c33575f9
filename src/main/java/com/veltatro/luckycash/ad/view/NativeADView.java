/*
 * The subclass gives the layout; the constructor finds the five child views in it. loadAd asks
 * ADController for an ad through the fixed loadListener, which binds a loaded ad into the views,
 * makes the whole view its click target and forwards each callback to the optional listener.
 * destroy drops the forwarding and the click registration.
 */
package com.veltatro.luckycash.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.ad.placement.AdHolder;

/**
 * A native ad: inflates its subclass's layout (ids ad_icon, ad_title, ad_body,
 * ad_call_to_action, ad_cover), loads the ad of a placement through ADController, shows it and
 * passes the load to its ADListener. A click anywhere on the view is the ad click.
 */
public abstract class NativeADView extends FrameLayout {

    /**
     * Static, so every ad view shares the cache settings; the placeholder shows while loading, for
     * an empty URL and on failure.
     */
    private static final DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.ad_icon_placeholder)
            .showImageForEmptyUri(R.drawable.ad_icon_placeholder).showImageOnFail(R.drawable.ad_icon_placeholder)
            .build();
    private static final DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.ad_cover_placeholder)
            .showImageForEmptyUri(R.drawable.ad_cover_placeholder).showImageOnFail(R.drawable.ad_cover_placeholder)
            .build();

    protected final TextView titleView, bodyView, callToActionView;
    protected final ImageView iconView, coverView;
    private ADController.ADListener adListener;
    private AdHolder adHolder;

    /**
     * The one listener handed to ADController; setADListener can swap or clear the receiver
     * without a new load.
     */
    private final ADController.ADListener loadListener = new ADController.ADListener() {
        @Override
        public void onADLoadStart() {
            if (adListener != null) {
                adListener.onADLoadStart();
            }
        }

        @Override
        public void onADLoadFailed(String msg) {
            if (adListener != null) {
                adListener.onADLoadFailed(msg);
            }
        }

        @Override
        public void onADLoadFinish(AdHolder holder) {
            // Kept so destroy can later release the click view.
            adHolder = holder;
            AdViewBinder.bindTitle(titleView, holder);
            AdViewBinder.bindBody(bodyView, holder);
            AdViewBinder.bindCallToAction(callToActionView, holder);
            AdViewBinder.bindIcon(iconView, holder, iconOptions);
            AdViewBinder.bindCoverImage(coverView, holder, coverOptions);
            // The whole view, not one child, is registered, so a tap anywhere counts as the ad
            // click.
            AdViewBinder.registerClickView(getContext(), NativeADView.this, holder);
            if (adListener != null) {
                adListener.onADLoadFinish(holder);
            }
        }

        @Override
        public void onADClick(Ad ad) {
            if (adListener != null) {
                adListener.onADClick(ad);
            }
        }
    };

    public NativeADView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayoutId runs during this super-constructor, before subclass fields are set, so it
        // must return a constant.
        inflate(context, getLayoutId(), this);
        titleView = findViewById(R.id.ad_title);
        bodyView = findViewById(R.id.ad_body);
        callToActionView = findViewById(R.id.ad_call_to_action);
        iconView = findViewById(R.id.ad_icon);
        coverView = findViewById(R.id.ad_cover);
    }

    protected abstract int getLayoutId();

    public void setADListener(ADController.ADListener listener) {
        this.adListener = listener;
    }

    public void loadAd(int placementId) {
        // Passed as the direct listener, so this view hears its own load along with the
        // placement's added listeners.
        ADController.getInstance(getContext()).loadNativeAd(loadListener, placementId);
    }

    /** Stops passing loads on and releases the shown ad's click view. */
    public void destroy() {
        // Cleared first, so the forwarding checks drop any later callback.
        adListener = null;
        if (adHolder != null) {
            AdViewBinder.unregisterView(this, adHolder);
            adHolder = null;
        }
    }
}
