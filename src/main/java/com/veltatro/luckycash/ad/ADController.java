package com.veltatro.luckycash.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.facebook.ads.Ad;
import com.veltatro.luckycash.ad.loader.AdLoader;
import com.veltatro.luckycash.ad.loader.PingStartLoader;
import com.veltatro.luckycash.ad.placement.AdCache;
import com.veltatro.luckycash.ad.placement.AdConfig;
import com.veltatro.luckycash.ad.placement.AdHolder;
import com.veltatro.luckycash.ad.placement.AdPlacement;
import com.veltatro.luckycash.ad.placement.AdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads ads for placements: holds the ad config (the request gates), the cached ads and the
 * listeners added per placement. Every load is reported to the listener passed in (may be null)
 * and to the listeners added for that placement.
 */
public class ADController {

    public interface ADListener {
        void onADLoadStart();

        void onADLoadFailed(String msg);

        void onADLoadFinish(AdHolder adHolder);

        void onADClick(Ad ad);
    }

    /** Does nothing; override the callbacks you need. */
    public static class ADListenerAdapter implements ADListener {
        @Override
        public void onADLoadStart() {
        }

        @Override
        public void onADLoadFailed(String msg) {
        }

        @Override
        public void onADLoadFinish(AdHolder adHolder) {
        }

        @Override
        public void onADClick(Ad ad) {
        }
    }

    private static ADController instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdConfig adConfig = new AdConfig();
    private final SparseArray<AdCache> cachedAds = new SparseArray<AdCache>();
    private final SparseArray<List<ADListener>> listeners = new SparseArray<List<ADListener>>();

    private ADController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ADController getInstance(Context context) {
        if (instance == null) {
            instance = new ADController(context);
        }
        return instance;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public SparseArray<AdCache> getCachedAds() {
        return cachedAds;
    }

    public void addListener(int placementId, ADListener listener) {
        List<ADListener> list = listeners.get(placementId);
        if (list == null) {
            list = new ArrayList<ADListener>();
            listeners.put(placementId, list);
        }
        list.add(listener);
    }

    public void removeListener(int placementId, ADListener listener) {
        List<ADListener> list = listeners.get(placementId);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Fails without a request when the placement's AdPlacement refuses it (a placement without
     * config is allowed). A cache-enabled placement takes its next cached ad, and loads one
     * directly when the cache has none. A shown ad is recorded on the AdPlacement. Like a load,
     * a refusal and a cached ad are reported later on the main looper, never inside this call.
     */
    public void loadNativeAd(final ADListener listener, final int placementId) {
        final AdPlacement placement = adConfig.getPlacement(placementId);
        if (placement != null && !placement.shouldRequest()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ADListener l : listenersFor(listener, placementId)) {
                        l.onADLoadFailed("placement " + placementId + " may not request now");
                    }
                }
            });
            return;
        }
        for (ADListener l : listenersFor(listener, placementId)) {
            l.onADLoadStart();
        }
        final AdHolder cached = AdUtils.isCacheEnabled(placementId) ? getCache(placementId).takeNext(true) : null;
        if (cached != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyLoaded(listener, placementId, placement, cached);
                }
            });
            return;
        }
        AdLoader loader = new PingStartLoader(context, placementId);
        loader.setAdListener(new AdLoader.AdListener() {
            @Override
            public void onAdLoaded(AdHolder adHolder) {
                notifyLoaded(listener, placementId, placement, adHolder);
            }

            @Override
            public void onAdClicked(Ad ad, int adType) {
                notifyClicked(listener, placementId, ad);
            }

            @Override
            public void onAdLoadFailed() {
                for (ADListener l : listenersFor(listener, placementId)) {
                    l.onADLoadFailed("no ad for placement " + placementId);
                }
            }
        });
        loader.loadNativeAd();
    }

    /**
     * Prestrains count ads into the placement's AdCache. Returns false, requesting nothing, when
     * the placement has no PingStart unit id. Clicks on these ads reach the added listeners.
     */
    public boolean loadPlacement(final int placementId, int count) {
        AdLoader loader = new PingStartLoader(context, placementId);
        if (TextUtils.isEmpty(loader.getAdSlot().getUnitId())) {
            return false;
        }
        loader.setAdListener(new AdLoader.AdListener() {
            @Override
            public void onAdLoaded(AdHolder adHolder) {
            }

            @Override
            public void onAdClicked(Ad ad, int adType) {
                notifyClicked(null, placementId, ad);
            }

            @Override
            public void onAdLoadFailed() {
            }
        });
        loader.prestrainAd(count);
        return true;
    }

    private AdCache getCache(int placementId) {
        AdCache cache = cachedAds.get(placementId);
        if (cache == null) {
            cache = new AdCache();
            cache.setPlacementId(placementId);
            cachedAds.put(placementId, cache);
        }
        return cache;
    }

    private void notifyLoaded(ADListener listener, int placementId, AdPlacement placement, AdHolder adHolder) {
        if (placement != null) {
            placement.recordShown();
        }
        for (ADListener l : listenersFor(listener, placementId)) {
            l.onADLoadFinish(adHolder);
        }
    }

    private void notifyClicked(ADListener listener, int placementId, Ad ad) {
        for (ADListener l : listenersFor(listener, placementId)) {
            l.onADClick(ad);
        }
    }

    /** A copy, so that a listener may remove itself while it is called. */
    private List<ADListener> listenersFor(ADListener listener, int placementId) {
        List<ADListener> result = new ArrayList<ADListener>();
        if (listener != null) {
            result.add(listener);
        }
        List<ADListener> added = listeners.get(placementId);
        if (added != null) {
            result.addAll(added);
        }
        return result;
    }
}
