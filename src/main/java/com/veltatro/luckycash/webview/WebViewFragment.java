package com.veltatro.luckycash.webview;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatro.luckycash.base.activity.BaseFragment;
import com.veltatro.luckycash.encrypt.utlis.EncryptUtils;

/**
 * A page showing getUrl() for this device's user (its "uuid", as requests carry it) in a WebView put
 * into getWebViewContainer().
 */
public abstract class WebViewFragment extends BaseFragment {

    private WebView webView;

    public abstract String getUrl();

    protected abstract ViewGroup getWebViewContainer();

    @Override
    protected void initViews() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onInitData() {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onWebReady();
            }
        });
        getWebViewContainer().addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(getUrl() + "?uuid=" + EncryptUtils.getUuid(getContext()));
    }

    /**
     * Called once the page has loaded.
     */
    protected void onWebReady() {
    }

    /**
     * Loads url in the page's WebView; "javascript:..." runs a script of the loaded page.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
