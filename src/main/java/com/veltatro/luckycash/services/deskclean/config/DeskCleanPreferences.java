/*
 * Reads and writes the desk-clean icon's position settings in the preference file named by
 * getPreferenceName, through the preferences and editor fields inherited from SettingDataStore.
 * When a key has never been written, the getters return 0 for the icon-right value, 1.0 for the X
 * margin percent and 0.25 for the Y margin percent.
 */
package com.veltatro.luckycash.services.deskclean.config;

import android.content.Context;

import com.veltatro.luckycash.setting.data.SettingDataStore;

public class DeskCleanPreferences  extends SettingDataStore {
    protected DeskCleanPreferences(Context context) {
        super(context);
    }

    @Override
    protected String getPreferenceName() {
        return "preference_desk_clean";
    }

    protected int getIconRight() {
        return preferences.getInt("desk_clean_icon_right",0);
    }

    protected void setXMarginPercent(float percent) {
        editor.putFloat("xMargin_percent",percent).apply();
    }

    protected float getXMarginPercent() {
        return preferences.getFloat("xMargin_percent",1.0f);
    }

    protected void setYMarginPercent(float percent) {
        editor.putFloat("yMargin_percent",percent).apply();
    }

    protected float getYMarginPercent() {
        return preferences.getFloat("yMargin_percent",0.25f);
    }
}
