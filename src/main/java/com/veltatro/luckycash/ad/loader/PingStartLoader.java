/*
 * Connects one ad SDK to the AdLoader contract. Each load method first checks the slot's unit id.
 * It then builds an SDK object from the context, a fixed app id and a unit id, attaches an
 * anonymous handler with a(...), and calls a(). The handlers turn results into AdHolder objects
 * and pass them to getAdListener(), or call notifyLoadFailed() on error. prestrainAd instead fills
 * the shared AdCache for the slot's placement, held in ADController, and reports onAdLoaded(null).
 * Every holder is stamped with getAdType(), so consumers know which holder fields this loader
 * fills.
 */
package com.veltatro.luckycash.ad.loader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.ad.placement.AdCache;
import com.veltatro.luckycash.ad.placement.AdHolder;
import com.veltatro.luckycash.ad.placement.AdSlot;
import com.veltatro.luckycash.analytics.Analytics;
import com.veltatro.luckycash.utils.LogUtils;
import com.veltatro.luckycash.utils.MessageUtil;
import com.pingstart.adsdk.d.j;
import com.pingstart.adsdk.d.k;
import com.pingstart.adsdk.d.l;
import com.pingstart.adsdk.d.m;
import com.pingstart.adsdk.model.Ad;

import java.util.List;

public class PingStartLoader extends AdLoader {
    /**
     * The log tag comes from the runtime class name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();


    /**
     * Only delegates to AdLoader; this form takes a bare placement id, the other a full slot.
     */
    public PingStartLoader(Context context,int placementId){
        super(context,placementId);
    }

    public PingStartLoader(Context context,AdSlot adSlot){
        super(context,adSlot);
    }
    @Override
    public int getAdType() {
        return 3;
    }

    @Override
    public void loadNativeAd() {
        // An empty or null unit id fails at once, before any SDK object is built;
        // TextUtils.isEmpty covers both cases.
        if (TextUtils.isEmpty(getAdSlot().getUnitId())) {
            //报错
            notifyLoadFailed();

        } else {

            // Declared final because the anonymous handler captures it and stores this same object
            // in the holder on success.
            final m nativeAdLoader = new m(getContext(),"YOUR_PINGSTART_APP_ID",getAdSlot().getUnitId());
            LogUtils.debug(tag,"loadNativeAD----------------start:" +getAdSlot().getUnitId());
            // The handler is attached before the no-argument a() call at the end of this branch.
            nativeAdLoader.a(new com.pingstart.adsdk.c.e() {
                @Override
                public void onAdError(String error) {
                    LogUtils.debug(tag, "PingStartAD--onAdError:" + error);
                    // On error the listener gets notifyLoadFailed only, never an onAdLoaded call.
                    notifyLoadFailed();
                    MessageUtil.show("PingStartAD 广告加载失败，errorCode：" + error + ",广告位:" + getAdSlot().getPlacementId());
                    LogUtils.debug(tag,"loadNativeAD--------------error:" + getAdSlot().getUnitId());
                }

                @Override
                public void onAdClicked() {
                    if (getAdListener() != null) {
                        // Clicks carry a null holder and only the type code, so the click cannot
                        // be matched to a specific holder here.
                        getAdListener().onAdClicked(null,getAdType());
                    }
                    LogUtils.debug(tag, "PingStartAD--onAdClicked");
                }

                @Override
                public void onAdLoaded(com.pingstart.adsdk.model.b adModel) {
                    LogUtils.debug(tag, "PingStartAD--onAdLoaded");
                    // A null model ends the callback with no report at all: neither onAdLoaded nor
                    // notifyLoadFailed runs.
                    if(adModel != null) {
                        AdHolder adHolder = new AdHolder();

                        // A model whose g() value equals "facebook" in any case is dropped the
                        // same way, with no success or failure callback.
                        if (adModel.g().equalsIgnoreCase("facebook")) {
                            return;
                        } else {
                            adHolder.adType = getAdType();
                            adHolder.pingstartAdModel = adModel;
                            adHolder.coverUrl = adModel.e();
                            adHolder.adId = adModel.b();
                            adHolder.iconUrl = adModel.d();
                            adHolder.adTitle = adModel.c();
                            adHolder.callToAction = adModel.f();
                            // The holder keeps both the model and the loader object that produced
                            // it.
                            adHolder.pingstartAd = nativeAdLoader;
                            // adSource is filled only when the model is also an Ad; otherwise the
                            // field keeps its default.
                            if(adModel instanceof Ad) {
                                Ad ad =(Ad) adModel;
                                adHolder.adSource = ad.a();
                            }
                            MessageUtil.show("PingStart ps广告加载成功,广告位:" + getAdSlot().getPlacementId());
                            // With no listener set, the built holder is discarded after the toast.
                            if (getAdListener() != null)
                                getAdListener().onAdLoaded(adHolder);
                        }
                    }

                }
            });
            nativeAdLoader.a();

        }

    }

    @Override
    public void loadInterstitialAd() {
        // The same unit id precondition as the native path applies.
        if (TextUtils.isEmpty(getAdSlot().getUnitId())) {
            //报错
            notifyLoadFailed();
        } else {
            // Final because the handler stores this object in the holder as pingstartInterstitial.
            final k pingStartInterstitialAd = new k(getContext(),"YOUR_PINGSTART_APP_ID",getAdSlot().getUnitId());
            pingStartInterstitialAd.a(new com.pingstart.adsdk.c.c() {
                @Override
                public void onAdClosed() {

                    // A close is only logged; the listener is not told.
                    LogUtils.debug(tag, "onAdClosed");
                }

                @Override
                public void onAdLoaded() {
                    MessageUtil.show("PingStart InterstitialAD加载成功");
                    // Unlike the native path, the holder is built only when a listener exists. It
                    // carries just the type and the interstitial object, with no title, icon or
                    // cover fields.
                    if (getAdListener() != null) {
                        AdHolder adHolder = new AdHolder();
                        adHolder.adType = getAdType();
                        adHolder.pingstartInterstitial = pingStartInterstitialAd;
                        getAdListener().onAdLoaded(adHolder);
                    }
                }

                @Override
                public void onAdError(String error) {
                    LogUtils.debug(tag, "loadInterstitialAD--onAdError:" +error);
                    notifyLoadFailed();
                    MessageUtil.show("PingStart 广告加载失败，errorCode：" + error + ",广告位:" + getAdSlot().getPlacementId());
                }

                @Override
                public void onAdClicked() {
                    LogUtils.debug(tag, "onAdClicked");
                    if (getAdListener() != null) {
                        getAdListener().onAdClicked(null,getAdType());
                    }
                }
            });

            pingStartInterstitialAd.a();
        }
    }

    @Override
    public void prestrainAd(int number) {
        // The precondition checks the slot's own unit id, even though the request below may use a
        // different id.
        if(TextUtils.isEmpty(getAdSlot().getUnitId())){
            //报错
            notifyLoadFailed();
        }else{
            // The request id comes from resolveUnitId rather than the slot, and number is passed
            // through unchanged. Example: placement 22 keeps its unit id, while placement 5 is
            // sent with the fixed id.
            final l nativeAdsLoader = new l(getContext(),"YOUR_PINGSTART_APP_ID",resolveUnitId(getAdSlot()),number);
            LogUtils.debug(tag,"+++++++++++++++++" + getAdSlot().getUnitId());
            nativeAdsLoader.a(new com.pingstart.adsdk.c.d() {
                @Override
                public void onAdError(String error) {
                    LogUtils.debug(tag, "prestrainAD--onAdError:" + error);

                    notifyLoadFailed();
                    MessageUtil.show("PingStart 广告加载失败，errorCode：" + error + ",广告位:" + getAdSlot().getPlacementId());
                }

                @Override
                public void onAdLoaded(List<com.pingstart.adsdk.model.b> responses) {
                    // A null or empty batch counts as a failed load.
                    if ( responses == null || responses.size() <=0 ) {
                        //加载失败
                        notifyLoadFailed();
                    }else{
                        LogUtils.debug(tag, "prestrainBean ad:" + responses.size());
                        // Looks up the shared cache by placement id, and creates and registers one
                        // on first use, so later batches append to the same cache.
                        AdCache cache = ADController.getInstance(getContext()).getCachedAds().get(getAdSlot().getPlacementId());
                        if (cache == null) {
                            cache = new AdCache();
                            cache.setPlacementId(getAdSlot().getPlacementId());
                            ADController.getInstance(getContext()).getCachedAds().put(getAdSlot().getPlacementId(), cache);
                        }

                        // Each model in the batch becomes one holder, in list order, appended to
                        // the cache's tail.
                        for (int i = 0; i < responses.size(); i++) {
                            AdHolder adHolder = new AdHolder();
                            com.pingstart.adsdk.model.b adModel = responses.get(i);
                            // This toast appears once per cached ad, not once per batch.
                            MessageUtil.show("PingStartAD 缓存广告成功,广告位:" + getAdSlot().getPlacementId());
                            adHolder.adType = getAdType();
                            adHolder.pingstartAdModel = adModel;
                            // Every holder in one batch references the same nativeAdsLoader
                            // object.
                            adHolder.pingstartNativeAds = nativeAdsLoader;
                            adHolder.coverUrl = adModel.e();
                            adHolder.adId = adModel.b();
                            adHolder.iconUrl = adModel.d();
                            adHolder.adTitle = adModel.c();
                            adHolder.callToAction = adModel.f();
                            if(adModel instanceof Ad) {
                                Ad ad =(Ad) adModel;
                                adHolder.adSource = ad.a();
                            }
                            // addAd also starts image loading when this ad becomes the only one in
                            // a cache-enabled placement.
                            cache.addAd(adHolder);
                        }
                        if (getAdListener() != null) {
                            // The listener gets null instead of a holder, because the ads now sit
                            // in the AdCache for this placement.
                            getAdListener().onAdLoaded(null);
                        }
                        // Success is tracked once per batch, after every ad has been added.
                        Analytics.getInstance().trackResult("cache_locker_screen_ad", true, "");
                    }
                }

                @Override
                public void onAdClicked() {
                    if (getAdListener()!= null) {
                        getAdListener().onAdClicked(null,getAdType());
                    }
                    MessageUtil.show("pingstart ps缓存广告点击,广告位:" + getAdSlot().getPlacementId());
                }
            });
            nativeAdsLoader.a();

        }

    }

    @Override
    public void loadBannerAd() {
        // The same unit id precondition applies to banners.
        if (TextUtils.isEmpty(getAdSlot().getUnitId())) {
            notifyLoadFailed();
        } else {
            final j bannerLoader = new j(getContext(),"YOUR_PINGSTART_APP_ID",getAdSlot().getUnitId());
            bannerLoader.a(new com.pingstart.adsdk.c.a() {
                @Override
                public void onAdLoaded(View adView) {
                    // Only a view of class h.b with a listener present is wrapped in a holder. Any
                    // other view, or a missing listener, produces no holder, yet the success toast
                    // below still shows.
                    if (adView instanceof com.pingstart.adsdk.h.b && getAdListener() != null ) {

                        com.pingstart.adsdk.h.b bannerView = (com.pingstart.adsdk.h.b) adView;
                        AdHolder adHolder = new AdHolder();
                        adHolder.pingstartBanner = bannerView;
                        adHolder.adType = getAdType();
                        getAdListener().onAdLoaded(adHolder);
                    }
                    MessageUtil.show("PingStartAD loadBannerAD成功");
                }

                @Override
                public void onAdError(String error) {
                    LogUtils.debug(tag, "loadBannerAD--onAdError:" +error);
                    notifyLoadFailed();
                    // The failure toast includes the placement id, not the unit id.
                    MessageUtil.show("PingStart 广告加载失败，errorCode："+error +",广告位:" + getAdSlot().getPlacementId());
                }

                @Override
                public void onAdClicked() {
                    if (getAdListener() != null) {
                        getAdListener().onAdClicked(null,getAdType());
                    }

                }
            });

            bannerLoader.a();

        }
    }

    /**
     * Example: slot (22, "u1") returns "u1", while slot (5, "u1") returns the fixed slot id. Only
     * placement 22 keeps its own unit id.
     */
    private String resolveUnitId(AdSlot adSlot) {
        switch(adSlot.getPlacementId()) {

            case 22:
            {
                return adSlot.getUnitId();
            }
            default:
            {
                return "YOUR_PINGSTART_SLOT_ID";
            }
        }
    }
}
