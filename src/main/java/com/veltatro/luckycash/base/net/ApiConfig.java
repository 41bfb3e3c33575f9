package com.veltatro.luckycash.base.net;

import com.veltatro.luckycash.account.data.UserInfo;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.global.EarnCashApplication;

public class ApiConfig {

    /**
     * Server URL + function + "/" + code, for example
     * http://localhost:8080/earncash_main_service/8888.
     */
    public static String getServiceUrl(int code, String funName) {
        return NetworkHelper.getInstance().getServerUrl() + funName + "/" + code;
    }

    /**
     * The id the server gave this user, or "" before registration.
     */
    public static String getUserId() {
        UserInfo userInfo = AccountManager.getInstance(EarnCashApplication.getAppContext()).getUserInfo();
        return userInfo == null ? "" : userInfo.getUser_id();
    }
}
