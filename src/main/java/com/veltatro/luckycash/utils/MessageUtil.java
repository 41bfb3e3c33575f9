/*
 * show() can be called from any thread: it logs the text at once and posts the toast to the
 * application's main handler.
 */
package com.veltatro.luckycash.utils;

import android.widget.Toast;

import com.veltatro.luckycash.debug.DebugFlags;
import com.veltatro.luckycash.global.EarnCashApplication;

/**
 * Debug messages: always logged, and shown as a toast in debug builds.
 */
public class MessageUtil {

    public static void show(final String msg) {
        LogUtils.debug("MessageUtil", msg);
        // When no application instance is available, only the log line is written and no toast is
        // shown.
        final EarnCashApplication app = EarnCashApplication.getInstance();
        if (DebugFlags.isDebug() && app != null) {
            app.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
