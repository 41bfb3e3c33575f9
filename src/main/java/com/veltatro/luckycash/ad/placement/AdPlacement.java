/*
 * Holds one placement's limits from the config and decides, on each shouldRequest call, whether an
 * ad request may go out. The checks are a quiet period after install, a pending-request flag, two
 * counters that skip calls after a show, a minimum time since the last show, and a random odds
 * roll. recordShown clears the flag, stamps the show time and sets both counters to 1, so the gaps
 * only take effect once it is called after a show.
 */
package com.veltatro.luckycash.ad.placement;

import android.content.Context;

import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.utils.ActivityLauncher;
import com.veltatro.luckycash.utils.LogUtils;
import com.veltatro.luckycash.utils.MessageUtil;

import java.util.Random;

public class AdPlacement {
    int frequency;
    int frequencyLimit;
    long interval;
    boolean enabled;
    int closeHours;
    int placementId;
    double odds;

    /**
     * A value of 0 means no pending gap; recordShown sets both counters to 1, and the pass checks
     * count them up.
     */
    private int sameRunCount = 0;
    private int intervalCount = 0;
    private boolean requested = false;
    private long lastShownTime;

    {
        // Until the first show, the interval is measured from when this object was created.
        lastShownTime = System.currentTimeMillis();
    }

    private void markFrequencyUsed() {
        sameRunCount = 1;
    }

    private void markIntervalUsed() {
        intervalCount = 1;
    }

    private void updateLastShown() {
        lastShownTime = System.currentTimeMillis();
    }

    public void recordShown() {
        setRequested(false);
        updateLastShown();
        markFrequencyUsed();
        markIntervalUsed();

    }


    private int getCloseHours() {
        return closeHours;
    }

    public boolean isClosedRecently() {
        boolean result = false;
        Context context = EarnCashApplication.getAppContext();
        LogUtils.debug("jdoe", "此时广告关闭的：" + getCloseHours() + "," + ActivityLauncher.getFirstInstallTime(context) + "," + System.currentTimeMillis());
        // Example: closeHours 24 with the app installed 10 hours ago gives true. The trailing
        // 1000L makes the final multiplication long.
        result = ((System.currentTimeMillis() - ActivityLauncher.getFirstInstallTime(context)) < getCloseHours() * 3600 * 1000L);
        if (result) {
            MessageUtil.show("根据新用户广告时间控制，此次广告不加载，广告位:" + placementId + ",不加载时间:" + getCloseHours());
        }
        return result;
    }

    public boolean shouldRequest() {
        boolean result = false;

        // && short-circuits, so the counters in passesSwitchFrequency and passesInterval advance
        // only on calls that get past the earlier checks.
        result = !isClosedRecently() && !isRequested() && passesSwitchFrequency() && passesInterval() && passesTimeInterval();

        // the odds check runs on every request, even when an earlier check already failed
        result = passesOdds() && result;
        MessageUtil.show("请求广告：广告位：" + placementId + ",广告开关:" + enabled + ",广告时间间隔:" + interval
                + ",广告频率间隔:" + frequency + ",此次请求是否被允许:" + result);

        return result;
    }

    /**
     * Example: frequency 2 after a show starts at 1. The first call moves it to 2 and the second
     * to 3, both returning false; the third returns true and resets it to 0. With frequency -1,
     * the first call already passes.
     */
    public boolean passesSwitchFrequency() {
        boolean result = false;
        if (!enabled) {
            LogUtils.info("jdoe", "switch false:" + placementId);
            return  result;
        }

        if (sameRunCount == 0) {
            result = true;

        } else if (sameRunCount > frequency) {
            result = true;
            sameRunCount = 0;

        } else {
            sameRunCount ++;
        }

        return result;
    }

    /**
     * Works like passesSwitchFrequency but uses intervalCount and frequencyLimit. A disabled
     * placement fails without touching the counter.
     */
    public boolean passesInterval() {
        boolean result = false;
        if (!enabled) {
            return  result;
        }
        if (intervalCount == 0) {
            result = true;

        } else if (intervalCount > frequencyLimit) {
            result = true;
            intervalCount = 0;//一旦满足，则归零

        } else {
            intervalCount ++;
        }

        return result;
    }

    /**
     * nextFloat lies in [0, 1), so odds of 1.0 or more always pass, and 0 passes only on an exact
     * 0 roll. A new Random is made on each call.
     */
    public boolean passesOdds() {
        boolean result = false;
        Random random = new Random();
        float roll = random.nextFloat();
        MessageUtil.show("请求广告：广告位：" + placementId + ",广告出现概率:" + odds + ",当前随机到的数字:" + roll);
        result = roll <= odds;
        return result;
    }

    public boolean passesTimeInterval() {
        boolean result = false;
        if (!enabled) {
            LogUtils.info("jdoe", "switch false:" + placementId);
            return  result;
        }
        // The interval is in milliseconds; the -1 default always passes.
        result = (System.currentTimeMillis() - lastShownTime) >= interval;

        return result;
    }

    public boolean isRequested() {
        return requested;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }
}
