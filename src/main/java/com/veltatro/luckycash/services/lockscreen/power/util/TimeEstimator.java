package com.veltatro.luckycash.services.lockscreen.power.util;

public class TimeEstimator {

    // 默认充电速度：每1%电量所需分钟数
    private static final double DEFAULT_MINUTES_PER_PERCENT = 1.2;

    /**
     * @param minutesPerPercent the charging rate; null uses the default rate
     * @return minutes until the battery is full, 0 at or above 100%
     */
    public static int estimateChargeTime(int level, Double minutesPerPercent) {
        double rate = minutesPerPercent != null ? minutesPerPercent : DEFAULT_MINUTES_PER_PERCENT;
        return (int) Math.round(Math.max(0, 100 - level) * rate);
    }
}
