/*
 * Holds one ad loaded from one of several ad SDKs, along with its text fields, image URLs, bitmaps
 * and the time it was created. loadImages fetches the cover and icon asynchronously through the
 * shared ImageLoader and stores each bitmap when its load completes. isExpired compares the age
 * since construction against a lifetime chosen by adType.
 */
package com.veltatro.luckycash.ad.placement;

import android.graphics.Bitmap;
import android.view.View;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pingstart.adsdk.d.k;
import com.pingstart.adsdk.d.l;
import com.pingstart.adsdk.d.m;

public class AdHolder {
    public com.google.android.gms.ads.AdView adMobBanner;
    public com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    public NativeExpressAdView adMobNativeExpress;
    public NativeAd facebookNativeAd;
    public AdView facebookAdView;
    public InterstitialAd facebookInterstitial;
    public m pingstartAd;
    public k pingstartInterstitial;
    public l pingstartNativeAds;
    public com.pingstart.adsdk.h.b pingstartBanner;
    public com.pingstart.adsdk.model.b pingstartAdModel;
    public Bitmap iconBitmap, coverBitmap;
    public String iconUrl;
    public String coverUrl;
    public String adBody;
    public String adId;
    public String adTitle;
    public String callToAction;
    public String adSource;
    /**
     * Decides both whether loadImages fetches images and which lifetime isExpired applies.
     */
    public int adType;
    public com.duapps.ad.entity.a.a duAd;
    private DisplayImageOptions iconOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
    private DisplayImageOptions coverOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
    /**
     * Set once, when the holder is constructed; isExpired measures age from this moment.
     */
    private long createdAt = System.currentTimeMillis();

    /**
     * Both loads run asynchronously, so coverBitmap and iconBitmap keep their previous values
     * until each callback fires. Only coverUrl is tested, yet the icon request is made as well.
     */
    public void loadImages() {

        // 0: Facebook
        if (adType != 0 && coverUrl != null) {
            ImageLoader.getInstance().loadImage(coverUrl, coverOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    coverBitmap = loadedImage;
                }
            });

            ImageLoader.getInstance().loadImage(iconUrl, iconOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    iconBitmap = loadedImage;
                }
            });
        }
    }

    /**
     * Lifetimes by adType are 3 hours for 0, one hour for 2, forty minutes for 3, thirty minutes
     * for 4, two hours for 5, and 8 hours for any other value. Each bound is inclusive: a type-3
     * ad aged exactly 2,400,000 ms is still fresh, while at 41 minutes (2,460,000 ms) it is
     * expired. The largest product, 28,800,000, fits in an int.
     */
    public boolean isExpired() {
        boolean isExpired = true;
        if (adType == 0) {
            if ((System.currentTimeMillis() - createdAt) <= 3 * 60 * 60 * 1000) {
                isExpired = false;
            }
        } else if (adType == 3) {
            if ((System.currentTimeMillis() - createdAt) <= 40 * 60 * 1000) {
                isExpired = false;
            }
        } else if (adType == 4) {
            if ((System.currentTimeMillis() - createdAt) <= 30 * 60 * 1000) {
                isExpired = false;
            }
        } else if (adType == 2) {
            if ((System.currentTimeMillis() - createdAt) <= 60 * 60 * 1000) {
                isExpired = false;
            }
        } else if (adType == 5) {
            if ((System.currentTimeMillis() - createdAt) <= 2 * 60 * 60 * 1000) {
                isExpired = false;
            }
        } else {
            if ((System.currentTimeMillis() - createdAt) <= 8 * 60 * 60 * 1000) {
                isExpired = false;
            }
        }
        return isExpired;
    }
}
