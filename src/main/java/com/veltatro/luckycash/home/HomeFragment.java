package com.veltatro.luckycash.home;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.activity.BaseFragment;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.home.view.OfferFooterView;
import com.veltatro.luckycash.home.view.OfferHeaderView;

/**
 * The home tab: the header (daily tasks, tap to earn, banners, invite, newbie privilege, an ad) and
 * the footer (rewarded videos, rate). It requests the home config and shows it on each 70001.
 */
public class HomeFragment extends BaseFragment {

    private OfferHeaderView headerView;
    private OfferFooterView footerView;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 70001) {
                TaskConfig config = HomeOfferManager.getInstance(getContext()).getHomeData();
                headerView.setData(config);
                footerView.setData(config);
            } else if (msg.what == 70004) {
                // the user key, once registration has issued it
                HomeOfferManager.getInstance(getContext()).requestHome((String) msg.obj);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        headerView = (OfferHeaderView) rootView.findViewById(R.id.home_header);
        footerView = (OfferFooterView) rootView.findViewById(R.id.home_footer);
    }

    @Override
    protected void onInitData() {
        EarnCallBackManager.getInstance().register(70000, handler);
        String key = CryptoHelper.getInstance(getContext()).getKey(handler, 70004);
        if (!TextUtils.isEmpty(key)) {
            HomeOfferManager.getInstance(getContext()).requestHome(key);
        }
        headerView.loadAd();
    }

    @Override
    public int getTitleResId() {
        return R.string.home_title;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EarnCallBackManager.getInstance().unregister(70000, handler);
        handler.removeCallbacksAndMessages(null);
        headerView.destroy();
    }
}
