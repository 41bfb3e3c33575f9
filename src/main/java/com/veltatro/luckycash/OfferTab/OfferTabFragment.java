/*
 * Shows the offer tab as a RecyclerView with swipe-to-refresh and paging on scroll. Requests go
 * through HomeOfferManager using a user key from CryptoHelper. Every result comes back as a
 * message on one Handler, which is registered with EarnCallBackManager and NewbeeManager. The
 * handler fills three sections of OfferListController: 0 for recommended offers, 1 for installed
 * offers and 2 for not-installed offers. It also switches the loading, no-data and placeholder
 * views and records nextPage. The loading flag and nextPage together decide whether onLoadMore may
 * ask for another page.
 */
package com.veltatro.luckycash.OfferTab;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.OfferTab.adapter.LoadMoreListener;
import com.veltatro.luckycash.OfferTab.adapter.OfferListController;
import com.veltatro.luckycash.OfferTab.model.OfferTabData;
import com.veltatro.luckycash.OfferTab.view.OfferTabFooterView;
import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.ad.placement.AdHolder;
import com.veltatro.luckycash.ad.view.NativeADViewForOffer;
import com.veltatro.luckycash.base.activity.BaseFragment;
import com.veltatro.luckycash.component.view.CommonNoDataView;
import com.veltatro.luckycash.component.view.CommonPageLoading;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.newbee.manager.NewbeeManager;
import com.veltatro.luckycash.utils.LogUtils;

import java.util.List;

/**
 * Offer tab fragment
 */
public class OfferTabFragment extends BaseFragment implements OnRefreshListener, LoadMoreListener {

    private final String tag = getClass().getSimpleName();

    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private OfferTabFooterView footerView;
    private CommonPageLoading pageLoading;
    private CommonNoDataView noDataView;

    /**
     * Set to true by requestOffers and cleared by messages 150001, 150003 and 150002. onLoadMore
     * sends nothing while it is true, so one page is not requested twice.
     */
    private boolean loading;
    private boolean enabled = true;

    private OfferListController listManager;
    private HomeOfferManager offerLoader;
    /**
     * Page number taken from the latest response, where -1 means there are no further pages.
     * updateFooter and onLoadMore both read it.
     */
    private int nextPage;

    /**
     * Created in onInitData and handed to CryptoHelper.getKey, so a key that arrives later is
     * delivered to it as message 150004.
     */
    private Handler handler;

    private final int adType = 2;

    /**
     * Passed to adView.setPosition only when the more-offers section receives at least two offers.
     */
    private int adPosition = 19;
    /**
     * Native ad row, inflated only once. When it loads it is added to section 2 through the
     * controller, and when it fails it is removed again.
     */
    private NativeADViewForOffer adView;

    // placeholder view
    private View placeholder;


    public static OfferTabFragment newInstance() {
        return new OfferTabFragment();
    }

    @Override
    protected void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.l);
        noDataView = (CommonNoDataView)rootView.findViewById(R.id.fp);
        noDataView.setRefreshButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNoData();
                loadOffers(1, false);
            }
        });

        pageLoading = (CommonPageLoading)rootView.findViewById(R.id.fq);

        placeholder = rootView.findViewById(R.id.o8);

        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.o7);

        // Inflated without attaching it to rootView. It joins the list only when message 150001
        // hands it to the controller.
        footerView = (OfferTabFooterView) inflater.inflate(R.layout.ef, (ViewGroup) rootView, false);

        swipeLayout.setOnRefreshListener(this);

        listManager = new OfferListController(getContext(), recyclerView);
        listManager.setLoadMoreListener(this);


        LogUtils.debug("lwwwe","initView");
            if (adView == null) {

                adView = (NativeADViewForOffer)inflater.inflate(R.layout.am,(ViewGroup)rootView,false);
                adView.setADListener(new ADController.ADListenerAdapter() {
                    @Override
                    public void onADLoadFinish(AdHolder adHolder) {
                        // Adds the loaded ad to the list through the controller, using section 2,
                        // which is also what removeItem and the 150001 refresh use.
                        listManager.insertItem(2,2,adView);
                    }

                    @Override
                    public void onADLoadFailed(String errorMsg) {
                        listManager.removeItem(2,adView);
                    }
                });
                LogUtils.debug("lwwwe","initView : mADViewForOffer" + adView);
            }else {
                // The ad view survives when the fragment's view is created again, so it is
                // detached from its old parent first, because a view can have only one parent.
                ViewParent parent = adView.getParent();
                if (parent != null && parent instanceof ViewGroup){
                    ((ViewGroup)parent).removeView(adView);
                }
            }

        }


    @Override
    protected int getLayoutId() {
        return R.layout.cd;
    }

    @Override
    protected void onInitData() {
        // The handler must exist before getKey below, because getKey receives it.
        initHandler();

        offerLoader = HomeOfferManager.getInstance(getActivity());

        {

            // An empty result requests nothing here; a later 150004 message carrying the key
            // starts the same page-1 request with the loader shown.
            final String userKey = CryptoHelper.getInstance(getContext()).getKey(handler, 150004);

            if (!TextUtils.isEmpty(userKey)) {
                requestOffers(userKey, 1, true);
            }
        }
    }

    /**
     * Requests only when the user key is non-empty; otherwise nothing happens and loading is
     * not set.
     */
    private void loadOffers(int page, boolean progress) {
        final String userKey = CryptoHelper.getInstance(getContext()).getKey(handler, 150004);

        if (!TextUtils.isEmpty(userKey)) {
            requestOffers(userKey, page, progress);
        }
    }

    /**
     * Marks the fragment as loading, sends the request and then picks the indicator. With progress
     * set, the full-page loader is shown. Page 1 without progress shows the swipe spinner. Any
     * other page shows neither and relies on the footer. For example, onRefresh calls (1, false)
     * and gets the spinner, while onLoadMore with nextPage 3 calls (3, false) and shows no
     * indicator.
     */
    private void requestOffers(String userKey, int page, boolean progress) {
        loading = true;

        offerLoader.requestOfferTab(userKey, page);

        if (progress) {
            showLoading();
        }

        // Hides an earlier error screen so it does not cover the results of this request.
        hideNoData();

        if (!progress && page == 1) {
            swipeLayout.setRefreshing(true);
        }
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Messages that arrive after the page is destroyed are dropped, so destroyed views
                // are never touched.
                if (isPageDestroyed()) {
                    return;
                }

                switch (msg.what) {
                    // Result for page 1. It replaces all three sections and stops whichever
                    // indicator the request started.
                    case 150001:
                        loading = false;
                        hideLoading();
                        hideNoData();

                        recyclerView.setVisibility(View.VISIBLE);

                        if (swipeLayout.isRefreshing()) {
                            swipeLayout.setRefreshing(false);
                        }

                        OfferTabData data = (OfferTabData) msg.obj;
                        nextPage = data.getNextPage();

                        int recommended = data.getRecommendedOffers().size();
                        int ongoing = data.getInstalledOffers().size();
                        int moreOffers = data.getNotInstalledOffers().size();

                        // When all three lists are empty, the list is hidden and the placeholder
                        // shown, and the break leaves the old sections in place.
                        if (recommended == 0 && ongoing == 0 && moreOffers == 0) {
                            recyclerView.setVisibility(View.GONE);
                            showPlaceholder();
                            break;
                        }

                        hidePlaceholder();

                        listManager.setHeaderText(data.getUserBuffer());
                        listManager.setTaskTotal(data.getRecommendCount());
                        listManager.setTaskDone(data.getCoin());

                        listManager.setFooterView(footerView);

                        // The footer message is shown only when the response holds installed
                        // offers alone.
                        if (moreOffers == 0 && recommended == 0) {
                            footerView.showMessage();
                        }

                        updateFooter();

                        // Each section is removed and then added back only if its new list is
                        // non-empty, so an empty list in this response clears that section's old
                        // rows.
                        listManager.removeSection(0);
                        if (recommended > 0) {
                            listManager.addSection(0, data.getRecommendedOffers());
                        }

                        listManager.removeSection(1);
                        if (ongoing > 0) {
                            listManager.addSection(1, data.getInstalledOffers());
                        }

                        // the ad row already loaded into section 2 goes back at its place
                        List oldMoreOffers = listManager.getSectionItems(2);
                        listManager.removeSection(2);
                        if (moreOffers > 0) {
                            // The more-offers list from this response replaces the old rows.
                            listManager.addSection(2, data.getNotInstalledOffers());
                            // The ad goes back only if it was already in section 2, so an ad that
                            // failed or has not loaded yet is not added here.
                            if (oldMoreOffers != null && oldMoreOffers.contains(adView)) {
                                listManager.insertItem(2, 2, adView);
                            }
                            if(moreOffers >= 2) {
                                adView.setPosition(adPosition);
                            }
                        }

                        listManager.refreshList();
                        break;
                    // Result for a later page. New offers are only appended to section 2, and
                    // sections 0 and 1 stay as they are. The footer is still updated, so a
                    // nextPage of -1 hides its loading indicator even when nothing was added.
                    case 150003:
                        loading = false;
                        data = (OfferTabData) msg.obj;
                        nextPage = data.getNextPage();

                        moreOffers = data.getNotInstalledOffers().size();

                        if (moreOffers > 0) {
                            listManager.appendToSection(2, data.getNotInstalledOffers());
                            listManager.refreshList();
                        }

                        updateFooter();
                        break;
                    // Carries the user key once registration ends and requests page 1 with the
                    // full-page loader.
                    case 150004:
                        {
                            String userKey = (String) msg.obj;
                            requestOffers(userKey, 1, true);
                        }
                        break;
                    // Request failure. The list is hidden and the no-data view shown; its refresh
                    // button asks for page 1 again.
                    case 150002:
                        loading = false;

                        recyclerView.setVisibility(View.GONE);
                        hideLoading();
                        showNoData();

                        if (swipeLayout.isRefreshing()) {
                            swipeLayout.setRefreshing(false);
                        }
                        break;
                    // Reloads page 1 with the swipe spinner. Because this goes through loadOffers,
                    // nothing happens while the user key is empty.
                    case 90003:
                        loadOffers(1, false);
                        // refresh offer tab
                        break;
                    // Same reload of page 1 as above, for a message from the other registered
                    // callback group.
                    case 180201:
                        loadOffers(1, false);
                        // refresh offer tab
                        break;
                }
            }
        };

        // One handler serves both callback groups and the newbee manager; onDestroy unregisters it
        // from all three.
        EarnCallBackManager.getInstance().register(150000, handler);
        EarnCallBackManager.getInstance().register(90000, handler);
        NewbeeManager.getInstance(getContext()).registerHandler(handler);
    }

    /**
     * Shows the footer's loading indicator while more pages remain. For example, a nextPage of 2
     * shows it and -1 hides it.
     */
    private void updateFooter() {
        if (nextPage == -1) {
            footerView.setLoadingVisible(false);
        } else {
            footerView.setLoadingVisible(true);
        }
    }

    /**
     * Releases the ad and the list, unregisters the handler and clears its queue, so no queued or
     * late message reaches this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(adView != null) {
            adView.destroy();
        }

        if (listManager != null) {
            listManager.release();
        }

        if (handler != null) {
            EarnCallBackManager.getInstance().unregister(150000, handler);
            EarnCallBackManager.getInstance().unregister(90000, handler);
            NewbeeManager.getInstance(getContext()).unregisterHandler(handler);
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public int getTitleResId() {
        return R.string.dz;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The null check covers calls made before initViews has run. The visibility check skips
     * redundant changes.
     */
    public void showLoading() {
        if (pageLoading != null && pageLoading.getVisibility() != View.VISIBLE) {
            pageLoading.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (pageLoading != null && pageLoading.getVisibility() != View.GONE) {
            pageLoading.setVisibility(View.GONE);
        }
    }

    private void showNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void showPlaceholder() {
        if (placeholder != null && placeholder.getVisibility() != View.VISIBLE) {
            placeholder.setVisibility(View.VISIBLE);
        }
    }

    private void hidePlaceholder() {
        if (placeholder != null && placeholder.getVisibility() != View.GONE) {
            placeholder.setVisibility(View.GONE);
        }
    }

    /**
     * A swipe pull reloads page 1 without the full-page loader, which keeps the swipe spinner
     * running.
     */
    @Override
    public void onRefresh() {
        loadOffers(1, false);
    }

    /**
     * Skipped on the last page (nextPage -1) or while a request is still pending.
     */
    @Override
    public void onLoadMore() {
        if (nextPage != -1 && !loading) {
            loadOffers(nextPage, false);
        }
    }
}
