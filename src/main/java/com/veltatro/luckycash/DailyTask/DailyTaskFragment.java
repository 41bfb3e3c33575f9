/*
 * Hosts a web page inside WebViewFragment, taking its layout and container from resources and its
 * address from ApiConfig service 81. It passes the fragment's resume and pause to the page by
 * calling the page's JavaScript onResume and onPause functions.
 */
package com.veltatro.luckycash.DailyTask;

import android.view.ViewGroup;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.net.ApiConfig;
import com.veltatro.luckycash.webview.WebViewFragment;

/**
 * <p>
 * Daily Task Hosting Fragment
 * </p>
 */
public class DailyTaskFragment extends WebViewFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.cb;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public String getUrl() {
        return ApiConfig.getServiceUrl(81, "earncash_main_service");
    }

    @Override
    protected ViewGroup getWebViewContainer() {
        return (ViewGroup) rootView.findViewById(R.id.o3);
    }

    @Override
    protected void onWebReady() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Called after super.onResume, so the page hears of the resume only after the base
        // fragment has handled it.
        loadUrl("javascript:onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();

        loadUrl("javascript:onPause()");
    }
}
