package com.veltatro.luckycash.home;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.OfferTab.adapter.OfferTabAdapter;
import com.veltatro.luckycash.base.activity.BaseFragment;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.home.view.OfferFooterView;
import com.veltatro.luckycash.home.view.OfferHeaderView;

import java.util.ArrayList;

/**
 * The home tab: the header (daily tasks, tap to earn, banners, invite, newbie privilege, an ad),
 * the home offers in the offer tab's rows, and the footer (rewarded videos, rate). It requests the
 * home config and shows it on each 70001, and the cached one when the request fails (70002).
 */
public class HomeFragment extends BaseFragment {

    private OfferHeaderView headerView;
    private OfferFooterView footerView;
    private OfferTabAdapter offerAdapter;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 70001 || msg.what == 70002) {
                HomeOfferManager manager = HomeOfferManager.getInstance(getContext());
                TaskConfig config = manager.getHomeData();
                // a failed request with nothing cached leaves the page as it is
                if (config != null) {
                    headerView.setData(config);
                    footerView.setData(config);
                }
                if (msg.what == 70001) {
                    offerAdapter.setItems(new ArrayList<Object>(manager.getOfferItems()));
                    offerAdapter.notifyDataSetChanged();
                }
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
        RecyclerView offerList = (RecyclerView) rootView.findViewById(R.id.home_offers);
        offerList.setLayoutManager(new LinearLayoutManager(getContext()));
        offerAdapter = new OfferTabAdapter(getContext(), null);
        offerList.setAdapter(offerAdapter);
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
