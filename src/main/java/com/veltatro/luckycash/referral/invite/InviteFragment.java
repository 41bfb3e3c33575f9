/*
 * Shows the invite tab as a web page: a WebViewFragment whose address comes from ApiConfig with
 * service code 83, placed in the container view o9 of layout ce. It tells the loaded page when the
 * tab resumes or pauses.
 */
package com.veltatro.luckycash.referral.invite;

import android.view.ViewGroup;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.net.ApiConfig;
import com.veltatro.luckycash.webview.WebViewFragment;

public class InviteFragment extends WebViewFragment {

    private final String tag = getClass().getSimpleName();

    public static InviteFragment newInstance() {
        return new InviteFragment();
    }

    @Override
    public int getTitleResId() {
        return R.string.f4;
    }

    @Override
    public String getUrl() {
        return ApiConfig.getServiceUrl(83, "earncash_main_service");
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
        // Calls the page's own JavaScript onResume function through a javascript: URL, after the
        // base class has done its resume work; onPause below does the same with the page's onPause
        // function.
        loadUrl("javascript:onResume()");

    }
    @Override
    public void onPause() {
        super.onPause();
        loadUrl("javascript:onPause()");
    }
}
