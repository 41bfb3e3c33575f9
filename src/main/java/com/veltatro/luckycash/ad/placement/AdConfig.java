/*
 * Parses a JSON array of rule groups into placement settings and provider setups, each keyed by
 * placement id. A group is used only if its device, A/B group, country, language and version
 * filters all match this install. Its "params" then become AdPlacement objects and its "providers"
 * become AdProvider objects. Results are built in temporary arrays and swapped in only when the
 * whole array parses, so a malformed entry leaves the previous config in place. A later matching
 * group overwrites an earlier one for the same placement id.
 */
package com.veltatro.luckycash.ad.placement;

import android.content.Context;
import android.util.SparseArray;

import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.utils.ActivityLauncher;
import com.veltatro.luckycash.utils.DeviceInfoUtils;
import com.veltatro.luckycash.utils.InstallUtil;
import com.veltatro.luckycash.utils.LogUtils;
import com.veltatro.luckycash.abtest.TestUserProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {

    /**
     * Both maps are replaced as a whole by parseConfig, never edited in place.
     */
    private SparseArray<AdPlacement> placements = new SparseArray<AdPlacement>();
    private SparseArray<AdProvider> providers = new SparseArray<AdProvider>();

    /**
     * A null or empty array counts as success and replaces both maps with empty ones.
     */
    public boolean parseConfig(JSONArray ads) {
        boolean isSuccess = true;
        Context context = EarnCashApplication.getAppContext();
        SparseArray<AdPlacement> tempPlacements = new SparseArray<AdPlacement>();
        SparseArray<AdProvider> tempProviders = new SparseArray<AdProvider>();
        if (null != ads && ads.length() > 0) {
            try {
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    // The null fallbacks mean an absent key skips that filter rather than failing
                    // it.
                    String androidID = ad.optString("androidid", null);
                    String abTestID = ad.optString("abtest", null);
                    String country = ad.optString("country", null);
                    String language = ad.optString("lang", null);

                    // The -1 defaults let the minimum checks pass for any real version code, and
                    // MAX_VALUE does the same for the maximum. Example: versioncode 30 with app
                    // version 25 skips the group.
                    int versionCode = ad.optInt("versioncode", -1);
                    int version = ActivityLauncher.getVersionCode(context, context.getPackageName());
                    int firstInstallVersionCode  =  ad.optInt("first_versioncode", -1);
                    int maxCode = ad.optInt("max_versioncode", Integer.MAX_VALUE);
                    if (null != androidID && !matchesFilter(androidID, DeviceInfoUtils.getAndroidId(context))) {
                        continue;
                    }

                    if (null != abTestID && !matchesFilter(abTestID, TestUserProvider.getTestUser())) {//匹配abtest实验群组id
                        continue;
                    }

                    if (null != country && !matchesFilter(country, DeviceInfoUtils.getCountry(context))) {//匹配国家
                        continue;
                    }

                    if (null != language && !matchesFilter(language, DeviceInfoUtils.getLanguage(context))) {//匹配语言
                        continue;
                    }

                    if (version < versionCode) {
                        continue;
                    }
                    // Example: first_versioncode 20 skips the group for users whose first
                    // installed version is below 20.
                    if (firstInstallVersionCode > InstallUtil.getFirstVersionCode()) {
                        continue;
                    }
                    // max_versioncode is an inclusive upper bound on the current app version.
                    if (maxCode < ActivityLauncher.getVersionCode(context, context.getPackageName())) {
                        continue;
                    }


                    JSONArray placementArray = ad.optJSONArray("params");
                    if (null != placementArray ) {
                        for (int j = 0; j < placementArray.length(); j++) {
                            AdPlacement placement = parsePlacement(placementArray.getJSONObject(j));
                            // Placements with the same id overwrite each other, so the last
                            // matching entry wins.
                            tempPlacements.put(placement.placementId, placement);
                        }
                    }

                    JSONArray providerArray = ad.optJSONArray("providers");
                    if (null != providerArray) {
                        for (int k = 0; k < providerArray.length(); k++) {
                            AdProvider provider = parseProvider(providerArray.getJSONObject(k));
                            tempProviders.put(provider.getPlacementId(), provider);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }
        if (isSuccess) {
            placements = tempPlacements;
            providers = tempProviders;
        }

        return isSuccess;
    }

    /**
     * A missing placement_id gives 0. Both frequencies default to -1, interval to -1 ms, switch to
     * on, close hours to 0 and odds to 1.0, and each of these defaults lets its check pass.
     */
    private AdPlacement parsePlacement(JSONObject placement) {
        AdPlacement ap = new AdPlacement();
        ap.placementId = placement.optInt("placement_id");
        ap.frequency = placement.optInt("frequency1",-1);
        ap.frequencyLimit = placement.optInt("frequency2",-1);
        ap.interval = placement.optLong("interval",-1);
        ap.enabled = placement.optBoolean("switch", true);
        ap.closeHours = placement.optInt("ad_close_time", 0);
        ap.odds = placement.optDouble("odds", 1.0);

        return ap;
    }

    /**
     * A missing placement_id gives -1. Non-object entries in ad_provider_list are skipped instead
     * of failing the parse, and without that list items stays null.
     */
    private AdProvider parseProvider(JSONObject providerJSON) {
        AdProvider provider = new AdProvider();
        provider.setPlacementId(providerJSON.optInt("placement_id", -1));
        provider.setProviderId(providerJSON.optString("provider_id",""));
        provider.setProviderType(providerJSON.optInt("ad_provider",0));
        JSONArray adProviders = providerJSON.optJSONArray("ad_provider_list");
        if (null != adProviders) {
            ArrayList<AdProvider.AdProviderItem> items = new ArrayList<AdProvider.AdProviderItem>();
            for (int i = 0; i < adProviders.length(); i++) {
                JSONObject adProviderItem = adProviders.optJSONObject(i);
                if (null != adProviderItem) {
                    AdProvider.AdProviderItem item = new AdProvider.AdProviderItem();
                    item.setType(adProviderItem.optInt("ad_provider_type",-1));
                    item.setPlacement(adProviderItem.optString("ad_provider_placement",""));
                    items.add(item);
                }
            }
            provider.setItems(items);
        }

        return provider;
    }

    public AdPlacement getPlacement(int placementId) {
        return placements.get(placementId);
    }

    public AdProvider getProvider(int placementId) {
        return providers.get(placementId);
    }


    /**
     * The filter is a "|"-separated list compared case-insensitively, and a leading "!" inverts
     * the result. Example: "US|CA" with "us" gives true; "!US|CA" with "us" gives false and with
     * "DE" gives true. A null value matches no entry.
     */
    private boolean matchesFilter(String filter, String value) {

        boolean include = true;
        if (filter.startsWith("!")) {
            include = false;
            filter = filter.substring(1);
        }
        String array[] = filter.split("\\|");
        LogUtils.info("jdoe", "params:" + array.length);
        for (String s : array) {
            if (s.equalsIgnoreCase(value)) {
                return include;
            }
        }

        return !include;

    }

}
