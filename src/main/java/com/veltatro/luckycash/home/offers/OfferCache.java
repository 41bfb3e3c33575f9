package com.veltatro.luckycash.home.offers;

import android.content.Context;

import com.veltatro.luckycash.setting.data.SettingDataStore;

/**
 * HomeOfferManager's stored state: offer install records, the home config and the offer flag.
 */
class OfferCache extends SettingDataStore {

    OfferCache(Context context) {
        super(context);
    }

    @Override
    protected String getPreferenceName() {
        return "offer_cache";
    }

    /**
     * A JSON array of records as text, "[]" when none are stored.
     */
    String getOfferRecords() {
        return preferences.getString("offer_records", "[]");
    }

    void saveOfferRecords(String records) {
        editor.putString("offer_records", records).apply();
    }

    /**
     * null when nothing is stored.
     */
    String getCachedHomeData() {
        return preferences.getString("home_data", null);
    }

    void saveHomeData(String data) {
        editor.putString("home_data", data).apply();
    }

    boolean isOfferFlagEnabled() {
        return preferences.getBoolean("offer_flag", false);
    }

    void setOfferFlag(boolean enabled) {
        editor.putBoolean("offer_flag", enabled).apply();
    }
}
