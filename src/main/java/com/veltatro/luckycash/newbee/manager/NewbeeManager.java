/*
 * Keeps one process-wide instance holding a list of Handlers that callers add and remove.
 */
package com.veltatro.luckycash.newbee.manager;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the handlers that want 180201, the newbie offers changed.
 */
public class NewbeeManager {

    private static NewbeeManager instance;

    private final List<Handler> handlers = new ArrayList<>();

    /**
     * The context is not used. The first call creates the instance and later calls return it.
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized NewbeeManager getInstance(Context context) {
        if (instance == null) {
            instance = new NewbeeManager();
        }
        return instance;
    }

    public void registerHandler(Handler handler) {
        // A handler added twice is kept twice; the list itself has no locking.
        handlers.add(handler);
    }

    public void unregisterHandler(Handler handler) {
        // Removes one occurrence, so a handler registered twice stays registered once.
        handlers.remove(handler);
    }
}
