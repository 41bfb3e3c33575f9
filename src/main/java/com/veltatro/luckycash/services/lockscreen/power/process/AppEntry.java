/*
 * Mutable holder for a running app or service that the cleaner may stop: its label, package,
 * whether it is a service, whether it may be cleaned, and its component. Object fields stay null
 * and flags stay false until their setters run.
 */
package com.veltatro.luckycash.services.lockscreen.power.process;

import android.content.ComponentName;

/**
 * A running app or service the cleaner may stop.
 */
public class AppEntry {

    private String label;
    private String packageName;
    private boolean service;
    private boolean cleanable;
    /**
     * Null unless set, so callers of getComponent must handle null.
     */
    private ComponentName component;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isService() {
        return service;
    }

    public void setService(boolean service) {
        this.service = service;
    }

    public boolean isCleanable() {
        return cleanable;
    }

    public void setCleanable(boolean cleanable) {
        this.cleanable = cleanable;
    }

    public ComponentName getComponent() {
        return component;
    }

    public void setComponent(ComponentName component) {
        this.component = component;
    }
}
