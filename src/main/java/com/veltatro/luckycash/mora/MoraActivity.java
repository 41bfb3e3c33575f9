/*
 * Hosts one MoraFragment, a WebViewFragment whose page address comes from ApiConfig service 89,
 * under an action bar whose back button finishes the activity.
 */
package com.veltatro.luckycash.mora;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.activity.BaseActivity;
import com.veltatro.luckycash.base.net.ApiConfig;
import com.veltatro.luckycash.component.view.CommonActionBar;
import com.veltatro.luckycash.webview.WebViewFragment;

/**
 * Mora (rock, paper, scissors): the server's mora page for this device's user.
 */
public class MoraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mora);
        CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.mora_bar);
        actionBar.setTitle(getString(R.string.mora_title));
        actionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Added only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding again would put a second page in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mora_container, new MoraFragment()).commit();
        }
    }

    public static class MoraFragment extends WebViewFragment {

        @Override
        protected int getLayoutId() {
            return R.layout.mora_page;
        }

        @Override
        public int getTitleResId() {
            return R.string.mora_title;
        }

        @Override
        public String getUrl() {
            // The same lookup PageNavigator uses for its pages, with code 89 on the main service.
            return ApiConfig.getServiceUrl(89, "earncash_main_service");
        }

        @Override
        protected ViewGroup getWebViewContainer() {
            // The fragment's root view itself holds the web view, so the root of mora_page must be
            // a ViewGroup or this cast fails.
            return (ViewGroup) rootView;
        }
    }
}
