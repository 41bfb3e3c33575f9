/*
 * Holds the device-level checks that AbTestRules.Rule calls when it evaluates a rule.
 */
package com.veltatro.luckycash.abtest;

import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.utils.DeviceInfoUtils;

import java.util.Calendar;

class RuleChecks {
    public static boolean isEnabledByConfig() {
        return DeviceInfoUtils.isFeatureEnabled(EarnCashApplication.getAppContext());
    }

    /**
     * 判断当前时间是否为一天中的指定小时范围内
     *
     * @param start 开始时间 小时
     * @param end   结束时间 小时
     * @return true 当前hour在设定的hour中
     */
    public static boolean isHourInRange(int start, int end) {
        Calendar cal = Calendar.getInstance();
        // Uses the device's local 0–23 hour; start is inclusive and end exclusive, so 9 and 18
        // match 9:00 through 17:59, and a window such as 22 to 2 never matches.
        return cal.get(Calendar.HOUR_OF_DAY) >= start && cal.get(Calendar.HOUR_OF_DAY) < end;
    }
}
