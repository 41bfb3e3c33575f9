package com.veltatro.luckycash.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's pages: inflates getLayoutId() into rootView, then calls initViews() and
 * onInitData().
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    private boolean pageDestroyed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        onInitData();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Starts loading the page's data once its views are bound.
     */
    protected void onInitData() {
    }

    /**
     * The page's title string, 0 for none.
     */
    public abstract int getTitleResId();

    @Override
    public void onDestroy() {
        pageDestroyed = true;
        super.onDestroy();
    }

    /**
     * True once the page is destroyed, so late messages leave its views alone.
     */
    public boolean isPageDestroyed() {
        return pageDestroyed;
    }
}
