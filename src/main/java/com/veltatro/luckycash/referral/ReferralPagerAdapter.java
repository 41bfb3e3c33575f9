/*
 * Supplies a ViewPager with a fixed list of BaseFragment pages, taking each tab title from the
 * fragment's own title resource. The fragments come from the caller's list, in its order, and are
 * handed out through the activity's support FragmentManager.
 */
package com.veltatro.luckycash.referral;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import com.veltatro.luckycash.base.activity.BaseFragment;

import java.util.ArrayList;

public class ReferralPagerAdapter extends FragmentPagerAdapter {

    private FragmentActivity activity;
    private ArrayList<BaseFragment> fragments;

    public ReferralPagerAdapter(FragmentActivity activity, ArrayList<BaseFragment> fragments) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list gives a null item, but getCount then returns 0, so the pager asks for no
        // pages.
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        BaseFragment fragment = (BaseFragment) getItem(position);
        // Resolves the fragment's title resource id through the activity; with no fragment it
        // falls back to the base class title.
        return fragment != null ? activity.getString(fragment.getTitleResId()) : super.getPageTitle(position);
    }

}
