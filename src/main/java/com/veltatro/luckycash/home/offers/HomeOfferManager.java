/*
 * Keeps one process-wide store of home-screen offers and the home config, and tracks which offer
 * packages the user went to install so that a later install can earn coins. requestHome and
 * requestOfferTab fetch through OfferRequest, split the offers by whether their app is on the
 * device, upload the installed ones and report results as messages through EarnCallBackManager.
 * The home config is read lazily from OfferCache and replaced under lock after each successful
 * home response. Offer records live in a JSONArray of "pkg/offerId/timestamp/flag" strings that is
 * saved back to the cache after each change; recordOffer adds a record, activateOffer consumes
 * one, and expired records met during a lookup are pruned.
 */
package com.veltatro.luckycash.home.offers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltatro.luckycash.OfferTab.model.OfferTabData;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.analytics.Analytics;
import com.veltatro.luckycash.coin.request.CoinRewardManager;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.home.data.OfferItemInfo;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.home.filter.OfferFilter;
import com.veltatro.luckycash.setting.data.AppSettings;
import com.veltatro.luckycash.task.DailyTaskManager;
import com.veltatro.luckycash.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeOfferManager {
    /**
     * volatile is what makes the double-checked locking in getInstance work, so another thread
     * never sees a half-built manager.
     */
    private static volatile HomeOfferManager instance;

    /**
     * Holds the application context, not the caller's, because the singleton outlives any one
     * screen.
     */
    private Context context;
    private final String tag = getClass().getSimpleName();
    /**
     * Null until getHomeData finds a parseable cached config or applyHomeData stores a fresh one;
     * those two methods touch it under lock.
     */
    private TaskConfig homeData;

    private OfferRequest request;
    private OfferCache cache;
    /**
     * 45 * 60 * 1000 = 2,700,000 ms; findRecordIndex prunes a record older than this and
     * activateOffer does not reward it.
     */
    private final long expiryMillis = 45 * 60 * 1000;//45min
    /**
     * A zero-length array used only as the monitor for homeData in getHomeData and applyHomeData.
     */
    private byte[] lock = new byte[0];

    /**
     * Stays empty until the first successful requestHome response.
     */
    private List<OfferItemInfo> offerItems = new ArrayList<>();

    // pkg/offerId/timestampMs/flag
    private JSONArray offerRecords;

    private HomeOfferManager(Context context) {
        this.context = context.getApplicationContext();
        request = new OfferRequest();
        // The cache has to exist before the two reads below, because both loadOfferRecords and
        // getHomeData go through it.
        cache = new OfferCache(this.context);
        loadOfferRecords();

        homeData = getHomeData();
    }

    /**
     * Invalid JSON in the cache falls back to an empty array, so the record methods can call
     * length and put without a null check.
     */
    private void loadOfferRecords() {
        try {
            offerRecords = new JSONArray(cache.getOfferRecords());
        } catch (JSONException e) {
            e.printStackTrace();
            offerRecords = new JSONArray();
        }
    }

    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    public static HomeOfferManager getInstance(Context context) {
        HomeOfferManager localInstance = instance;
        if (localInstance == null) {
            synchronized (HomeOfferManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new HomeOfferManager(context);
                }
            }
        }
        return localInstance;
    }

    /**
     * On success it stores the config, replaces offerItems, uploads installed offers, updates
     * balances and forwards deep links. On failure it only logs and sends 70002 to 70000.
     */
    public void requestHome(final String userKey) {
        request.requestHomeData(userKey,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.debug(tag, "requestHome: " + response.toString());
                        TaskConfig config = new TaskConfig();
                        config.parseJson(response);

                        // Stored first, so getHomeData already returns this config when the offer
                        // messages below go out.
                        applyHomeData(config);

                        List<OfferItemInfo> offerList = Collections.synchronizedList(new ArrayList<OfferItemInfo>());
                        offerList.addAll(config.getNotInstalledList());
                        // offerItems is swapped for a new filtered list and never edited in place.
                        offerItems = OfferFilter.filterNotInstalled(context, offerList);
                        // Sent only after offerItems is set, so a receiver that calls
                        // getOfferItems sees the new list.
                        EarnCallBackManager.getInstance().sendEmptyMessage(70000, 70001);

                        // The same source list is filtered the other way; offers whose app is
                        // already installed are reported to the server.
                        List<OfferItemInfo> installedList = OfferFilter.filterInstalled(context, offerList);
                        if (!installedList.isEmpty()) {
                            request.uploadFilterOffers(installedList);
                        }
                        //update balance
                        if (config.getBalance() != -1)
                        AccountManager.getInstance(context).setBalance(config.getBalance(), true);
                        if (config.getTotalBalance() != -1)
                        AccountManager.getInstance(context).setTotalBalance(config.getTotalBalance(), true);
                        // The stored version is raised to at least 115 before the compare. For
                        // example, a stored 100 gives 115, so the daily tasks refresh only if the
                        // response has 116 or more.
                        int adCtlVersion = Math.max(AppSettings.getInstance(context).getAdControlVersion(), 115);
                        if (response.optInt("ad_control_version") > adCtlVersion) {
                            DailyTaskManager.getInstance(context).refresh();
                        }

                        // offer deep link
                        JSONArray offerLinks = response.optJSONArray("offer_link");
                        if (offerLinks != null && offerLinks.length() > 0) {
                            ArrayList<String> urlList = new ArrayList<>();

                            for (int i=0; i<offerLinks.length(); i++) {
                                String url = offerLinks.optString(i);
                                // Play Store links are dropped, whether http or https; every other
                                // string is kept in its original order.
                                if (!url.contains("https://play.google.com") && !url.contains("http://play.google.com")) {

                                    urlList.add(url);
                                }
                            }

                            // The message is posted whenever the array was non-empty, even if
                            // every link was dropped and urlList is empty.
                            Message msg = Message.obtain(null, 100021);
                            msg.obj = urlList;

                            EarnCallBackManager.getInstance().sendMessage(100000, msg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.error(tag, "requestHome: " + error.getMessage());
                        EarnCallBackManager.getInstance().sendEmptyMessage(70000, 70002);
                    }
                });
    }

    /**
     * page also picks the reply message: 1 gives 150001, anything else gives 150003. Failure
     * sends 150002.
     */
    public void requestOfferTab(final String userKey, final int page) {
        request.requestOfferTabData(userKey, page, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(tag, "requestOfferTab: " + response.toString());

                OfferTabData tabData = new OfferTabData();
                tabData.parseResponse(response);

                // All three groups are merged so that a single upload covers installed apps from
                // any group.
                List<OfferItemInfo> offerList = Collections.synchronizedList(new ArrayList<OfferItemInfo>());
                offerList.addAll(tabData.getRecommendedOffers());
                offerList.addAll(tabData.getNotInstalledOffers());
                offerList.addAll(tabData.getInstalledOffers());

                //上传服务器检查 可能已经安装了,但是服务器未检查到
                List<OfferItemInfo> installedList = OfferFilter.filterInstalled(context, offerList);
                if (!installedList.isEmpty()) {
                    request.uploadFilterOffers(installedList);
                }

                //过滤手机已经安装过了的游戏
                List<OfferItemInfo> recommendedOffers = OfferFilter.filterNotInstalled(context, tabData.getRecommendedOffers());
                List<OfferItemInfo> notInstalledOffers= OfferFilter.filterNotInstalled(context, tabData.getNotInstalledOffers());
                List<OfferItemInfo> installedOffers= OfferFilter.filterNotInstalled(context, tabData.getInstalledOffers());

                Message msg = Message.obtain();
                if (page == 1) {
                    msg.what =  150001;
                } else {
                    msg.what =  150003;
                }

                // tabData's lists are replaced before posting, so receivers get only the filtered
                // lists.
                tabData.setRecommendedOffers(recommendedOffers);
                tabData.setNotInstalledOffers(notInstalledOffers);
                tabData.setInstalledOffers(installedOffers);

                msg.obj = tabData;
                EarnCallBackManager.getInstance().sendMessage(150000, msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(tag, "requestHome: " + error.getMessage());
                EarnCallBackManager.getInstance().sendEmptyMessage(150000, 150002);
            }
        });
    }

    /**
     * Lazily fills homeData from the cache on the first call. It returns null while the cache is
     * empty or not valid JSON, and tries the cache again on the next call.
     */
    public TaskConfig getHomeData() {

        synchronized (lock) {
            if (homeData == null) {
                String data = cache.getCachedHomeData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        homeData = new TaskConfig();
                        homeData.parseJson(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return homeData;
        }
    }

    /**
     * The receiver gets the config as a JSON string, not as the TaskConfig object.
     */
    private void notifyHomeChanged(String newConfig) {
        Message msg = Message.obtain();
        msg.what = 100009;
        msg.obj = newConfig;
        EarnCallBackManager.getInstance().sendMessage(100000, msg);
    }

    /**
     * Writes only to the cache; an in-memory homeData keeps its value until loadCachedHomeData
     * reads the cache again.
     */
    public void cacheHomeData(String content) {
        cache.saveHomeData(content);
    }

    /**
     * Unlike getHomeData, this re-reads the cache even when homeData is already set, and it does
     * not take lock. An empty cache or a non-object string leaves homeData unchanged.
     */
    public void loadCachedHomeData() {
        String data = cache.getCachedHomeData();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                homeData = new TaskConfig();
                homeData.parseJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Notifies on the first config, or when the interval or the cleaning flag differs. For
     * example, the same interval and flag send nothing, but the config is still stored and cached.
     */
    private void applyHomeData(TaskConfig config) {
        synchronized (lock) {
            if (homeData == null) {
                notifyHomeChanged(config.toJson().toString());
            } else if (homeData.getInterval() != config.getInterval()
                    || homeData.isCleaningFunction() != config.isCleaningFunction()) {
                notifyHomeChanged(config.toJson().toString());
            }

            homeData = config;
            cache.saveHomeData(config.toJson().toString());
        }
    }

    public List<OfferItemInfo> getOfferItems() {
        return offerItems;
    }

    /**
     * Returns true for an empty list and false as soon as any item has offer type 2.
     */
    public boolean allOffersAvailable() {
        for (OfferItemInfo item : offerItems) {
            if (item.getOfferType() == 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Enabling also sets the ever-enabled flag, and disabling never clears it; either way 70005
     * goes to 70000.
     */
    public void setOfferEnabled(boolean enabled) {
        AppSettings.getInstance(context).setOfferEnabled(enabled);
        if (enabled) {
            AppSettings.getInstance(context).setOfferEverEnabled(true);
        }

        EarnCallBackManager.getInstance().sendEmptyMessage(70000, 70005);
    }

    /**
     * Returns the cached config's tap interval, or 0 when getHomeData has no config.
     */
    public int getOfferCount() {
        TaskConfig config = getHomeData();
        return config == null ? 0 : config.getTapInterval();
    }

    public boolean isOfferFlagEnabled() {
        return cache.isOfferFlagEnabled();
    }

    public void setOfferFlag(boolean enabled) {
        cache.setOfferFlag(enabled);
    }

    /**
     * Each call stamps the current time and replaces any record found for pkg, so recordOffer
     * never adds a second record for a package it finds.
     */
    public void recordOffer(String pkg, String offerId, boolean isRecommend) {
        long timestamp = System.currentTimeMillis();

        OfferRecord newRecord = new OfferRecord(pkg, offerId, timestamp, isRecommend);
        LogUtils.verbose(tag, newRecord.toString());

        // This lookup also deletes the expired records it passes, before the old entry is removed.
        int existIndex = findRecordIndex(pkg);
        if (existIndex != -1) {
            removeRecord(existIndex);
        }
        // The new record goes at the end, so the array stays in recording order.
        offerRecords.put(newRecord.toString());
        cache.saveOfferRecords(offerRecords.toString());
    }

    /**
     * Returns the index of the first unexpired record for pkg, or -1. It deletes each expired
     * record met before the match and saves after each deletion, then shifts the index to fit the
     * shortened array.
     */
    private int findRecordIndex(String pkg) {
        int index = -1;
        ArrayList<Integer> expiredIndexs = null;

        for (int i=0; i<offerRecords.length(); i++) {

            String recordStr = offerRecords.optString(i);
            OfferRecord oldRecord = new OfferRecord(recordStr);
            String recordPkg = oldRecord.getPackageName();

            long timestamp = oldRecord.getTimestamp();
            // The timestamp > 0 guard means a record stamped 0, such as a string without "/", is
            // never treated as expired here.
            if (timestamp > 0 && (System.currentTimeMillis() - timestamp > expiryMillis)){
                if (expiredIndexs == null) {
                    expiredIndexs = new ArrayList<>();
                }
                expiredIndexs.add(i);
                continue;
            }

            // Parsed records with no package are skipped, because their packageName is null.
            if (recordPkg != null && recordPkg.equals(pkg)) {
                index = i;
                break;
            }
        }

        if (expiredIndexs != null) {
            // delete from the end so the remaining indexes stay valid
            for (int i = expiredIndexs.size() - 1; i >= 0; i--) {
                deleteRecordAt(expiredIndexs.get(i));
            }
            // every expired record lies before the found one
            if (index != -1) {
                // For example, a match at index 3 with expired records at 0 and 1 comes back as 1.
                index -= expiredIndexs.size();
            }
        }

        return index;
    }

    /**
     * -1 is a no-op; otherwise the removal is saved to the cache at once.
     */
    private void deleteRecordAt(int index) {
        if (index != -1) {

            removeRecord(index);
            cache.saveOfferRecords(offerRecords.toString());
        }
    }

    private void rewardCoins(String offerId, boolean isRecommend) {
        CoinRewardManager.getInstance(context).installAppCoin(offerId, isRecommend);
    }

    /**
     * Returns true when a record for pkg was found and deleted, whether or not coins were granted.
     */
    public boolean activateOffer(String pkg) {
        boolean success = false;
        int index = findRecordIndex(pkg);
        if (index != -1) {
            String value = offerRecords.optString(index);
            OfferRecord record = new OfferRecord(value);

            // A record stamped 0 survives findRecordIndex but fails this test, so it is deleted
            // without a reward.
            if ((System.currentTimeMillis() - record.getTimestamp()) < expiryMillis) {
                // flag 1 marks a record taken for a recommended offer.
                rewardCoins(record.getOfferId(), record.flag == 1);
                LogUtils.verbose(tag, "offerActivate pkg :" + record.getPackageName());
                Analytics.getInstance().onOfferActivated(record.getPackageName());
            }

            // The record is deleted in both cases, so one record can pay out at most once.
            deleteRecordAt(index);
            success = true;
        }
        return success;
    }

    /**
     * Returns the removed string, or null for an index outside the array.
     */
    @SuppressLint("NewApi")
    private Object removeRecord(int index) {
        Object result = null;
        if (Build.VERSION.SDK_INT < 19) {
            // JSONArray.remove is only available from API 19
            int len = offerRecords.length();
            List<String> list = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                String value = offerRecords.optString(i);
                if (value != null) {
                    list.add(value);
                }
            }
            // An out-of-range index leaves offerRecords as it was.
            if (index >= 0 && index < list.size()) {
                result = list.remove(index);
                offerRecords = new JSONArray(list);
            }
        } else {
            result = offerRecords.remove(index);
        }

        return result;
    }

    /**
     * One stored record. Its string form is "pkg/offerId/timestamp/flag", and a flag of 1 means
     * recommended.
     */
    private static class OfferRecord {
        private String packageName;
        private long timestamp;
        private String offerId;
        private int flag;

        public String getPackageName() {
            return packageName;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getOfferId() {
            return offerId;
        }

        @Override
        public String toString() {
            // For example, pkg "a.b", offer "7", timestamp 1000 and a recommended offer give
            // "a.b/7/1000/1".
            return packageName + "/" + offerId + "/" + timestamp + "/"+ flag;
        }

        OfferRecord(String pkg, String offerId, long timestamp, boolean isRecommend) {
            this.packageName = pkg;
            this.timestamp = timestamp;
            this.offerId = offerId;
            this.flag = isRecommend ? 1 : 0;
        }

        /**
         * A string without "/" leaves the defaults: null package and id, timestamp 0 and flag 0. A
         * three-field string keeps flag 0.
         */
        OfferRecord(String data) {
            if (data.contains("/")) {
                String[] values = data.split("/");
                packageName = values[0];
                offerId = values[1];
                timestamp = Long.valueOf(values[2]);
                if (values.length > 3) {
                    flag = Integer.valueOf(values[3]);
                }
            }
        }
    }

}
