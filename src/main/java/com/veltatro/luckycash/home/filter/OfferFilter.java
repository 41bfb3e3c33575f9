package com.veltatro.luckycash.home.filter;

import android.content.Context;
import android.content.pm.PackageManager;

import com.veltatro.luckycash.home.data.OfferItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An offer counts as installed when its package (app id) is installed on this device.
 */
public class OfferFilter {

    public static List<OfferItemInfo> filterNotInstalled(Context context, List<OfferItemInfo> offers) {
        return filter(context, offers, false);
    }

    public static List<OfferItemInfo> filterInstalled(Context context, List<OfferItemInfo> offers) {
        return filter(context, offers, true);
    }

    private static List<OfferItemInfo> filter(Context context, List<OfferItemInfo> offers, boolean installed) {
        List<OfferItemInfo> result = new ArrayList<>();
        for (OfferItemInfo offer : offers) {
            if (isInstalled(context.getPackageManager(), offer.getAppId()) == installed) {
                result.add(offer);
            }
        }
        return result;
    }

    private static boolean isInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The click URLs of the up to n offers after the one at position (wrapping round), never its
     * own.
     */
    public static ArrayList<String> pickClickUrls(int n, ArrayList<OfferItemInfo> offers, int position) {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 1; i <= n && i < offers.size(); i++) {
            urls.add(offers.get((position + i) % offers.size()).getClickUrl());
        }
        return urls;
    }
}
