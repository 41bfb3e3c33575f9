/*
 * Maps an ad slot number and an ad source code to the id string that source uses for that slot.
 * getPlacementId picks one of four per-source lookups by source code. Each lookup is a switch over
 * the slot that keeps its starting value when no case matches. The class holds no state, so every
 * method is a pure function of its arguments.
 */
package com.veltatro.luckycash.ad.placement;

public class PlacementIds {

    /**
     * Handles source codes 0 (Facebook), 2 (AdMob), 3 (Pingstart) and 5 (DuAd). For example,
     * getPlacementId(7, 0) goes to the Facebook lookup, where slot 7 falls through to the case for
     * 6 and gets slot 6's id.
     */
    public static String getPlacementId(int slot, int sourceType) {
        // Kept when sourceType matches no case, so a code such as 4 returns an empty string rather
        // than null.
        String id = "";
        // The Pingstart lookup also returns an empty string for one listed slot (3), so an empty
        // result alone does not show which case was taken.
        switch (sourceType) {
            case 0: // Facebook
                id = getFacebookPlacementId(slot);
                break;
            case 2: // AdMob
                id = getAdMobUnitId(slot);
                break;
            case 3: // Pingstart
                id = getPingstartPlacementId(slot);
                break;
            case 5: // DuAd
                id = getDuAdPlacementId(slot);
                break;
        }
        return id;
    }

    /**
     * Slots 1, 11 and 13, negative slots and slots above 21 return an empty string. Slots 3 and 4
     * share one id, as do slots 6 and 7, because their cases fall through to the same assignment.
     */
    public static String getFacebookPlacementId(int slot) {
        String id = "";
        switch (slot) {
            case 0:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_0";
                break;
            case 2:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_2";
                break;
            case 3:
            case 4:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_3";
                break;
            case 5:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_5";
                break;
            case 6:
            case 7:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_6";
                break;
            case 8:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_8";
                break;
            case 9:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_9";
                break;
            case 10:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_10";
                break;
            case 12:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_12";
                break;
            case 14:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_14";
                break;
            case 15:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_15";
                break;
            case 16:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_16";
                break;
            case 17:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_17";
                break;
            case 18:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_18";
                break;
            case 19:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_19";
                break;
            case 20:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_20";
                break;
            case 21:
                id = "YOUR_FACEBOOK_PLACEMENT_ID_21";
                break;
        }
        return id;
    }

    /**
     * Covers fewer slots than the other lookups. Slots 1, 3, 5, 8, 11, 13 and 15 through 18 have
     * no case and return an empty string, as does anything above 21. Slots 6 and 7 fall through to
     * one shared id.
     */
    public static String getAdMobUnitId(int slot) {
        String id = "";
        switch (slot) {
            case 0:
                id = "YOUR_ADMOB_AD_UNIT_ID_0";
                break;
            case 2:
                id = "YOUR_ADMOB_AD_UNIT_ID_2";
                break;
            case 4:
                id = "YOUR_ADMOB_AD_UNIT_ID_4";
                break;
            case 6:
            case 7:
                id = "YOUR_ADMOB_AD_UNIT_ID_6";
                break;
            case 9:
                id = "YOUR_ADMOB_AD_UNIT_ID_9";
                break;
            case 10:
                id = "YOUR_ADMOB_AD_UNIT_ID_10";
                break;
            case 12:
                id = "YOUR_ADMOB_AD_UNIT_ID_12";
                break;
            case 14:
                id = "YOUR_ADMOB_AD_UNIT_ID_14";
                break;
            case 19:
                id = "YOUR_ADMOB_AD_UNIT_ID_19";
                break;
            case 20:
                id = "YOUR_ADMOB_AD_UNIT_ID_20";
                break;
            case 21:
                id = "YOUR_ADMOB_AD_UNIT_ID_21";
                break;
        }
        return id;
    }

    /**
     * Unlisted slots 1 and 13, and anything outside 0 to 22, return an empty string.
     */
    public static String getPingstartPlacementId(int slot) {
        String id = "";
        switch (slot) {
            case 0:
                id = "YOUR_PINGSTART_SLOT_ID_0";
                break;
            case 2:
                id = "YOUR_PINGSTART_SLOT_ID_2";
                break;
            case 3:
                // Slot 3 has its own case, but its result is the same as an unlisted slot's.
                id = "";
                break;
            case 4:
                id = "YOUR_PINGSTART_SLOT_ID_4";
                break;
            case 5:
                id = "YOUR_PINGSTART_SLOT_ID_5";
                break;
            case 6:
            case 7:
                // Slots 6 and 7 share this id through fall-through.
                id = "YOUR_PINGSTART_SLOT_ID_6";
                break;
            case 8:
                id = "YOUR_PINGSTART_SLOT_ID_8";
                break;
            case 9:
                id = "YOUR_PINGSTART_SLOT_ID_9";
                break;
            case 10:
                id = "YOUR_PINGSTART_SLOT_ID_10";
                break;
            case 11:
                id = "YOUR_PINGSTART_SLOT_ID_11";
                break;
            case 12:
                id = "YOUR_PINGSTART_SLOT_ID_12";
                break;
            case 14:
                id = "YOUR_PINGSTART_SLOT_ID_14";
                break;
            case 15:
                id = "YOUR_PINGSTART_SLOT_ID_15";
                break;
            case 16:
                // Slot 16 gets the same string as slot 15.
                id = "YOUR_PINGSTART_SLOT_ID_15";
                break;
            case 17:
                id = "YOUR_PINGSTART_SLOT_ID_17";
                break;
            case 18:
                id = "YOUR_PINGSTART_SLOT_ID_18";
                break;
            case 19:
                id = "YOUR_PINGSTART_SLOT_ID_19";
                break;
            case 20:
                id = "YOUR_PINGSTART_SLOT_ID_20";
                break;
            case 21:
                id = "YOUR_PINGSTART_SLOT_ID_21";
                break;
            case 22:
                id = "YOUR_PINGSTART_SLOT_ID_22";
                break;
        }
        return id;
    }

    public static String getDuAdPlacementId(int slot) {
        // Unlike the other three lookups, an unmatched slot here returns "0" rather than an empty
        // string. Slots 1, 3, 6, 7, 10, 13 and 21, and anything outside 0 to 22, have no case.
        String pid = "0";
        switch (slot) {
            case 0:
                pid = "YOUR_DUAD_PLACEMENT_ID_0";
                break;
            case 2:
                pid = "YOUR_DUAD_PLACEMENT_ID_2";
                break;
            case 4:
                pid = "YOUR_DUAD_PLACEMENT_ID_4";
                break;
            case 5:
                pid = "YOUR_DUAD_PLACEMENT_ID_5";
                break;
            case 8:
                pid = "YOUR_DUAD_PLACEMENT_ID_8";
                break;
            case 9:
                pid = "YOUR_DUAD_PLACEMENT_ID_9";
                break;
            case 11:
                pid = "YOUR_DUAD_PLACEMENT_ID_11";
                break;
            case 12:
                pid = "YOUR_DUAD_PLACEMENT_ID_12";
                break;
            case 14:
                pid = "YOUR_DUAD_PLACEMENT_ID_14";
                break;
            case 15:
                pid = "YOUR_DUAD_PLACEMENT_ID_15";
                break;
            case 16:
                pid = "YOUR_DUAD_PLACEMENT_ID_16";
                break;
            case 17:
                pid = "YOUR_DUAD_PLACEMENT_ID_17";
                break;
            case 18:
                pid = "YOUR_DUAD_PLACEMENT_ID_18";
                break;
            case 19:
                pid = "YOUR_DUAD_PLACEMENT_ID_19";
                break;
            case 20:
                pid = "YOUR_DUAD_PLACEMENT_ID_20";
                break;
            case 22:
                pid = "YOUR_DUAD_PLACEMENT_ID_22";
                break;
        }
        return pid;
    }
}
