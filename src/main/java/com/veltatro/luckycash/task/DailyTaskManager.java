/*
 * Each refresh() call sends one request built through BaseRequest. The response listener first
 * gives the placement list to AdConfig. The control version is stored only when that parse reports
 * success, so a rejected list leaves the earlier version in AppSettings. The A/B rules are handed
 * on whatever the parse result was, and a failed request is only logged.
 */
package com.veltatro.luckycash.task;

import android.content.Context;

import com.veltatro.luckycash.abtest.AbTestManager;
import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.base.net.BaseRequest;
import com.veltatro.luckycash.setting.data.AppSettings;
import com.veltatro.luckycash.utils.LogUtils;

import org.json.JSONArray;

/**
 * Fetches the ad control (code 54) and applies it: the placements to ADController's AdConfig,
 * the A/B rules to AbTestManager, and its version to AppSettings once the placements parse.
 */
public class DailyTaskManager extends BaseRequest {

    private static DailyTaskManager instance;

    /**
     * The context argument is not passed to the instance, and after the first call every caller
     * gets the same object.
     */
    public static synchronized DailyTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new DailyTaskManager();
        }
        return instance;
    }

    @Override
    protected String getFunName() {
        // BaseRequest builds this request's URL from this service name and the code given to
        // getUrl.
        return "earncash_main_service";
    }

    public void refresh() {
        requestBuilder().url(getUrl(54)).listener(response -> {
            // optJSONArray yields null when "ads" is absent or is not an array, and that null goes
            // to parseConfig as it is.
            if (ADController.getInstance(mContext).getAdConfig().parseConfig(response.optJSONArray("ads"))) {
                // optInt falls back to 0 when the field is missing.
                AppSettings.getInstance(mContext).setAdControlVersion(response.optInt("ad_control_version"));
            }
            // A missing "abtest" array skips the update, so AbTestManager keeps the rules it
            // already has.
            JSONArray abtest = response.optJSONArray("abtest");
            if (abtest != null) {
                AbTestManager.getInstance(mContext).update(abtest.toString());
            }
        }).errorListener(error -> LogUtils.error("DailyTaskManager", "refresh: " + error.getMessage()))
                .build().send();
    }
}
