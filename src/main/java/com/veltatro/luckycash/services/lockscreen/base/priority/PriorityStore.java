package com.veltatro.luckycash.services.lockscreen.base.priority;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lock-screen priorities stored per package name in the preferences file "lockscreen_priority".
 */
public class PriorityStore {

    private final SharedPreferences prefs;

    private PriorityStore(Context context) {
        prefs = context.getSharedPreferences("lockscreen_priority", Context.MODE_PRIVATE);
    }

    /**
     * Cheap to build, so each call reads the preferences of the context it is given.
     */
    public static PriorityStore getInstance(Context context) {
        return new PriorityStore(context);
    }

    /**
     * @return the stored priority, or null when none is stored for the package
     */
    public Integer getPriority(String pkgName) {
        if (pkgName == null || !prefs.contains(pkgName)) {
            return null;
        }
        return prefs.getInt(pkgName, 0);
    }
}
