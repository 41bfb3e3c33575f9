package com.veltatro.luckycash.webview.appinterface;

import android.content.Context;
import android.webkit.WebView;

/**
 * The JavaScript bridge ("Platform") of the home header's web view. The header HTML calls none of
 * its methods, so it holds nothing.
 */
public class WebAppInterface {

    public WebAppInterface(Context context, WebView webView) {
    }

    /**
     * Nothing to release.
     */
    public void destory() {
    }
}
