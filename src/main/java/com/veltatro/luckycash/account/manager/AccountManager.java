/*
 * Keeps the user's account in memory and in the "account" preferences, and talks to the account
 * service through AccountRequest with code 1 to register, 3 to log in and 2 to set the lock
 * screen. Each success that carries user_info replaces the in-memory UserInfo, stores its JSON and
 * broadcasts the change. Balances live only in the same preferences. The singleton restores the
 * stored user info when it is built and registers its group 100000 handler then.
 */
package com.veltatro.luckycash.account.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Response;
import com.veltatro.luckycash.account.data.UserInfo;
import com.veltatro.luckycash.account.strategy.LoginActivity;
import com.veltatro.luckycash.base.net.BaseRequest;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.encrypt.utlis.EncryptUtils;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.json.JsonBeanMapper;
import com.veltatro.luckycash.setting.data.AppSettings;
import com.veltatro.luckycash.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's account: registration, log in, user info and balances, all stored. Changes go out as
 * 20002 on group 20000. It answers 100004 on group 100000 (obj the UserInfo with the wanted lock
 * screen state): 100007, the server call, 100006, then 100005 with a Boolean, true when the lock
 * screen is now on.
 */
public class AccountManager {

    private static final String TAG = "AccountManager";

    /**
     * Built from the application context, so the one instance never holds an activity.
     */
    private static AccountManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final AccountRequest request = new AccountRequest();
    /**
     * Null until stored JSON or a server answer fills it; isLoggedIn only tests this.
     */
    private UserInfo userInfo;
    /**
     * At most one listener waits; a later attachAccount replaces it, and it is dropped after it
     * fires or on resetAccount.
     */
    private AccountAttachListener attachListener;

    public interface AccountAttachListener {
        void onAccountAttach();
    }

    private AccountManager(Context context) {
        this.context = context;
        // One file holds both user_info and the balances, so resetAccount's clear drops all of
        // them.
        preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        String json = preferences.getString("user_info", null);
        if (json != null) {
            try {
                // Restores the last kept user so isLoggedIn holds across restarts; a corrupt
                // string only logs and leaves userInfo null.
                setUserInfo(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The handler runs on the main looper, so requestLockScreen runs on the main thread
        // whoever sends 100004.
        EarnCallBackManager.getInstance().register(100000, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100004) {
                    requestLockScreen((UserInfo) msg.obj);
                }
            }
        });
    }

    /**
     * Synchronized so two threads cannot build two managers, and so register two handlers on group
     * 100000.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The key the server answers goes to CryptoHelper, after the user info is kept.
     */
    public void register(JSONObject deviceInfo) {
        JSONObject params = new JSONObject();
        try {
            params.put("device_info", deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the put above failed, the request still goes out with empty params.
        request.send(1, params, response -> {
            updateUserInfo(response);
            CryptoHelper.getInstance(context).setKey(response.optString("key"));
        }, error -> LogUtils.error(TAG, "register: " + error.getMessage()));
    }

    /**
     * Logs in with an account of loginType; a listener waiting in attachAccount hears of it once
     * the account is attached.
     */
    public void login(int loginType, String name) {
        try {
            // keyParams can throw; the catch below then only logs and no request is sent.
            JSONObject params = keyParams().put("login_type", loginType).put("name", name);
            request.send(3, params, response -> {
                updateUserInfo(response);
                // A device-only answer (login_type 3) leaves the listener waiting for a later
                // login.
                if (attachListener != null && isAccountAttached()) {
                    attachListener.onAccountAttach();
                    attachListener = null;
                }
            }, error -> LogUtils.error(TAG, "login: " + error.getMessage()));
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    private void requestLockScreen(UserInfo wanted) {
        // 100007 goes out before anything can fail; the success, error and exception paths each
        // end in reportLockScreen, so 100006 and 100005 follow.
        EarnCallBackManager.getInstance().sendEmptyMessage(100000, 100007);
        try {
            JSONObject params = keyParams().put("is_lock_screen", wanted.getIs_lock_screen());
            request.send(2, params, response -> {
                updateUserInfo(response);
                // Read after the update; an answer without user_info leaves the previous value.
                // Example: asking for 0 and getting is_lock_screen 0 back gives enabled false, so
                // 100005 carries false.
                boolean enabled = userInfo.getIs_lock_screen() == 1;
                AppSettings.getInstance(context).setLockScreenEnabled(enabled);
                reportLockScreen(enabled);
            }, error -> reportLockScreen(false));
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            reportLockScreen(false);
        }
    }

    private void reportLockScreen(boolean result) {
        EarnCallBackManager.getInstance().sendEmptyMessage(100000, 100006);
        // The Boolean rides in obj; the message has no target, so delivery is left to
        // EarnCallBackManager.
        Message message = Message.obtain(null, 100005);
        message.obj = result;
        EarnCallBackManager.getInstance().sendMessage(100000, message);
    }

    private JSONObject keyParams() throws Exception {
        // The key CryptoHelper holds, encrypted with EncryptUtils' device key.
        String key = EncryptUtils.encrypt(CryptoHelper.getInstance(context).getKey(), EncryptUtils.getKey(context));
        return new JSONObject().put("key", key);
    }

    private void updateUserInfo(JSONObject response) {
        // optJSONObject gives null when user_info is missing or not an object; then nothing is
        // stored or broadcast.
        JSONObject json = response.optJSONObject("user_info");
        if (json != null) {
            setUserInfo(json);
            // apply writes in the background; the in-memory copy is already current.
            preferences.edit().putString("user_info", json.toString()).apply();
            EarnCallBackManager.getInstance().sendEmptyMessage(20000, 20002);
        }
    }

    private void setUserInfo(JSONObject json) {
        // A fresh object each time, so a key missing from the JSON falls back to the field's
        // default, such as login_type -1.
        userInfo = new UserInfo();
        JsonBeanMapper.fromJson(userInfo, json);
    }

    public boolean isLoggedIn() {
        return userInfo != null;
    }

    /**
     * null before registration.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public int getCouponCount() {
        // 0 when no user is known.
        return userInfo == null ? 0 : userInfo.getCoupon_count();
    }

    /**
     * Forgets the user, the balances and the key.
     */
    public void resetAccount() {
        userInfo = null;
        attachListener = null;
        preferences.edit().clear().apply();
        CryptoHelper.getInstance(context).setKey("");
    }

    /**
     * Attached: logged in with a social account, not only this device.
     */
    public boolean isAccountAttached() {
        // Example: login_type 2 is attached; -1 or 3 is not.
        return userInfo != null && userInfo.getLogin_type() != -1 && userInfo.getLogin_type() != 3;
    }

    /**
     * Calls listener now when the account is attached, else opens the log in and calls it after
     * the next login attaches it.
     */
    public void attachAccount(AccountAttachListener listener) {
        if (isAccountAttached()) {
            listener.onAccountAttach();
        } else {
            attachListener = listener;
            // Opened with the application context the manager holds.
            LoginActivity.start(context);
        }
    }

    public int getBalance() {
        return preferences.getInt("balance", 0);
    }

    public void setBalance(int balance, boolean notify) {
        preferences.edit().putInt("balance", balance).apply();
        // Passing false lets a caller set both balances and broadcast only once.
        if (notify) {
            EarnCallBackManager.getInstance().sendEmptyMessage(20000, 20002);
        }
    }

    public int getTotalBalance() {
        return preferences.getInt("total_balance", 0);
    }

    public void setTotalBalance(int totalBalance, boolean notify) {
        preferences.edit().putInt("total_balance", totalBalance).apply();
        if (notify) {
            EarnCallBackManager.getInstance().sendEmptyMessage(20000, 20002);
        }
    }

    /**
     * The code given to send picks the endpoint through BaseRequest.getUrl under this service
     * name.
     */
    private static class AccountRequest extends BaseRequest {
        @Override
        protected String getFunName() {
            return "earncash_main_service";
        }

        void send(int code, JSONObject params, Response.Listener<JSONObject> listener,
                  Response.ErrorListener errorListener) {
            requestBuilder().url(getUrl(code)).params(params).listener(listener)
                    .errorListener(errorListener).build().send();
        }
    }
}
