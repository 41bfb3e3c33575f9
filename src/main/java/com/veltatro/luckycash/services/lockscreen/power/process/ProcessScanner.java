/*
 * Lists running app packages by walking ActivityManager's running processes and each process's
 * package list. Each package is looked up once in PackageManager to get its label and info.
 */
package com.veltatro.luckycash.services.lockscreen.power.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessScanner {

    /**
     * One entry per package of the running app processes; packages that are not installed are
     * skipped.
     */
    public static List<ProcessEntry> getRunningProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        // Keyed by package so that a package shared by several processes appears once, in
        // first-seen order.
        Map<String, ProcessEntry> entries = new LinkedHashMap<String, ProcessEntry>();
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        // A null result from ActivityManager yields an empty list.
        if (running != null) {
            for (ActivityManager.RunningAppProcessInfo proc : running) {
                if (proc == null || proc.pkgList == null) {
                    continue;
                }
                for (String pkg : proc.pkgList) {
                    // A package already seen is skipped before the costly lookup.
                    if (entries.containsKey(pkg)) {
                        continue;
                    }
                    // A package PackageManager cannot find throws NameNotFoundException and is
                    // left out.
                    try {
                        ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                        entries.put(pkg, new ProcessEntry(info.loadLabel(pm).toString(), info));
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
        }
        // Copies the values, so callers get a list they can change.
        return new ArrayList<ProcessEntry>(entries.values());
    }
}
