package com.veltatro.luckycash.ad.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltatro.luckycash.ad.placement.AdHolder;

/**
 * Puts an AdHolder's content into views and hands the click view to the ad's SDK.
 */
public class AdViewBinder {

    public static void bindTitle(TextView view, AdHolder adHolder) {
        view.setText(adHolder.adTitle);
    }

    /** A PingStart ad carries its body in its model. */
    public static void bindBody(TextView view, AdHolder adHolder) {
        view.setText(adHolder.pingstartAdModel != null ? adHolder.pingstartAdModel.h() : adHolder.adBody);
    }

    public static void bindCallToAction(TextView view, AdHolder adHolder) {
        view.setText(adHolder.callToAction);
    }

    /** Uses the bitmap AdHolder.loadImages already loaded, else loads iconUrl. */
    public static void bindIcon(ImageView view, AdHolder adHolder, DisplayImageOptions options) {
        if (adHolder.iconBitmap != null) {
            view.setImageBitmap(adHolder.iconBitmap);
        } else {
            ImageLoader.getInstance().displayImage(adHolder.iconUrl, view, options);
        }
    }

    /** Uses the bitmap AdHolder.loadImages already loaded, else loads coverUrl. */
    public static void bindCoverImage(ImageView view, AdHolder adHolder, DisplayImageOptions options) {
        if (adHolder.coverBitmap != null) {
            view.setImageBitmap(adHolder.coverBitmap);
        } else {
            ImageLoader.getInstance().displayImage(adHolder.coverUrl, view, options);
        }
    }

    /** A click on view then reaches the ad's SDK, which reports it to the loader's listener. */
    public static void registerClickView(Context context, View view, AdHolder adHolder) {
        if (adHolder.pingstartAd != null) {
            adHolder.pingstartAd.a(view);
        } else if (adHolder.pingstartNativeAds != null) {
            adHolder.pingstartNativeAds.a(view);
        }
    }

    public static void unregisterView(View view, AdHolder adHolder) {
        view.setOnClickListener(null);
    }
}
