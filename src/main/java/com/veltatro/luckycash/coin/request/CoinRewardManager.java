/*
 * Turns coin-reward server answers into messages on the EarnCallBackManager channel 90000 and into
 * balance updates. Each public method calls one CoinRequest method and hands it a success and an
 * error listener. On success, a "user_balance" object, when present, updates the balance and total
 * balance in AccountManager. Errors are logged, reported with their own code on the same channel
 * and passed to NetErrorHandler. Only addFbAdCoin sends a message before its request and can show
 * the extra-reward dialog.
 */
package com.veltatro.luckycash.coin.request;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.base.net.NetErrorHandler;
import com.veltatro.luckycash.coin.ICoinConstants.AddCoinType;
import com.veltatro.luckycash.coin.data.AddOfferCoinBean;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.home.ExtraRewardDialog;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.json.JsonBeanMapper;
import com.veltatro.luckycash.utils.LogUtils;

import org.json.JSONObject;

/**
 * 增加金币管理
 */
public class CoinRewardManager {
    /**
     * Singleton holding only the application context; an activity handed to addFbAdCoin is kept
     * only until its answer. Results go out as messages on channel 90000.
     */
    private final String logTag = getClass().getSimpleName();
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile CoinRewardManager instance;

    private Context appContext;
    private CoinRequest coinRequest;

    private CoinRewardManager(Context context) {
        appContext = context.getApplicationContext();
        coinRequest = new CoinRequest();
    }

    /**
     * The context only matters on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static CoinRewardManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CoinRewardManager.class) {
                if (instance == null) {
                    instance = new CoinRewardManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Passes null pkg and appName, so the request body carries only the key and type.
     */
    public void addAdCoin(Context context, String key, @AddCoinType
            final int type) {
        addFbAdCoin(context, key, type, null, null);
    }

    public void addFbAdCoin(final Context context, String key, @AddCoinType final int type, String pkg, String appName) {
        // Code 90005 is sent before the request, so listeners get it even when the request later
        // fails.
        EarnCallBackManager.getInstance().sendEmptyMessage(90000,
                90005);
        coinRequest.requestAddCoin(type, pkg, appName, key, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.debug(logTag, "requestAddFBAdCoin:" + jsonObject.toString());
                AddOfferCoinBean addOfferCoinBean = new AddOfferCoinBean();
                JsonBeanMapper.fromJson(addOfferCoinBean, jsonObject);
                // Set after mapping, so the bean carries the type the caller asked for.
                addOfferCoinBean.setType(type);
                // The message has no target handler; EarnCallBackManager delivers it to listeners
                // on channel 90000.
                Message message = Message.obtain(null, 90001);
                message.obj = addOfferCoinBean;
                EarnCallBackManager.getInstance().sendMessage(90000, message);
                // optInt gives 0 for a missing key, so a "user_balance" without "balance" sets the
                // balance to 0.
                JSONObject balanceJson = jsonObject.optJSONObject("user_balance");
                if (balanceJson != null) {
                    int totalBalance = balanceJson.optInt("totalbalance");
                    int balance = balanceJson.optInt("balance");
                    AccountManager.getInstance(appContext).setBalance(balance, true);
                    AccountManager.getInstance(appContext).setTotalBalance(totalBalance, true);
                }
                // An "is_refresh" of 1 reloads home data, but only if a user key exists. It also
                // posts the extra-reward dialog to the main handler, shown in the caller's context
                // while that is a running activity.
                boolean showExtraDialog = jsonObject.optInt("is_refresh") == 1;
                if (showExtraDialog) {
                    String uuidKey = CryptoHelper.getInstance(EarnCashApplication.getAppContext())
                            .getKey();
                    if (!TextUtils.isEmpty(uuidKey)) {
                        HomeOfferManager.getInstance(appContext).requestHome(uuidKey);
                    }
                    // Posted to the main handler because dialog creation must happen on the UI
                    // thread; the context is checked when the runnable runs, not when the answer
                    // arrives.
                    EarnCashApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                                ExtraRewardDialog dialog = new ExtraRewardDialog(context);
                                dialog.show();
                            }
                        }
                    });
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.error(logTag, volleyError);
                // Code 90002 marks a failed add-coin request, after the earlier 90005 start
                // message.
                EarnCallBackManager.getInstance().sendEmptyMessage(90000,
                        90002);
                NetErrorHandler.handle(appContext, volleyError);
            }
        });
    }

    /**
     * Unlike addFbAdCoin, no start message is sent and the bean's type is not set after mapping.
     */
    public void installAppCoin(String offerKey, boolean isRecommend) {
        coinRequest.requestInstallCoin(offerKey, isRecommend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        LogUtils.info(logTag, "requestInstallAppCoin:" + json.toString());
                        AddOfferCoinBean bean = new AddOfferCoinBean();
                        JsonBeanMapper.fromJson(bean, json);
                        // Code 90003 carries the mapped bean for a successful install reward.
                        Message msg = Message.obtain(null,
                                90003);
                        msg.obj = bean;
                        EarnCallBackManager.getInstance()
                                .sendMessage(90000, msg);
                        JSONObject balanceJson = json.optJSONObject("user_balance");
                        if (balanceJson != null) {
                            int totalBalance = balanceJson.optInt("totalbalance");
                            int balance = balanceJson.optInt("balance");
                            AccountManager.getInstance(appContext).setBalance(balance,
                                    true);
                            AccountManager.getInstance(appContext).setTotalBalance(totalBalance,
                                    true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtils.info(logTag,
                                "requestInstallAppCoin error :" + volleyError.getMessage());
                        EarnCallBackManager.getInstance()
                                .sendEmptyMessage(90000,
                                        90004);
                        NetErrorHandler.handle(appContext, volleyError);
                    }
                });
    }

    /**
     * The answer is not mapped to a bean; only the reward amount and type travel in the message.
     */
    public void addLuckyCardCoin(String uuidKey) {
        coinRequest.requestLuckyCardCoin(uuidKey, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                LogUtils.debug(logTag, "requestAddLuckyCardCoin:" + result.toString());

                int rewardBalance = result.optInt("reward_balance");
                int rewardType = result.optInt("reward_type");

                Message msg = Message.obtain(null,
                        90008);
                // arg1 holds reward_balance and arg2 holds reward_type, each 0 when the server
                // leaves it out.
                msg.arg1 = rewardBalance;
                msg.arg2 = rewardType;

                EarnCallBackManager.getInstance()
                        .sendMessage(90000,
                                msg);
                JSONObject balanceJson = result.optJSONObject("user_balance");
                if (balanceJson != null) {
                    int totalBalance = balanceJson.optInt("totalbalance");
                    int balance = balanceJson.optInt("balance");
                    AccountManager.getInstance(appContext).setBalance(balance,
                            true);
                    AccountManager.getInstance(appContext).setTotalBalance(totalBalance,
                            true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.error(logTag, volleyError);
                EarnCallBackManager.getInstance()
                        .sendEmptyMessage(90000,
                                90009);
                NetErrorHandler.handle(appContext, volleyError);
            }
        });
    }
}
