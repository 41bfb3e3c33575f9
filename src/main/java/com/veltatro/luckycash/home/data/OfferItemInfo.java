package com.veltatro.luckycash.home.data;

import com.veltatro.luckycash.json.JsonBeanMapper;

import org.json.JSONObject;

/**
 * One offer as the server sends it; fields are named as its keys.
 */
public class OfferItemInfo {
    /**
     * 0 recommended, 1 installed (counted in days), 2 not installed: the list it belongs to.
     */
    private int offer_type;
    private String key;
    private String app_id;
    private String app_name;
    private String info;
    private String icon;
    private String banner_url;
    private String click_url;
    private int coins;
    private int remaining_coins;
    private int finish_days;
    private int total_days;

    public void parseJson(JSONObject json) {
        JsonBeanMapper.fromJson(this, json);
    }

    public void setListType(int listType) {
        offer_type = listType;
    }

    public int getOfferType() {
        return offer_type;
    }

    /**
     * The server's id of the offer, sent to claim its install coin.
     */
    public String getKey() {
        return key;
    }

    /**
     * The offer's package name.
     */
    public String getAppId() {
        return app_id;
    }

    public String getAppName() {
        return app_name;
    }

    public String getInfo() {
        return info;
    }

    public String getIcon() {
        return icon;
    }

    public String getBannerUrl() {
        return banner_url;
    }

    public String getClickUrl() {
        return click_url;
    }

    /**
     * Coins to collect now.
     */
    public int getCoins() {
        return coins;
    }

    public int getRemainingCoins() {
        return remaining_coins;
    }

    public int getFinishDays() {
        return finish_days;
    }

    public int getTotalDays() {
        return total_days;
    }
}
