package com.veltatro.luckycash.encrypt.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the user key the server issued at registration.
 */
public class CryptoHelper {

    private static CryptoHelper instance;

    private final SharedPreferences preferences;

    /**
     * Messages to send with the key once registration gives one.
     */
    private final List<Message> waiting = new ArrayList<>();

    private CryptoHelper(Context context) {
        preferences = context.getSharedPreferences("crypto", Context.MODE_PRIVATE);
    }

    public static synchronized CryptoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CryptoHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The user key, or "" before registration.
     */
    public String getKey() {
        return preferences.getString("key", "");
    }

    /**
     * As getKey(); when there is no key yet, it is posted to handler as what (obj the key) once
     * registration ends.
     */
    public synchronized String getKey(Handler handler, int what) {
        String key = getKey();
        if (key.isEmpty()) {
            waiting.add(Message.obtain(handler, what));
        }
        return key;
    }

    /**
     * Stores the key; a non-empty one goes to everyone waiting for it.
     */
    public synchronized void setKey(String key) {
        preferences.edit().putString("key", key).apply();
        if (!TextUtils.isEmpty(key)) {
            for (Message message : waiting) {
                message.obj = key;
                message.sendToTarget();
            }
            waiting.clear();
        }
    }

    /**
     * What registration tells the server about this device.
     */
    public JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL).put("sdk", Build.VERSION.SDK_INT)
                    .put("language", Locale.getDefault().getLanguage())
                    .put("country", Locale.getDefault().getCountry());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
