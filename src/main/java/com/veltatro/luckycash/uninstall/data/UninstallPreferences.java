/*
 * A SharedPreferences store named "preference_all_app" that holds cached app names under package
 * keys, plus the flag for the one-time scan, through the preferences and editor fields of
 * SettingDataStore. Writes use apply, so they are saved asynchronously, and a missing name reads
 * back as an empty string.
 */
package com.veltatro.luckycash.uninstall.data;

import android.content.Context;

import com.veltatro.luckycash.setting.data.SettingDataStore;

public class UninstallPreferences extends SettingDataStore {


    protected UninstallPreferences(Context context) {
        super(context);
    }

    @Override
    protected String getPreferenceName() {
        return "preference_all_app";
    }

    protected void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    protected String getString(String key){
        return preferences.getString(key, "");
    }

    protected void setInitFlag(boolean flag){
        editor.putBoolean("key_sp_flag_init", flag).apply();
    }

    protected boolean isInitFlag(){
        return preferences.getBoolean("key_sp_flag_init", false);
    }

}
