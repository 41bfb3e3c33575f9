/*
 * Sends the uninstall offer request through BaseRequest's builder, to the URL from getUrl(68), for
 * the service named by getFunName. The only parameter is "key", encrypted with EncryptUtils using
 * a key derived from the context. Exceptions while building or sending are only logged, and in
 * that case neither listener is called.
 */
package com.veltatro.luckycash.uninstall.data;

import com.android.volley.Response;
import com.veltatro.luckycash.base.net.BaseRequest;
import com.veltatro.luckycash.encrypt.utlis.EncryptUtils;
import com.veltatro.luckycash.utils.LogUtils;

import org.json.JSONObject;

public class UninstallRequest extends BaseRequest {

    private final String TAG = getClass().getSimpleName();

    public void sendRequest(String key, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        String url = getUrl(68);
        try {
            JSONObject params = new JSONObject();
            params.put("key", EncryptUtils.encrypt(key, EncryptUtils.getKey(mContext)));
            requestBuilder().url(url).params(params).listener(listener).errorListener(errorListener).build().send();
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    @Override
    protected String getFunName() {
        return "earncash_main_service";
    }
}
