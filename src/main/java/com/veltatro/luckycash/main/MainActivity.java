/*
 * Builds the tab pages behind a ViewPager tied to the TabLayout, then registers its handler on
 * callback group 100000, starts the rewarded-ad manager and sets up the floating clean bubble. The
 * order of the fragments list is what gives tab indexes meaning: the handler's 100020 and the
 * main_current_tab extra both select by index. The rewarded-ad manager hears resume and pause and
 * is released in onDestroy with the handler registration. cleanManager is the one piece of state
 * that updateCleaning, onConfigurationChanged and onDestroy share.
 */
package com.veltatro.luckycash.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.DailyTask.DailyTaskFragment;
import com.veltatro.luckycash.OfferTab.OfferTabFragment;
import com.veltatro.luckycash.account.AccountFragment;
import com.veltatro.luckycash.base.activity.BaseActivity;
import com.veltatro.luckycash.base.activity.BaseFragment;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.home.HomeFragment;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.home.offers.RewardedAdManager;
import com.veltatro.luckycash.services.deskclean.FloatingCleanManager;
import com.veltatro.luckycash.setting.data.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the app's pages as tabs. The extra "main_current_tab" picks the tab to show; 100020
 * on group 100000 (the daily-task summary tapped) shows tab 2. The floating clean bubble runs while
 * the user's switch and the home config both allow it, and follows each 100009 (home config changed).
 * A start while it runs reaches the running one (singleTask) and selects the tab.
 */
public class MainActivity extends BaseActivity {

    /**
     * Index order is tab order: 0 home, 1 offers, 2 daily task, 3 account.
     */
    private final List<BaseFragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private FloatingCleanManager cleanManager;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100020) {
                viewPager.setCurrentItem(2);
            } else if (msg.what == 100009) {
                updateCleaning();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragments.add(new HomeFragment());
        fragments.add(OfferTabFragment.newInstance());
        fragments.add(new DailyTaskFragment());
        fragments.add(AccountFragment.newInstance());
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        // every page keeps its views, so each is set up once
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        // The adapter returns the instances already in the list rather than creating new ones.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                int title = fragments.get(position).getTitleResId();
                // A page whose title resource is 0 gets a null title, which leaves its tab text
                // empty.
                return title == 0 ? null : getString(title);
            }
        });
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(viewPager);
        // With no extra the first tab shows; ViewPager clamps an index past the last page to the
        // last one.
        viewPager.setCurrentItem(getIntent().getIntExtra("main_current_tab", 0));
        // Registration comes after the pager is set, since a 100020 message moves the pager.
        EarnCallBackManager.getInstance().register(100000, handler);
        RewardedAdManager.getInstance(this).start(this);
        updateCleaning();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without the extra the current tab is passed back, so a plain relaunch stays on the page
        // the user was on.
        viewPager.setCurrentItem(intent.getIntExtra("main_current_tab", viewPager.getCurrentItem()));
    }

    /**
     * Starts the bubble when the switch and the home config allow it, and releases it when the
     * config turns cleaning off.
     */
    private void updateCleaning() {
        TaskConfig config = HomeOfferManager.getInstance(this).getHomeData();
        // A null config, with no home data yet, counts as not allowed.
        boolean allowed = config != null && config.isCleaningFunction();
        // The user's switch is checked only when starting; once running, the bubble is released
        // only when the config disallows it.
        if (cleanManager == null && allowed && AppSettings.getInstance(this).isCleaningEnabled()) {
            cleanManager = new FloatingCleanManager();
            cleanManager.start(this);
        } else if (cleanManager != null && !allowed) {
            cleanManager.release();
            // Clearing the field lets a later 100009 that allows cleaning start a new manager.
            cleanManager = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cleanManager != null) {
            // Forwarded only while a bubble exists.
            cleanManager.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RewardedAdManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RewardedAdManager.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps later group 100000 messages from reaching this activity's pager
        // after it is gone.
        EarnCallBackManager.getInstance().unregister(100000, handler);
        RewardedAdManager.getInstance(this).release(this);
        if (cleanManager != null) {
            cleanManager.release();
        }
    }
}
