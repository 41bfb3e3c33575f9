package com.veltatro.luckycash.ad.loader;

import android.content.Context;

import com.facebook.ads.Ad;
import com.veltatro.luckycash.ad.placement.AdHolder;
import com.veltatro.luckycash.ad.placement.AdSlot;
import com.veltatro.luckycash.ad.placement.PlacementIds;

/**
 * Base of the loaders of one ad source. A loader serves one AdSlot and reports to its AdListener.
 */
public abstract class AdLoader {

    /** What a loader reports; the ADController turns it into ADController.ADListener calls. */
    public interface AdListener {
        /** Null for a prestrain, whose ads go into the cache. */
        void onAdLoaded(AdHolder adHolder);

        void onAdClicked(Ad ad, int adType);

        void onAdLoadFailed();
    }

    private final Context context;
    private final AdSlot adSlot;
    private AdListener adListener;

    /** The unit id is this loader's source's id for the placement (see PlacementIds). */
    public AdLoader(Context context, int placementId) {
        this.context = context;
        this.adSlot = new AdSlot(placementId, PlacementIds.getPlacementId(placementId, getAdType()));
    }

    public AdLoader(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    /** The source type code, as in PlacementIds.getPlacementId. */
    public abstract int getAdType();

    public abstract void loadNativeAd();

    public abstract void loadInterstitialAd();

    /** Loads number ads into ADController's cache for the slot's placement. */
    public abstract void prestrainAd(int number);

    public abstract void loadBannerAd();

    public Context getContext() {
        return context;
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    protected void notifyLoadFailed() {
        if (adListener != null) {
            adListener.onAdLoadFailed();
        }
    }
}
