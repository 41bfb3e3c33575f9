/*
 * Reads the title and url extras that PageNavigator.open sets, titles the action bar with the
 * first, and loads the second into the layout's WebView. The device uuid is joined on as a query
 * with plain concatenation, so the url extra must carry no query of its own.
 */
package com.veltatro.luckycash.navigation;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.activity.BaseActivity;
import com.veltatro.luckycash.component.view.CommonActionBar;
import com.veltatro.luckycash.encrypt.utlis.EncryptUtils;

/**
 * The one web screen of PageNavigator: the "title" extra over the page at the "url" extra, for this
 * device's user.
 */
public class WebPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        CommonActionBar actionBar = (CommonActionBar) findViewById(R.id.web_page_bar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        // Back only finishes; it does not step back through the WebView's own history.
        actionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((WebView) findViewById(R.id.web_page_view)).loadUrl(getIntent().getStringExtra("url")
                + "?uuid=" + EncryptUtils.getUuid(this));
    }
}
