package com.veltatro.luckycash.luckycard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.ad.view.NativeADViewForDialog;
import com.veltatro.luckycash.coin.request.CoinRewardManager;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.global.EarnCallBackManager;

/**
 * The lucky card: a tap on its back draws a prize from the server and the card turns to show it in
 * its CardAdView. A prize of the install-reward type shows an ad with the reward for installing it.
 * A failed draw goes to the LuckyCardCallback.
 */
public class LuckyCardView extends FrameLayout implements View.OnClickListener {

    public interface LuckyCardCallback {
        void onCardFailed();
    }

    /** The reward type of a prize paid for installing the shown ad. */
    private static final int TYPE_INSTALL_REWARD = 2;
    /** The placement of that prize's ad. */
    private static final int AD_PLACEMENT = 4;

    private View cardBack;
    private CardAdView cardAdView;
    private LuckyCardCallback callback;
    private boolean drawing;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!drawing) {
                return;
            }
            if (msg.what == 90008) {
                drawing = false;
                cardBack.setVisibility(GONE);
                showPrize(msg.arg1, msg.arg2);
            } else if (msg.what == 90009) {
                drawing = false;
                callback.onCardFailed();
            }
        }
    };

    public LuckyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        EarnCallBackManager.getInstance().register(90000, handler);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cardAdView = (CardAdView) findViewById(R.id.lucky_card_prize);
        cardBack = findViewById(R.id.lucky_card_back);
        cardBack.setOnClickListener(this);
    }

    public void setLuckyCardCallback(LuckyCardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (drawing) {
            return;
        }
        drawing = true;
        CoinRewardManager.getInstance(getContext()).addLuckyCardCoin(CryptoHelper.getInstance(getContext()).getKey());
    }

    private void showPrize(int reward, int type) {
        if (type == TYPE_INSTALL_REWARD) {
            cardAdView.setInstallReward(String.valueOf(reward));
            cardAdView.showInstallReward();
            ((NativeADViewForDialog) cardAdView.findViewById(R.id.tv)).loadAd(AD_PLACEMENT);
        } else {
            cardAdView.setLoadAdFailReward(String.valueOf(reward));
            cardAdView.showLoadFail(type);
        }
    }

    public void release() {
        EarnCallBackManager.getInstance().unregister(90000, handler);
        handler.removeCallbacksAndMessages(null);
    }
}
