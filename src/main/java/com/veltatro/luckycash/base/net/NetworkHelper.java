/*
 * Keeps the network settings in the "network" preferences file, through the preferences and editor
 * that SettingDataStore provides. There is one instance for the app, made from the application
 * context on the first getInstance(). Each setter saves with apply(), so later reads see the value
 * at once while the disk write happens in the background.
 */
package com.veltatro.luckycash.base.net;

import android.content.Context;
import android.text.TextUtils;

import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.setting.data.SettingDataStore;

/**
 * The stored network settings: server URL, ad source, log switch and test uri.
 */
public class NetworkHelper extends SettingDataStore {

    /**
     * ApiConfig appends the function name straight after this URL, so a stored URL needs the same
     * trailing "/".
     */
    private static final String DEFAULT_SERVER_URL = "http://localhost:8080/";

    private static NetworkHelper instance;

    private NetworkHelper(Context context) {
        super(context);
    }

    public static synchronized NetworkHelper getInstance() {
        // Synchronized, so concurrent first calls still build only one instance.
        if (instance == null) {
            instance = new NetworkHelper(EarnCashApplication.getAppContext());
        }
        return instance;
    }

    @Override
    protected String getPreferenceName() {
        return "network";
    }

    /**
     * The stored base URL, ending in "/"; the default when none is stored.
     */
    public String getServerUrl() {
        String url = preferences.getString("server_url", "");
        // An empty stored string counts as unset, so setServerUrl("") brings back the default.
        return TextUtils.isEmpty(url) ? DEFAULT_SERVER_URL : url;
    }

    /**
     * "" goes back to the default.
     */
    public void setServerUrl(String url) {
        editor.putString("server_url", url).apply();
    }

    public String getAdSource() {
        return preferences.getString("ad_source", "");
    }

    public void setAdSource(String source) {
        editor.putString("ad_source", source).apply();
    }

    public boolean isLogDisabled() {
        // Stays false until setLogDisabled(true) is called.
        return preferences.getBoolean("log_disabled", false);
    }

    public void setLogDisabled(boolean disabled) {
        editor.putBoolean("log_disabled", disabled).apply();
    }

    public String getTestUri() {
        return preferences.getString("test_uri", "");
    }

    public void setTestUri(String uri) {
        editor.putString("test_uri", uri).apply();
    }
}
