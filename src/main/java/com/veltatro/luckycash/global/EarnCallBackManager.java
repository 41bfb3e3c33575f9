package com.veltatro.luckycash.global;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Message bus: handlers register for a group, and a message sent to a group goes to every handler
 * registered for it at that moment.
 */
public class EarnCallBackManager {

    private static final EarnCallBackManager instance = new EarnCallBackManager();

    private final SparseArray<List<Handler>> groups = new SparseArray<>();

    private EarnCallBackManager() {
    }

    public static EarnCallBackManager getInstance() {
        return instance;
    }

    /**
     * Registering the same handler twice for a group has no further effect.
     */
    public synchronized void register(int group, Handler handler) {
        List<Handler> handlers = groups.get(group);
        if (handlers == null) {
            handlers = new CopyOnWriteArrayList<>();
            groups.put(group, handlers);
        }
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void unregister(int group, Handler handler) {
        List<Handler> handlers = groups.get(group);
        if (handlers != null) {
            handlers.remove(handler);
        }
    }

    /**
     * Each handler gets its own copy of msg, so msg itself is never queued and stays the caller's.
     */
    public void sendMessage(int group, Message msg) {
        List<Handler> handlers;
        synchronized (this) {
            handlers = groups.get(group);
        }
        if (handlers == null) {
            return;
        }
        for (Handler handler : handlers) {
            handler.sendMessage(Message.obtain(msg));
        }
    }

    public void sendEmptyMessage(int group, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        sendMessage(group, msg);
    }
}
