package com.veltatro.luckycash.debug;

public class DebugFlags {

    /**
     * Off in the app: debug-only paths (debug panel, test-user file, toasts) stay closed.
     */
    private static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }
}
