/*
 * Binds a component to a ScreenHost on attach; detach releases it.
 */
package com.veltatro.luckycash.services.lockscreen.base;

public interface ScreenLifecycle {
    void attach(ScreenHost host);

    void detach();
}
