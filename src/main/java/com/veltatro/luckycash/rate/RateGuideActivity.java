package com.veltatro.luckycash.rate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.veltatro.luckycash.utils.ActivityLauncher;

/**
 * Opens the app's store page, where the user can rate it, and closes.
 */
public class RateGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLauncher.startActivity(this, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        finish();
    }
}
