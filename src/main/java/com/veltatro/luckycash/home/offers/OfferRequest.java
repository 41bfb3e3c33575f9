/*
 * Builds the JSON bodies for the offer endpoints and sends them through BaseRequest's builder. The
 * home and offer-tab requests both send the user key, encrypted with the device key, and hand
 * Volley results to the caller's listeners. Any exception while building or sending reaches the
 * caller synchronously, on the current thread, as a VolleyError passed to errorListener.
 * uploadFilterOffers reports the app ids of offers found installed and only logs how that went.
 */
package com.veltatro.luckycash.home.offers;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltatro.luckycash.base.net.BaseRequest;
import com.veltatro.luckycash.encrypt.utlis.EncryptUtils;
import com.veltatro.luckycash.home.data.OfferItemInfo;
import com.veltatro.luckycash.setting.data.AppSettings;
import com.veltatro.luckycash.utils.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferRequest extends BaseRequest {
    private final String tag = getClass().getSimpleName();

    /**
     * userKey is encrypted with the device key and sent as "key". Any exception is logged and
     * passed to errorListener.
     */
    void requestHomeData(final String userKey, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        String url = getUrl(8888);

        try {
            JSONObject data = new JSONObject();
            String key = EncryptUtils.encrypt(userKey, EncryptUtils.getKey(mContext));
            data.put("key", key);

            // check_new_user is added only when the settings ask for it; otherwise the field is
            // left out rather than sent as 0.
            if (AppSettings.getInstance(mContext).shouldCheckNewUser()) {
                data.put("check_new_user", 1);
            }

            requestBuilder().url(url).params(data).listener(listener).errorListener(errorListener).build().send();

            LogUtils.debug(tag, key);
        } catch (Exception e) {
            LogUtils.error(tag, e);
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e));
        }
    }

    public void requestOfferTabData(final String userKey, final int page, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        String url = getUrl(69);

        try {
            JSONObject data = new JSONObject();

            // As with the home request, a failure here goes to errorListener, so the caller gets
            // 150002.
            String key = EncryptUtils.encrypt(userKey, EncryptUtils.getKey(mContext));
            data.put("key", key);
            // The page is sent as given; HomeOfferManager uses page == 1 to pick its reply
            // message.
            data.put("page", page);

            requestBuilder().url(url).params(data).listener(listener).errorListener(errorListener).build().send();

            LogUtils.debug(tag, key);
        } catch (Exception e) {
            LogUtils.error(tag, e);
            errorListener.onErrorResponse(new VolleyError(e));
        }
    }

    /**
     * Gives the caller no result: the response, any error and any exception are only logged. An
     * empty list sends an empty app_id_array.
     */
    void uploadFilterOffers(List<OfferItemInfo> installedOffers) {
        String url = getUrl(49);

        try {
            JSONObject data = new JSONObject();

            JSONArray appids = new JSONArray();

            for (OfferItemInfo info : installedOffers) {
                appids.put(info.getAppId());
            }

            data.put("app_id_array", appids);

            // Under Volley's rule the timeout grows by the multiplier after each retry, so the
            // four attempts wait 2500, 5000, 10000 and 20000 ms.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 3, 1.0F);

            requestBuilder().url(url)
                    .params(data)
                    .retryPolicy(retryPolicy)
                    .listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.debug(tag, "uploadFilterOffers: " + response.toString());
                        }
                    })
                    .errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.error(tag, "uploadFilterOffers: " + error.getMessage());
                        }
                    })
                    .build().send();
        } catch (Exception e) {
            LogUtils.error(tag, e);
            e.printStackTrace();
        }
    }

    @Override
    protected String getFunName() {
        return "earncash_main_service";
    }
}
