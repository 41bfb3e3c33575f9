/*
 * Backs the offer list with one flat items list that mixes OfferSection headers, OfferItemInfo
 * offers and the NativeADViewForOffer, followed by an optional footer slot. getItemViewType maps
 * each entry to a type: 0 for a toggle, 1, 2 or 3 for the offer layouts, 4 for the ad and 5 for
 * the footer. onCreateViewHolder builds the matching holder. onBindViewHolder fills offers and
 * toggles and picks each row's background from its neighbours, so that consecutive rows form
 * grouped cards. Section expand and collapse is reported to OfferSectionListener, and none of the
 * setters notifies the adapter.
 */
package com.veltatro.luckycash.OfferTab.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.ad.view.NativeADViewForOffer;
import com.veltatro.luckycash.analytics.EventTracker;
import com.veltatro.luckycash.coin.request.CoinRewardManager;
import com.veltatro.luckycash.home.OfferDetailActivity;
import com.veltatro.luckycash.home.data.OfferItemInfo;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.home.filter.OfferFilter;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.services.requestaccess.RequestAccessDialog;
import com.veltatro.luckycash.utils.ActivityLauncher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OfferTabAdapter extends RecyclerView.Adapter {

    /**
     * Ordered rows exactly as shown. The footer is not stored here and always sits at index
     * items.size().
     */
    private ArrayList<Object> items;
    /**
     * The offers from items alone, in the same order, rebuilt by setItems. Indexes into this list
     * feed OfferFilter.pickClickUrls.
     */
    private ArrayList<OfferItemInfo> offerItems;

    private OfferSectionListener listener;
    private Context context;
    private LayoutInflater inflater;

    private String headerText;
    private View footerView;

    /**
     * Captured by getItemViewType when it meets the ad entry, so onCreateViewHolder can use it for
     * type 4. Type 4 is returned only after this field has been set.
     */
    private NativeADViewForOffer adView;

    /**
     * Together with taskDone, passed to the toggle of section type 0 to build its title.
     */
    private int taskTotal;
    private int taskDone;

    public OfferTabAdapter(Context context, OfferSectionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
        this.items = new ArrayList<>();
        this.offerItems = new ArrayList<>();
    }

    /**
     * Each type gets its own layout. Offer holders receive the viewType so they look up only that
     * layout's views.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == 1) {
            View view = inflater.inflate(R.layout.ed, parent, false);
            holder = new OfferViewHolder(view, viewType);
        } else if (viewType == 2) {

            View view = inflater.inflate(R.layout.ec, parent, false);
            holder = new OfferViewHolder(view, viewType);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.eb, parent, false);
            holder = new OfferViewHolder(view, viewType);
        } else if (viewType == 0) {
            View view = inflater.inflate(R.layout.ea, parent, false);
            holder = new ToggleHolder(view);
        } else if (viewType == 4) {
            // The ad view is reused across holders, so it is detached from any previous parent
            // before it is wrapped again.
            if (adView != null) {
                ViewParent parentView = adView.getParent();
                if (parentView != null && parentView instanceof ViewGroup) {
                    ((ViewGroup) parentView).removeView(adView);
                }
                holder = new AdViewHolder(adView);
            }
        } else if (viewType == 5) {
            // The footer reuses AdViewHolder as a plain wrapper, and gets no ad margins because it
            // is not a NativeADViewForOffer.
            holder = new AdViewHolder(footerView);
        }

        return holder;
    }

    /**
     * Positions at or beyond items.size(), which means the footer slot, give false. The same holds
     * for the two checks below.
     */
    private boolean isToggleItem(int position) {
        return position < items.size() ? items.get(position) instanceof OfferSection : false;
    }

    private boolean isOfferItem(int position) {
        return position < items.size() ? items.get(position) instanceof OfferItemInfo : false;
    }

    private boolean isAdItem(int position) {
        return position < items.size() ? items.get(position) instanceof NativeADViewForOffer : false;
    }

    /**
     * Copies the entries into the adapter's own list and rebuilds offerItems from them. It does
     * not notify the adapter.
     */
    public void setItems(ArrayList<Object> items) {
        this.items.clear();
        this.items.addAll(items);
        this.offerItems.clear();

        for (Object item : this.items) {
            if (item instanceof OfferItemInfo) {
                this.offerItems.add((OfferItemInfo) item);
            }
        }
    }

    /**
     * An offer of type 0 with a banner URL uses layout 1, and without one uses layout 3. Type 1
     * uses layout 2, and any other type, such as 2, uses layout 3.
     */
    private int getOfferViewType(OfferItemInfo item) {
        int viewType = 1;

        int offerType = item.getOfferType();
        if (offerType == 0) {
            viewType = !TextUtils.isEmpty(item.getBannerUrl()) ? 1 : 3;
        } else {
            viewType = (offerType == 1) ? 2 : 3;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Object item = null;
        if (position < items.size()) {
            item = items.get(position);
        }

        if ((item instanceof OfferItemInfo) && (holder instanceof OfferViewHolder)) {
            OfferViewHolder offerHolder = (OfferViewHolder) holder;
            TaskConfig homeData = HomeOfferManager.getInstance(context).getHomeData();
            // The offer's index is counted among offers only. For example, with items [section,
            // offerA, section, offerB], offerB is at position 3 but index 1. When no home data is
            // present, an additional click count of 0 is passed.
            ArrayList<String> clickUrls = OfferFilter.pickClickUrls(homeData == null ? 0 : homeData.getAdditionalClickRequest(),
                    offerItems, offerItems.indexOf(item));

            offerHolder.bind(getItemViewType(position), (OfferItemInfo) item, clickUrls);

            int nextIndex = position + 1;
            int preIndex = position - 1;

            // A row straight after the ad gets background 3 if another offer follows and 4
            // otherwise. The early return skips the rule below.
            if (preIndex >= 0 && items.get(preIndex) instanceof NativeADViewForOffer) {


                if (nextIndex < items.size() && items.get(nextIndex) instanceof OfferItemInfo) {
                    offerHolder.applyBackground(3);
                } else {
                    offerHolder.applyBackground(4);
                }
                return;
            }


            // Any other offer gets background 2 when it ends its run, meaning items end or a
            // non-offer follows, and background 1 otherwise. For example, in [section, A, B,
            // section], A gets 1 and B gets 2.
            if (nextIndex == items.size() || (nextIndex < items.size() && !(items.get(nextIndex) instanceof OfferItemInfo))) {
                offerHolder.applyBackground(2);
            } else {
                offerHolder.applyBackground(1);
            }
        } else if ((item instanceof OfferSection) && (holder instanceof ToggleHolder)) {

            int nextIndex =  position + 1;

            // A section that is the last entry is left unbound.
            if ( nextIndex < items.size()) {
                final ToggleHolder toggleHolder = (ToggleHolder) holder;
                final OfferSection section = (OfferSection) item;
                final int type = section.getType();
                toggleHolder.bind(type, taskTotal, taskDone);
                // The listener of the section this holder showed before must not hear this.
                toggleHolder.toggle.setOnCheckedChangeListener(null);
                toggleHolder.toggle.setChecked(section.expanded);
                // Background 1 when offers follow, meaning the section is expanded, and 2 when it
                // has nothing under it.
                if (items.get(nextIndex) instanceof OfferItemInfo) {
                    toggleHolder.applyBackground(1);
                } else {
                    toggleHolder.applyBackground(2);
                }

                toggleHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Section type 2 never reports a change. Its toggle is also hidden by
                        // ToggleHolder.bind.
                        if (type != 2) {
                            listener.setSectionExpanded(section, isChecked);

                            if (isChecked) {
                                toggleHolder.applyBackground(1);
                            } else {
                                toggleHolder.applyBackground(2);
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * The footer adds one slot after all the items.
     */
    @Override
    public int getItemCount() {
        int count = items.size();
        if (footerView != null) {
            count++;
        }
        return count;
    }

    /**
     * Besides returning the type, this stores the ad entry in adView for onCreateViewHolder. The
     * footer is matched only once every item check has failed.
     */
    @Override
    public int getItemViewType(int position) {

        if (isToggleItem(position)) {
            return 0;
        } else if (isOfferItem(position)) {
            OfferItemInfo item = (OfferItemInfo) items.get(position);
            return getOfferViewType(item);
        } else if (isAdItem(position)) {
            adView = (NativeADViewForOffer) items.get(position);
            return 4;
        }

        if (footerView != null && position == getItemCount() - 1) {
            return 5;
        }

        return super.getItemViewType(position);
    }

    public void setHeaderText(String header) {
        this.headerText = header;
    }

    public void setTaskTotal(int taskTotal) {
        this.taskTotal = taskTotal;
    }

    public void setTaskDone(int taskDone) {
        this.taskDone = taskDone;
    }

    public void setFooterView(View view) {
        this.footerView = view;
    }


    /**
     * The constructor looks up only the views of the given layout and leaves the others null, so
     * the per-type code in bind must match the type the holder was created with.
     */
    private class OfferViewHolder extends RecyclerView.ViewHolder {
        private DisplayImageOptions iconOptions;

        private DisplayImageOptions bannerOptions;

        private ImageView iconView;
        private ImageView bannerView;
        private TextView titleView;
        private TextView descView;
        private TextView rewardView;
        private TextView headerView;

        private TextView progressText;
        private ProgressBar progressBar;
        private TextView statusView;
        private TextView actionButton;

        private View root;
        private View badgeView;
        private View divider;

        public OfferViewHolder(View itemView, int viewType) {
            super(itemView);

            // Both option sets cache in memory and on disk and use one drawable for loading, empty
            // and failure. RGB_565 stores 2 bytes per pixel, half of ARGB_8888.
            iconOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(R.drawable.j9)
                    .showImageForEmptyUri(R.drawable.j9)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.j9)
                    .build();
            bannerOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .showImageOnFail(R.drawable.kk)
                    .showImageForEmptyUri(R.drawable.kk)
                    .showImageOnLoading(R.drawable.kk)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            this.root = itemView;

            iconView = (ImageView) itemView.findViewById(R.id.qn);

            rewardView = (TextView) itemView.findViewById(R.id.qk);
            titleView = (TextView) itemView.findViewById(R.id.qo);
            headerView = (TextView) itemView.findViewById(R.id.qp);

            descView = (TextView) itemView.findViewById(R.id.qq);

            switch (viewType) {
                case 1:
                    bannerView = (ImageView) itemView.findViewById(R.id.wz);
                    break;

                case 2:
                    statusView = (TextView) itemView.findViewById(R.id.wv);
                    progressText = (TextView) itemView.findViewById(R.id.wx);
                    progressBar = (ProgressBar) itemView.findViewById(R.id.wy);
                    actionButton = (TextView) itemView.findViewById(R.id.ql);
                    divider = itemView.findViewById(R.id.wt);
                    break;

                case 3:
                    // Layout 3 hides this view for every holder of that type.
                    itemView.findViewById(R.id.qh).setVisibility(View.GONE);
                    badgeView = itemView.findViewById(R.id.qj);
                    divider = itemView.findViewById(R.id.wt);
                    break;


            }
        }

        /**
         * Called again for each recycled row, so every field and listener set here replaces the
         * values from the previous offer.
         */
        public void bind(int viewType, final OfferItemInfo item, final ArrayList<String> clickUrls) {
            titleView.setText(item.getAppName());
            descView.setText(item.getInfo());

            ImageLoader.getInstance().displayImage(item.getIcon(), iconView, iconOptions);

            switch (viewType) {
                case 1:
                    rewardView.setText("+" + item.getCoins());

                    ImageLoader.getInstance().displayImage(item.getBannerUrl(), bannerView, bannerOptions);
                    break;

                case 2:
                    // A finished offer (finishDays >= totalDays) hides its status, and its button
                    // does nothing.
                    if (item.getFinishDays() >= item.getTotalDays()) {
                        statusView.setVisibility(View.GONE);
                        actionButton.setOnClickListener(null);
                    } else {
                        statusView.setVisibility(View.VISIBLE);
                        Resources res = statusView.getResources();
                        // With coins waiting, the row shows the reward and the button calls
                        // updateActionButton(false). Without coins, it shows the remaining coins
                        // and calls updateActionButton(true).
                        if (item.getCoins() > 0) {
                            statusView.setTextColor(res.getColor(R.color.ad));
                            statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.zy));
                            statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mq, 0, 0, 0);
                            statusView.setText("+" + item.getCoins());
                            updateActionButton(false);
                        } else {

                            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            statusView.setTextColor(res.getColor(R.color.eo));
                            statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.xu));

                            statusView.setText(res.getString(R.string.hc, item.getRemainingCoins()));

                            updateActionButton(true);
                        }

                        actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Coins are checked at click time. With coins, the app is opened
                                // and installAppCoin is called with the offer key. Without coins,
                                // the click is passed on to the row.
                                if (item.getCoins() > 0) {
                                    ActivityLauncher.launchApp(actionButton.getContext(), item.getAppId());

                                    CoinRewardManager.getInstance(actionButton.getContext()).installAppCoin(item.getKey(), false);
                                } else {
                                    root.performClick();
                                }
                            }
                        });
                    }

                    // totalDays is the maximum and finishDays the progress, so 3 finished of 7
                    // fills three sevenths of the bar.
                    progressBar.setMax(item.getTotalDays());
                    progressBar.setProgress(item.getFinishDays());

                    String progress = progressText.getResources().getString(R.string.hd,
                            item.getFinishDays(), item.getTotalDays());
                    progressText.setText(Html.fromHtml(progress));
                    break;

                case 3:
                    if (item.getCoins() > 0) {
                        badgeView.setVisibility(View.VISIBLE);
                        rewardView.setText("+" + item.getCoins());
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                    break;
            }

            // Without access granted, the row shows RequestAccessDialog instead of the details
            // screen. The event is tracked in both cases, but only for offer types 0, 1 and 2.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!ActivityLauncher.isAccessGranted(itemView.getContext())) {
                        new RequestAccessDialog(itemView.getContext()).show();
                    } else {
                        OfferDetailActivity.start(itemView.getContext(), item.getAppId(), item.getClickUrl(), item.getAppName(), item.getKey(),
                                item.getOfferType() == 1, item.getOfferType() == 0,
                                clickUrls, "download details-from offer tab");
                    }

                    String detailName = null;
                    switch (item.getOfferType()) {
                        case 0:
                            detailName = "recommend";
                            break;
                        case 1:
                            detailName = "installed";
                            break;
                        case 2:
                            detailName = "more quest";
                            break;
                    }

                    if (detailName != null) {
                        EventTracker.trackEvent("offer tab", detailName, "download detail");
                    }
                }
            });

            // Only some layouts have this view. It is shown only when headerText is non-empty.
            if (headerView != null) {
                if (headerText != null && !TextUtils.isEmpty(headerText)) {
                    headerView.setText(headerText);
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    headerView.setVisibility(View.GONE);
                }
            }
        }


        /**
         * Cases 1 and 2 show the divider. Cases 3 and 4 make it invisible while keeping its space.
         * Any other value changes nothing.
         */
        public void applyBackground(int background) {
            switch (background) {
                case 1:
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    root.setBackgroundResource(R.drawable.mm);
                    break;

                case 2:
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    root.setBackgroundResource(R.drawable.ml);
                    break;

                case 3:
                    if (divider != null) {
                        divider.setVisibility(View.INVISIBLE);
                    }
                    root.setBackgroundResource(R.drawable.mn);
                    break;

                case 4:
                    if (divider != null) {
                        divider.setVisibility(View.INVISIBLE);
                    }
                    root.setBackgroundResource(R.drawable.e4);
                    break;
            }
        }

        /**
         * Chooses the button text and background. false gives the string el on e7, and true gives
         * g4 on e8.
         */
        private void updateActionButton(boolean enabled) {
            if (!enabled) {
                actionButton.setText(actionButton.getResources().getString(R.string.el));
                actionButton.setBackgroundResource(R.drawable.e7);
            } else {
                actionButton.setText(actionButton.getResources().getString(R.string.g4));
                actionButton.setBackgroundResource(R.drawable.e8);
            }
        }
    }

    /**
     * Tapping anywhere on the row clicks the toggle, which fires the checked listener set in
     * onBindViewHolder.
     */
    private static class ToggleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        public ToggleButton toggle;

        private View rootView;

        public ToggleHolder(View toggleView) {
            super(toggleView);

            this.rootView = toggleView;

            titleView = (TextView) toggleView.findViewById(R.id.qd);
            toggle = (ToggleButton) toggleView.findViewById(R.id.qe);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle.performClick();
                }
            });

        }

        /**
         * Type 0 shows total and done only when both are above zero, and a fixed title otherwise.
         * Type 2 hides the toggle, so that section cannot be collapsed.
         */
        public void bind(int type, int total, int done) {
            rootView.setVisibility(View.VISIBLE);

            switch (type) {
                case 0:
                    toggle.setVisibility(View.VISIBLE);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n2, 0, 0, 0);
                    if (done > 0 && total > 0) {
                        String title = titleView.getResources().getString(R.string.hf, total, done);
                        titleView.setText(Html.fromHtml(title));
                    } else {
                        titleView.setText(R.string.hg);
                    }
                    break;

                case 1:
                    toggle.setVisibility(View.VISIBLE);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n0, 0, 0, 0);
                    titleView.setText(titleView.getResources().getString(R.string.he));
                    break;

                case 2:
                    toggle.setVisibility(View.GONE);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mz, 0, 0, 0);
                    titleView.setText(titleView.getResources().getString(R.string.ha));
                    break;
            }

        }

        /**
         * Only values 1 and 2 change the background, and they match the offer holder's
         * grouped-card ends.
         */
        public void applyBackground(int background) {
            switch (background) {
                case 1:
                    rootView.setBackgroundResource(R.drawable.mn);
                    break;

                case 2:
                    rootView.setBackgroundResource(R.drawable.e4);
                    break;

            }
        }
    }

    /**
     * Holder for the ad view or the footer view.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {

        /**
         * Only the ad view gets margins, at the top and bottom, from dimension xf. The footer
         * keeps its own layout params.
         */
        public AdViewHolder(View adView) {
            super(adView);
            if (adView instanceof NativeADViewForOffer) {
                int top = adView.getContext().getResources().getDimensionPixelOffset(R.dimen.xf);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, top, 0, top);
                adView.setLayoutParams(layoutParams);
            }
        }
    }
}
