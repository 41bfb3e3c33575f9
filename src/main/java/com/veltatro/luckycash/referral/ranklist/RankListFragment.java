/*
 * Shows the rank list tab as a web page: a WebViewFragment whose address comes from ApiConfig with
 * service code 67, placed in the container view o9 of layout ce. It passes resume and pause to the
 * loaded page as JavaScript calls.
 */
package com.veltatro.luckycash.referral.ranklist;

import android.view.ViewGroup;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.net.ApiConfig;
import com.veltatro.luckycash.webview.WebViewFragment;

public class RankListFragment extends WebViewFragment {

    private final String tag = getClass().getSimpleName();

    public static RankListFragment newInstance() {return new RankListFragment();}

    @Override
    public int getTitleResId() {
        return R.string.f5;
    }

    @Override
    public String getUrl() {
        return ApiConfig.getServiceUrl(67, "earncash_main_service");
    }

    @Override
    protected ViewGroup getWebViewContainer() {
		return (ViewGroup) rootView.findViewById(R.id.o9);
    }

    @Override
    protected void initViews() {
    }

	@Override
	protected int getLayoutId() {
		return R.layout.ce;
	}

	@Override
    public void onResume() {
        super.onResume();
        // Runs the page's JavaScript onResume function once the base class has resumed; onPause
        // below calls the page's onPause function the same way.
        loadUrl("javascript:onResume()");
    }
    @Override
    public void onPause() {
        super.onPause();
        loadUrl("javascript:onPause()");
    }
}
