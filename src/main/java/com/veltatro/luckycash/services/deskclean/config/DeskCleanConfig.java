/*
 * Keeps one lazily created, process-wide configuration object that wraps a DeskCleanPreferences
 * store and passes each icon-position getter and setter straight through to it. Only the Context
 * given to the getInstance call that builds the object is used; contexts passed later are ignored.
 */
package com.veltatro.luckycash.services.deskclean.config;

import android.content.Context;

public class DeskCleanConfig {

    private final DeskCleanPreferences preferences;

    private static volatile DeskCleanConfig instance;

    private DeskCleanConfig(Context context) {
        preferences = new DeskCleanPreferences(context);
    }

    /**
     * 获取DeskCleanConfig实例
     */
    public static DeskCleanConfig getInstance(Context context) {
        // Double-checked locking: the volatile field is read into a local once, then checked again
        // under the class lock, so two threads racing on the first call construct only one
        // instance.
        DeskCleanConfig temp = DeskCleanConfig.instance;

        if (temp == null) {
            synchronized (DeskCleanConfig.class) {
                temp = DeskCleanConfig.instance;

                if (temp == null) {
                    temp = new DeskCleanConfig(context);

                    DeskCleanConfig.instance = temp;
                }
            }
        }


        return temp;
    }


    /**
     * 图标显示右侧
     */
    public int getIconRight() {
        return preferences.getIconRight();
    }


    /**
     * X轴记录记录百分比
     *
     * @param percent 百分比
     */
    public void setXMarginPercent(float percent) {
        preferences.setXMarginPercent(percent);
    }

    /**
     * X轴记录记录百分比
     *
     * @return 百分比
     */
    public float getXMarginPercent() {
        return preferences.getXMarginPercent();
    }

    /**
     * Y轴记录记录百分比
     *
     * @param percent 百分比
     */
    public void setYMarginPercent(float percent) {
        preferences.setYMarginPercent(percent);
    }

    /**
     * Y轴记录记录百分比
     *
     * @return 百分比
     */
    public float getYMarginPercent() {
        return preferences.getYMarginPercent();
    }
}
