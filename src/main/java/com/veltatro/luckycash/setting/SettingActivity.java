/*
 * Settings screen with a back button, a desk-clean switch that is stored on each tap, and a
 * lock-screen line that shows on or off. The lock-screen line is read once when the screen is
 * created.
 */
package com.veltatro.luckycash.setting;

import android.os.Bundle;
import android.view.View;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.activity.BaseActivity;
import com.veltatro.luckycash.component.view.CommonActionBar;
import com.veltatro.luckycash.setting.data.AppSettings;
import com.veltatro.luckycash.setting.view.SettingItemView;

/**
 * Settings: the desk clean switch, stored on each tap, and the lock screen's state, which the
 * account tab changes through the server.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // AppSettings keeps only the application context, so this reference does not hold the
        // activity.
        final AppSettings settings = AppSettings.getInstance(this);
        CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.setting_bar);
        actionBar.setTitle(getString(R.string.setting_title));
        actionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final SettingItemView cleaningItem = (SettingItemView) findViewById(R.id.setting_cleaning);
        // The switch starts from the stored value, which defaults to on.
        cleaningItem.setChecked(settings.isCleaningEnabled());
        cleaningItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view and the stored value are flipped separately. They stay in step only
                // because both start from the same value.
                cleaningItem.toggle();
                settings.setCleaningEnabled(!settings.isCleaningEnabled());
            }
        });
        ((SettingItemView) findViewById(R.id.setting_lock_screen)).setContent(getString(
                settings.isLockScreenEnabled() ? R.string.setting_on : R.string.setting_off));
    }
}
