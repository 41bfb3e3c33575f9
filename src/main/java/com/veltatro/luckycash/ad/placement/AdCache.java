/*
 * Keeps a per-placement queue of ready ads. Loaders append to it, and callers draw from it in
 * order. addAd enqueues an ad and, for cache-enabled placements, starts image loading for the
 * head. takeNext dequeues the head, preloads the new head, skips expired ads, and asks
 * ADController for a new load when the queue runs low or is empty.
 */
package com.veltatro.luckycash.ad.placement;

import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.analytics.Analytics;
import com.veltatro.luckycash.global.EarnCashApplication;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AdCache {
    private int placementId;
    /**
     * Only set and read from outside; nothing in this class changes it.
     */
    private boolean loaded = false;
    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    /**
     * The list is synchronized per call, and LinkedList keeps remove(0) cheap for the head-first
     * takes.
     */
    private List<AdHolder> ads = Collections.synchronizedList(new LinkedList<AdHolder>());

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Steps i back after each removal, so the element shifted into slot i is checked too. Example:
     * [fresh, old, old, fresh] leaves two ads, tracks two failures and returns 2.
     */
    public int purgeExpired() {
        for(int i = 0; i < ads.size(); i++) {
            AdHolder ad = ads.get(i);
            if (ad.isExpired()) {
                ads.remove(i);
                //产生缓存异常
                Analytics.getInstance().trackFailure("cache_locker_screen_ad");
                i --;
            }
        }

        return ads.size();
    }

    public AdHolder takeNext(boolean autoRefresh) {
        AdHolder ad = null;
        if (ads.size() > 0) {
            ad= ads.remove(0);
            // Images are preloaded only for the new head, the next ad a take would return.
            if (ads.size() > 0) {
                if (AdUtils.isCacheEnabled(placementId)) {
                    ads.get(0).loadImages();
                }
            }
            // With one or zero ads left after the take and autoRefresh set, a load is requested
            // for this placement. The event is tracked only if loadPlacement returns true.
            if (ads.size() <= 1 && autoRefresh) {
                boolean requested = ADController.getInstance(EarnCashApplication.getAppContext()).loadPlacement(placementId, AdUtils.getSourceType(placementId));
                if(requested) {
                    Analytics.getInstance().trackEvent("cache_locker_screen_ad", "缓存用完了");
                }
            }
            // An expired ad is replaced by recursing, and each level consumes one more ad. The
            // recursion ends at a fresh ad or at an empty cache, which returns null.
            if (ad.isExpired()) {
                //产生缓存异常
                Analytics.getInstance().trackFailure("cache_locker_screen_ad");
                ad = takeNext(autoRefresh);
            }

        } else {
            // An empty cache always requests a load, whatever autoRefresh is.
            boolean requested =  ADController.getInstance(EarnCashApplication.getAppContext()).loadPlacement(placementId, AdUtils.getSourceType(placementId));
            if (requested) {
                Analytics.getInstance().trackEvent("cache_locker_screen_ad", "没有缓存");
            }
        }

        return ad;
    }

    public void addAd(AdHolder ad) {
        ads.add(ad);

        // Only an ad that becomes the sole entry starts image loading; later additions wait until
        // takeNext makes them the head.
        if (ads.size() == 1 && AdUtils.isCacheEnabled(placementId)) {
            ad.loadImages();
        }
    }
}
