/*
 * A plain holder with no logic of its own: each of its three fields is written and read only
 * through its own setter and getter. Nothing is checked, so any of them may be null.
 */
package com.veltatro.luckycash.uninstall.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed app's label, package and icon, as UninstallManager caches them.
 */
public class InstalledAppInfo {
    private String appName;
    private String packageName;
    private Drawable icon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
