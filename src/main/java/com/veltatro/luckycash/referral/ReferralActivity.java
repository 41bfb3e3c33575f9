/*
 * Builds the referral screen, which holds two web-page tabs and a title bar whose back button
 * closes the activity. onCreate sets the layout and calls initialize, which fills the action bar
 * first and then binds the views and builds the pager. The order in which fragments are added
 * fixes which tab index maps to which tracking event in onPageSelected. The tab strip takes its
 * labels from ReferralPagerAdapter when setupWithViewPager runs as the last step.
 */
package com.veltatro.luckycash.referral;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.activity.BaseActivity;
import com.veltatro.luckycash.base.activity.BaseFragment;
import com.veltatro.luckycash.component.view.CommonActionBar;
import com.veltatro.luckycash.analytics.EventTracker;
import com.veltatro.luckycash.referral.invite.InviteFragment;
import com.veltatro.luckycash.referral.ranklist.RankListFragment;

import java.util.ArrayList;

/**
 * Hosts two swipeable tabs, one InviteFragment and one RankListFragment, with an event sent to
 * EventTracker for each tab in onPageSelected.
 */
public class ReferralActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);
        // Clears the window's own background drawable, so what shows behind the layout is only
        // what the layout itself draws.
        getWindow().setBackgroundDrawable(null);
        initialize();
    }

    private void initialize() {
        setupActionBar();
        bindViews();
    }

    private void bindViews() {
        tabLayout = (TabLayout)findViewById(R.id.hj);
        viewPager = (ViewPager)findViewById(R.id.hk);
        setupViewPager();
    }

    private void setupViewPager() {
        // Index 0 is the invite page and index 1 is the rank list; the switch in onPageSelected
        // relies on this order.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(InviteFragment.newInstance());
        fragments.add(RankListFragment.newInstance());
        ReferralPagerAdapter referralPagerAdapter = new ReferralPagerAdapter(this, fragments);
        viewPager.setAdapter(referralPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All three stay null for any index other than 0 or 1, and the null check below
                // then skips tracking.
                String element = null;
                String action = null;
                String pageId = null;
                switch (position) {
                    case 0: {
                        element = "invite";
                        action = "invite";
                        pageId = "invite";
                        break;
                    }

                    case 1:
                        element = "leaderoard";
                        action = "leaderboard";
                        // Both tabs report the same page id, "invite", and differ only in action
                        // and element.
                        pageId = "invite";
                        break;
                    default:
                        break;
                }
                if(pageId!=null&&action!=null&&element!=null)
                    EventTracker.trackEvent(pageId, action, element);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after setAdapter, so the tabs are created from the adapter's count and getPageTitle
        // values.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupActionBar() {
        CommonActionBar commonActionBar = (CommonActionBar) findViewById(R.id.fj);
        commonActionBar.setTitle(getResources().getString(R.string.cx));
        commonActionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReferralActivity.this.finish();
            }
        });
    }
}
