/*
 * Supplies the context for receivers and takes the close signal.
 */
package com.veltatro.luckycash.services.lockscreen.base;

import android.content.Context;

public interface ScreenHost {

    Context getContext();

    void onNotice();
}
