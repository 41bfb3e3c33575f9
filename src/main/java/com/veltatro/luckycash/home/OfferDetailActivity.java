/*
 * Reads its shown data and its download action from the start intent's extras, which start()
 * writes under string keys that onCreate and the click listener read back, so a renamed key must
 * change in both places. The intent is held in a final local so the listener reads the extras at
 * tap time. A download tap goes through HomeOfferManager first, then the browser or store, then
 * the analytics event.
 */
package com.veltatro.luckycash.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.analytics.EventTracker;
import com.veltatro.luckycash.base.activity.BaseActivity;
import com.veltatro.luckycash.component.view.CommonActionBar;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.utils.ActivityLauncher;

import java.util.ArrayList;

/**
 * Shows one offer. Its download button records the offer, so that the install is rewarded once
 * the package arrives, and opens the offer's click URL.
 */
public class OfferDetailActivity extends BaseActivity {

    /**
     * installed and recommend tell the offer's list (types 1 and 0); clickUrls, the other offers'
     * click URLs, are not requested here.
     */
    public static void start(Context context, String appId, String clickUrl, String appName, String key,
                             boolean installed, boolean recommend, ArrayList<String> clickUrls, String from) {
        Intent intent = new Intent(context, OfferDetailActivity.class)
                .putExtra("app_id", appId).putExtra("click_url", clickUrl).putExtra("app_name", appName)
                .putExtra("key", key).putExtra("recommend", recommend).putExtra("from", from);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_detail);
        final Intent intent = getIntent();
        CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.offer_detail_bar);
        actionBar.setTitle(getString(R.string.offer_detail_title));
        // The back button only finishes, returning to whatever started this screen.
        actionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.offer_detail_name)).setText(intent.getStringExtra("app_name"));
        ((TextView) findViewById(R.id.offer_detail_package)).setText(intent.getStringExtra("app_id"));
        findViewById(R.id.offer_detail_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start() always puts the recommend extra, so the false default matters only for
                // intents built elsewhere.
                HomeOfferManager.getInstance(OfferDetailActivity.this).recordOffer(intent.getStringExtra("app_id"),
                        intent.getStringExtra("key"), intent.getBooleanExtra("recommend", false));
                // The view intent names no target class, so the system picks the handler for the
                // click URL's scheme.
                ActivityLauncher.startActivity(OfferDetailActivity.this,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("click_url"))));
                // The event label is the caller's from value, passed through start() unchanged.
                EventTracker.trackEvent("offer detail", "download", intent.getStringExtra("from"));
            }
        });
    }
}
