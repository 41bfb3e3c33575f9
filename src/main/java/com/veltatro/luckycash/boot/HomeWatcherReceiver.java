package com.veltatro.luckycash.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltatro.luckycash.global.EarnCallBackManager;

/**
 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS. A short Home press (reason "homekey") closes the
 * floating clean result card: message 130020 of group 130000.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            EarnCallBackManager.getInstance().sendEmptyMessage(130000, 130020);
        }
    }
}
