package com.veltatro.luckycash.base.common.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers messages to the callback on the main thread, later, never inside sendMessage.
 */
public class DelayedMessageTimer {

    private final Handler handler;

    public DelayedMessageTimer(Handler.Callback callback) {
        handler = new Handler(Looper.getMainLooper(), callback);
    }

    public void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }
}
