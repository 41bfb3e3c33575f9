/*
 * Each public method passes a service code and a title resource to open(), which resolves the code
 * to a URL through ApiConfig and starts WebPageActivity with both as extras. Adding a page means
 * one more method with its own code and title.
 */
package com.veltatro.luckycash.navigation;

import android.content.Context;
import android.content.Intent;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.net.ApiConfig;
import com.veltatro.luckycash.utils.ActivityLauncher;

/**
 * Opens the server's pages in WebPageActivity, each for this device's user.
 */
public class PageNavigator {

    public static void openNearby(Context context) {
        open(context, 84, R.string.page_nearby);
    }

    public static void openRules(Context context) {
        open(context, 85, R.string.page_rules);
    }

    public static void openHelp(Context context) {
        open(context, 86, R.string.page_help);
    }

    public static void openNewbiePrivilege(Context context) {
        open(context, 87, R.string.page_newbie_privilege);
    }

    public static void openTurntable(Context context) {
        open(context, 88, R.string.page_turntable);
    }

    private static void open(Context context, int code, int titleResId) {
        // Codes 84 to 88 are used here and 89 in MoraActivity, all on the main service.
        String url = ApiConfig.getServiceUrl(code, "earncash_main_service");
        // The title is resolved here, so WebPageActivity receives plain text rather than a
        // resource id.
        Intent intent = new Intent(context, WebPageActivity.class)
                .putExtra("url", url).putExtra("title", context.getString(titleResId));
        ActivityLauncher.startActivity(context, intent);
    }
}
