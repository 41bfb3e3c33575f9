package com.veltatro.luckycash.home.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.analytics.EventTracker;
import com.veltatro.luckycash.coin.AddCoinDialog;
import com.veltatro.luckycash.coin.ICoinConstants.AddCoinType;
import com.veltatro.luckycash.coin.data.AddOfferCoinBean;
import com.veltatro.luckycash.coin.request.CoinRewardManager;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.home.offers.HomeOfferManager;

/**
 * Tap to earn: a tap asks the server for the tap coin (TAB_ADD_COIN) and, once it is granted,
 * shows the add-coin dialog. The next tap waits the home config's tap interval (minutes), counted
 * down on the button; the home config's tap switch shows or hides it.
 */
public class TapAddView extends TextView implements View.OnClickListener {

    private int placement;
    private boolean requesting;
    /** SystemClock.elapsedRealtime() from which a tap is allowed again. */
    private long nextTapTime;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!requesting) {
                return;
            }
            if (msg.what == 90001 && ((AddOfferCoinBean) msg.obj).getType() == AddCoinType.TAB_ADD_COIN) {
                requesting = false;
                TaskConfig config = HomeOfferManager.getInstance(getContext()).getHomeData();
                nextTapTime = SystemClock.elapsedRealtime() + config.getTapInterval() * 60000L;
                new AddCoinDialog(getContext()).show();
                refresh();
            } else if (msg.what == 90002) {
                requesting = false;
            }
        }
    };

    public TapAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        EarnCallBackManager.getInstance().register(90000, handler);
    }

    /**
     * The ad placement of this button, named in its tap events.
     */
    public void setPlacement(int placement) {
        this.placement = placement;
    }

    /**
     * Shows the button as the home config and the time left allow.
     */
    public void refresh() {
        removeCallbacks(ticker);
        TaskConfig config = HomeOfferManager.getInstance(getContext()).getHomeData();
        setVisibility(config != null && config.isTapAddEnabled() ? VISIBLE : GONE);
        long wait = nextTapTime - SystemClock.elapsedRealtime();
        if (wait > 0) {
            long seconds = (wait + 999) / 1000;
            setText(getContext().getString(R.string.tap_add_wait, seconds / 60, seconds % 60));
            postDelayed(ticker, 1000);
        } else {
            setText(R.string.tap_add_ready);
        }
    }

    @Override
    public void onClick(View v) {
        if (requesting || SystemClock.elapsedRealtime() < nextTapTime) {
            return;
        }
        requesting = true;
        CoinRewardManager.getInstance(getContext()).addAdCoin(getContext(), CryptoHelper.getInstance(getContext()).getKey(),
                AddCoinType.TAB_ADD_COIN);
        EventTracker.trackEvent("home", "tap add", "placement " + placement);
    }

    public void destroy() {
        removeCallbacks(ticker);
        EarnCallBackManager.getInstance().unregister(90000, handler);
    }
}
