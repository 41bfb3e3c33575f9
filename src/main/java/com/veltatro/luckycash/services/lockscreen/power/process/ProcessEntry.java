/*
 * Immutable pairing of a package's display label with its ApplicationInfo.
 */
package com.veltatro.luckycash.services.lockscreen.power.process;

import android.content.pm.ApplicationInfo;

/**
 * One running package with its application info and label.
 */
public class ProcessEntry {

    private final String label;
    private final ApplicationInfo applicationInfo;

    public ProcessEntry(String label, ApplicationInfo applicationInfo) {
        this.label = label;
        this.applicationInfo = applicationInfo;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Read from the info, so a null applicationInfo would throw here.
     */
    public String getPackageName() {
        return applicationInfo.packageName;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }
}
