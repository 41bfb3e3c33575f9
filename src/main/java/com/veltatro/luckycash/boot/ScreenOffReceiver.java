package com.veltatro.luckycash.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltatro.luckycash.services.lockscreen.LockScreenActivity;
import com.veltatro.luckycash.services.lockscreen.base.PackagePriority;
import com.veltatro.luckycash.setting.data.AppSettings;
import com.veltatro.luckycash.utils.ActivityLauncher;

/**
 * Registered at run time for ACTION_SCREEN_OFF: opens the lock screen while the user's switch is on
 * and no lock-screen app of higher priority is installed.
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppSettings.getInstance(context).isLockScreenEnabled() && PackagePriority.isTopPriority(context)) {
            ActivityLauncher.startActivity(context, new Intent(context, LockScreenActivity.class));
        }
    }
}
