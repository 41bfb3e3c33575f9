package com.veltatro.luckycash.webview.appinterface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up and tears down the app's web views.
 */
public class WebViewInterfaceUtils {

    /**
     * Turns on JavaScript and DOM storage, so pages run as in a browser.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setFullFunctionForWebView(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Takes the web view out of its parent and destroys it.
     */
    public static void destroyWebView(WebView webView) {
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
