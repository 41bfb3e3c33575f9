/*
 * A plain data holder for one placement's provider setup as AdConfig reads it: an id, a type, and
 * an ordered list of items that each pair a type code with a placement string.
 */
package com.veltatro.luckycash.ad.placement;

import java.util.ArrayList;

public class AdProvider {
    private String providerId;
    private int providerType;
    /**
     * Stays null when the config has no ad_provider_list.
     */
    private ArrayList<AdProviderItem> items;
    private int placementId;
    public String getProviderId() {
        return providerId;
    }

    public int getProviderType() {
        return providerType;
    }

    public void setProviderType(int providerType) {
        this.providerType = providerType;
    }

    public void setItems(ArrayList<AdProviderItem> items) {
        this.items = items;
    }

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public ArrayList<AdProviderItem> getItems() {
        return items;
    }

    public int getPlacementId() {
        return placementId;
    }

    /**
     * One entry of ad_provider_list. AdConfig sets type to -1 and placement to "" when the keys
     * are missing.
     */
    static public class AdProviderItem {
        private int type;
        private String placement;

        public String getPlacement() {
            return placement;
        }

        public void setPlacement(String placement) {
            this.placement = placement;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
