package com.veltatro.luckycash.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.uninstall.data.UninstallManager;

/**
 * Package installs and removals: an added package rewards its recorded offer and has its name and
 * icon cached; a removed one (not an update) opens the uninstall screen.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkg = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            HomeOfferManager.getInstance(context).activateOffer(pkg);
            UninstallManager.getInstance(context).cacheAppInfoAsync(pkg);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            UninstallManager.getInstance(context).openUninstallActivity(pkg);
        }
    }
}
