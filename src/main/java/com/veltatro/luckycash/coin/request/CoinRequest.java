/*
 * Builds and sends the coin-reward network requests for CoinRewardManager. The add-coin and
 * lucky-card paths first ask the server for its time, then encrypt the caller's key with the
 * device uuid joined to that time, and only then post. Failures of the time request or of building
 * the body go to the caller's errorListener, the same as server errors. The install path needs no
 * time and posts the key as given.
 */
package com.veltatro.luckycash.coin.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltatro.luckycash.base.net.BaseRequest;
import com.veltatro.luckycash.coin.ICoinConstants.AddCoinType;
import com.veltatro.luckycash.encrypt.utlis.EncryptUtils;
import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.setting.data.AppSettings;
import com.veltatro.luckycash.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinRequest extends BaseRequest {
    private final String logTag = getClass().getSimpleName();

    @Override
    protected String getFunName() {
        return "earncash_main_service";
    }

    /**
     * Takes two round trips: the time request, then the add-coin post from inside its callback.
     * Null pkg or appName leave that field out of the body.
     */
    void requestAddCoin(@AddCoinType final int type, final String pkg, final String appName,
                        final String key, final Response.Listener<JSONObject> responseListener,
                        final Response.ErrorListener errorListener) {
        requestServerTime(new TimeCallback() {
            @Override
            public void onTimeReceived(long time) {
                String url = getUrl(52);
                try {
                    JSONObject object = new JSONObject();
                    // The key is encrypted with a string of the form uuid, comma, server time; a
                    // uuid "u1" and time 1700 give "u1,1700".
                    String uuidWithTime = EncryptUtils.getUuid(mContext) + "," + time;
                    String encryptedKey = EncryptUtils.encrypt(key, uuidWithTime);
                    object.put("key", encryptedKey);
                    object.put("type", type);
                    if (pkg != null) {
                        object.put("pkg", pkg);
                    }
                    if (appName != null) {
                        object.put("app_name", appName);
                    }
                    requestBuilder().url(url).params(object)
                            .listener(responseListener).errorListener(errorListener).build().send();
                } catch (Exception e) {
                    LogUtils.error(logTag, e);
                    e.printStackTrace();
                    // Any exception from encryption or JSON is wrapped in a VolleyError, so
                    // callers handle it through one error path.
                    errorListener.onErrorResponse(new VolleyError(e));
                }
            }

            @Override
            public void onError(final VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        });
    }

    void requestInstallCoin(String key, boolean isRecommend,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        String url = getUrl(50);
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("key", key);
            // The flag is inverted: 0 once the first-install check is recorded, 1 while it is not.
            requestBody.put("check_first_install", AppSettings.getInstance(EarnCashApplication.getAppContext()).isFirstInstallChecked() ? 0 : 1);
            requestBody.put("is_recommend_offer", isRecommend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestBuilder().url(url).params(requestBody).listener
                (listener).errorListener(errorListener).build().send();
    }

    /**
     * The time arrives only through the callback; nothing waits for it.
     */
    private void requestServerTime(final TimeCallback callback) {
        String timeUrl = getUrl(53);
        requestBuilder().url(timeUrl)
                .listener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optLong yields 0 when "time" is absent or not numeric, and the callback
                        // still runs with that 0.
                        long value = response.optLong("time");
                        callback.onTimeReceived(value);
                    }
                }).errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(volleyError);
                    }
                }).build().send();
    }


    /**
     * Follows the same time-then-encrypt sequence as requestAddCoin, but the body holds only the
     * encrypted key.
     */
    void requestLuckyCardCoin(final String key,
                              final Response.Listener<JSONObject> listener,
                              final Response.ErrorListener errorListener) {
        requestServerTime(new TimeCallback() {
            @Override
            public void onTimeReceived(long time) {
                String accountUrl = getUrl(64);
                try {
                    JSONObject requestBody = new JSONObject();
                    String uuidWithTime = EncryptUtils.getUuid(mContext) + "," + time;
                    String uuidWithTimeKey = EncryptUtils.encrypt(key, uuidWithTime);
                    requestBody.put("key", uuidWithTimeKey);
                    requestBuilder().url(accountUrl).params(requestBody).listener(listener)
                            .errorListener(errorListener).build().send();
                } catch (Exception e) {
                    LogUtils.error(logTag, e);
                    e.printStackTrace();
                    errorListener.onErrorResponse(new VolleyError(e));
                }
            }

            @Override
            public void onError(final VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        });
    }

    /**
     * Lets the add-coin and lucky-card methods run their post inside the time response and pass
     * its error through unchanged.
     */
    private interface TimeCallback {
        void onTimeReceived(long time);

        void onError(VolleyError error);
    }
}
