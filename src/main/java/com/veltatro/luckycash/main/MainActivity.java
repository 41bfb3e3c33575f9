package com.veltatro.luckycash.main;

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
 * the user's switch and the home config both allow it.
 */
public class MainActivity extends BaseActivity {

    private final List<BaseFragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private FloatingCleanManager cleanManager;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100020) {
                viewPager.setCurrentItem(2);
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
                return title == 0 ? null : getString(title);
            }
        });
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(viewPager);
        viewPager.setCurrentItem(getIntent().getIntExtra("main_current_tab", 0));
        EarnCallBackManager.getInstance().register(100000, handler);
        RewardedAdManager.getInstance(this).start(this);
        TaskConfig config = HomeOfferManager.getInstance(this).getHomeData();
        if (AppSettings.getInstance(this).isCleaningEnabled() && config != null && config.isCleaningFunction()) {
            cleanManager = new FloatingCleanManager();
            cleanManager.start(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cleanManager != null) {
            cleanManager.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RewardedAdManager.onResume2(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RewardedAdManager.onPause2(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EarnCallBackManager.getInstance().unregister(100000, handler);
        RewardedAdManager.getInstance(this).release2(this);
        if (cleanManager != null) {
            cleanManager.release();
        }
    }
}
