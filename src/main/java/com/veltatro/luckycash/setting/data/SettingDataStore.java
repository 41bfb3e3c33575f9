package com.veltatro.luckycash.setting.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the classes that keep settings in their own SharedPreferences file.
 */
public abstract class SettingDataStore {

    protected SharedPreferences preferences;

    protected SharedPreferences.Editor editor;

    protected SettingDataStore(Context context) {
        preferences = context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Called from the constructor, so it must not depend on the subclass's fields.
     */
    protected abstract String getPreferenceName();
}
