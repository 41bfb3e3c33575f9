/*
 * Holds one page of offer-tab data parsed from a JSON object: three offer lists, the next page
 * number, a userBuffer string and two counts from an earn_more_task block. parseResponse fills
 * everything in one pass, tagging each parsed OfferItemInfo with list type 1 for installed, 2 for
 * not installed and 0 for recommended, and the getters return the results. The setters replace a
 * list reference wholesale.
 */
package com.veltatro.luckycash.OfferTab.model;

import com.veltatro.luckycash.home.data.OfferItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferTabData {

    private List<OfferItemInfo> notInstalledOffers;
    private List<OfferItemInfo> installedOffers;
    private List<OfferItemInfo> recommendedOffers;
    /**
     * 0 when next_page is missing, since optInt defaults to 0.
     */
    private int nextPage;
    private String userBuffer;
    private int recommendCount;
    private int coin;

    /**
     * All three lists are replaced by new ones even when their JSON array is absent, so after this
     * call the list getters return empty lists, not null.
     */
    public void parseResponse(JSONObject data) {
        this.nextPage = data.optInt("next_page");
        this.installedOffers = new ArrayList<>();
        JSONArray array = data.optJSONArray("installed_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an element that is not a JSON object, and that
                // value goes to parseJson as it is.
                JSONObject item = array.optJSONObject(i);
                OfferItemInfo info = new OfferItemInfo();
                info.parseJson(item);
                info.setListType(1);
                installedOffers.add(info);
            }
        }
        this.notInstalledOffers = new ArrayList<>();
        array = data.optJSONArray("notinstalled_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                OfferItemInfo info = new OfferItemInfo();
                info.parseJson(item);
                info.setListType(2);
                notInstalledOffers.add(info);
            }
        }
        this.recommendedOffers = new ArrayList<>();
        array = data.optJSONArray("recommended_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                OfferItemInfo info = new OfferItemInfo();
                info.parseJson(item);
                info.setListType(0);
                recommendedOffers.add(info);
            }
        }

        // The explicit null fallback makes a missing key yield null instead of an empty string.
        this.userBuffer = data.optString("userBuffer", null);

        JSONObject taskObj = data.optJSONObject("earn_more_task");

        // Without an earn_more_task object, recommendCount and coin keep their values from any
        // earlier parse, or 0 on a new instance.
        if (taskObj != null) {
            this.recommendCount = taskObj.optInt("recommend_count");
            this.coin = taskObj.optInt("coin");
        }
    }

    /**
     * null until parseResponse or the matching setter has run.
     */
    public List<OfferItemInfo> getNotInstalledOffers() {
        return notInstalledOffers;
    }

    public List<OfferItemInfo> getInstalledOffers() {
        return installedOffers;
    }

    public List<OfferItemInfo> getRecommendedOffers() {
        return recommendedOffers;
    }

    public void setNotInstalledOffers(List<OfferItemInfo> items) {
        this.notInstalledOffers =  items;
    }

    public void setInstalledOffers(List<OfferItemInfo> items) {
        this.installedOffers = items;
    }

    public void setRecommendedOffers(List<OfferItemInfo> items) {
        this.recommendedOffers = items;
    }

    public int getNextPage() {
        return nextPage;
    }

    public String getUserBuffer() {
        return userBuffer;
    }

    public int getRecommendCount() {
        return recommendCount;
    }

    public int getCoin() {
        return coin;
    }
}
