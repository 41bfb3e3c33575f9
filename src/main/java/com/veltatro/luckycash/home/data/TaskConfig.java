/*
 * Keeps the server's home config as the raw JSONObject and reads each setting from it on demand
 * through opt calls, so no getter throws on a missing key. parseJson swaps in the new object and
 * rebuilds the not-installed offers from the notinstalled_list array, each element filled by
 * OfferItemInfo through reflection on matching field names. Before any parse, every getter reads
 * an empty object and the list is empty. toJson returns that same object, which a caller can store
 * as text and parse later to restore the config.
 */
package com.veltatro.luckycash.home.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home config the server answers (code 8888). The getters read the parsed JSON; a missing
 * key reads as 0, false or "", and as stated otherwise.
 */
public class TaskConfig {

    /**
     * Starts as an empty object rather than null, so getters called before parseJson return their
     * defaults instead of failing.
     */
    private JSONObject json = new JSONObject();
    private List<OfferItemInfo> notInstalledList = new ArrayList<>();

    public void parseJson(JSONObject json) {
        this.json = json;
        // A fresh list on each parse, so a parse never appends to the old offers, and a list
        // handed out earlier keeps its old contents.
        notInstalledList = new ArrayList<>();
        JSONArray array = json.optJSONArray("notinstalled_list");
        // optJSONArray gives null for a missing or non-array value; the check in the loop
        // condition then leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            OfferItemInfo info = new OfferItemInfo();
            // optJSONObject gives null for an element that is not an object; JsonBeanMapper then
            // sets nothing, so that entry is still added with all its fields at their defaults.
            info.parseJson(array.optJSONObject(i));
            notInstalledList.add(info);
        }
    }

    /**
     * The parsed JSON itself, so parsing it again gives the same config.
     */
    public JSONObject toJson() {
        // The live object, not a copy, so a change a caller makes shows through every getter.
        return json;
    }

    public List<OfferItemInfo> getNotInstalledList() {
        return notInstalledList;
    }

    /**
     * -1 when missing.
     */
    public int getBalance() {
        return json.optInt("balance", -1);
    }

    /**
     * -1 when missing.
     */
    public int getTotalBalance() {
        return json.optInt("totalbalance", -1);
    }

    public int getInterval() {
        // optInt also converts numeric strings, so "30" reads as 30, while a non-numeric value
        // reads as 0.
        return json.optInt("interval");
    }

    public boolean isCleaningFunction() {
        return json.optBoolean("cleaning_function");
    }

    public int getTapInterval() {
        return json.optInt("tap_interval");
    }

    public int getAdditionalClickRequest() {
        return json.optInt("additional_click_request");
    }

    public boolean isUninstallAd() {
        return json.optBoolean("uninstall_ad");
    }

    public int getFooterCoin() {
        return json.optInt("footer_coin");
    }

    public int getAdColonyCoin() {
        return json.optInt("adcolony_coin");
    }

    public boolean isAdColonyEnabled() {
        return json.optBoolean("adcolony_enabled");
    }

    public int getSupersonicCoin() {
        return json.optInt("supersonic_coin");
    }

    public boolean isSupersonicEnabled() {
        return json.optBoolean("supersonic_enabled");
    }

    public int getAppnextCoin() {
        return json.optInt("appnext_coin");
    }

    public boolean isAppnextEnabled() {
        return json.optBoolean("appnext_enabled");
    }

    public int getVungleCoin() {
        return json.optInt("vungle_coin");
    }

    public boolean isVungleEnabled() {
        return json.optBoolean("vungle_enabled");
    }

    public int getDailyTaskCoin() {
        return json.optInt("daily_task_coin");
    }

    public boolean isLuckyCardEnabled() {
        return json.optBoolean("lucky_card_enabled");
    }

    public boolean isMoraEnabled() {
        return json.optBoolean("mora_enabled");
    }

    public boolean isTapAddEnabled() {
        return json.optBoolean("tap_add_enabled");
    }

    /**
     * A format taking getInviteBonusAmount().
     */
    public String getInviteBonusFormat() {
        return json.optString("invite_bonus_format");
    }

    public String getInviteBonusAmount() {
        return json.optString("invite_bonus_amount");
    }

    public String getHeaderHtml() {
        return json.optString("header_html");
    }

    /**
     * -1 when missing, which hides the newbie section.
     */
    public int getNewbieExpireIn() {
        return json.optInt("newbie_expire_in", -1);
    }

    public String getNewbieTitle() {
        return json.optString("newbie_title");
    }

    /**
     * A format taking getNewbieExpireIn().
     */
    public String getNewbieExpireFormat() {
        return json.optString("newbie_expire_format");
    }

    public String getNewbieRatio() {
        return json.optString("newbie_ratio");
    }

    public boolean shouldReportNewbieOffset() {
        return json.optBoolean("report_newbie_offset");
    }

    public String[] getLeftBannerUrls() {
        return getStrings("left_banner_urls");
    }

    public String[] getMiddleBannerUrls() {
        return getStrings("middle_banner_urls");
    }

    public String[] getRightBannerUrls() {
        return getStrings("right_banner_urls");
    }

    /**
     * null when missing.
     */
    private String[] getStrings(String name) {
        JSONArray array = json.optJSONArray(name);
        if (array == null) {
            return null;
        }
        // The array length fixes the result's size; an empty JSON array gives an empty Java array,
        // unlike the null for a missing key.
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            // optString turns a non-string element into text, so a number 5 becomes "5".
            strings[i] = array.optString(i);
        }
        return strings;
    }
}
