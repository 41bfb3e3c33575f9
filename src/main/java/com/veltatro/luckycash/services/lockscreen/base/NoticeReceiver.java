/*
 * Coordinates which of several cooperating apps keeps its lock screen open. attach registers a
 * receiver for two broadcast actions on the host's context and then announces this app's start.
 * When another app announces itself, the two package priorities are compared: either the host is
 * told to close through onNotice, or the lower-ranked package is asked to finish. detach
 * unregisters the receiver and drops the host and context, so it must only follow attach.
 */
package com.veltatro.luckycash.services.lockscreen.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 解决应用重复使用锁屏驱动问题
 *
 */

public class NoticeReceiver implements ScreenLifecycle {

    private BroadcastReceiver receiver;

    private ScreenHost host;

    private Context context;

    @Override
    public void attach(ScreenHost screenHost) {
        host = screenHost;
        context = host.getContext();

        if (context != null) {
            // The receiver is registered before sendSelfStart runs, so this app also hears its own
            // announcement; comparing its package with itself yields 0, so neither branch below
            // fires.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.veltatro.action_notice_self_start".equals(intent.getAction()) && intent.getExtras() != null) {
                        //其他应用启动时通知自已
                        String pkgName = intent.getStringExtra("extra_start_pkgname");
                        // A positive result means the announcing package outranks this one, e.g.
                        // priorities 999 against 998 give 1. Equal priorities, as for this app's
                        // own broadcast, do nothing.
                        int comparison = PackagePriority.comparePriority(context, pkgName, context.getPackageName());
                        if (comparison > 0) {
                            //优先级较当前应用高，关当前页
                            if (host != null) {
                                host.onNotice();
                            }
                        } else if (comparison < 0) {
                            //优先级较当前应用低,通知它退出
                            sendLowPriorityFinish(pkgName);
                        }

                    } else if ("com.veltatro.action_notice_low_priority_finish".equals(intent.getAction()) && intent.getExtras() != null) {
                        //优高应用启动时通知低优先级应用退出
                        String pkgName = intent.getStringExtra("extra_low_priority_pkgname");
                        // Only the package named in the finish request reacts; every other
                        // listener that receives it ignores it.
                        if (context.getPackageName().equals(pkgName)) {
                            if (host != null) {
                                host.onNotice();
                            }
                        }

                    }

                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.veltatro.action_notice_self_start");
            intentFilter.addAction("com.veltatro.action_notice_low_priority_finish");

            // The filter priority is set only when this package has a stored or built-in priority;
            // otherwise the filter keeps its default.
            Integer priority = PackagePriority.getPriority(context, context.getPackageName());
            if (priority != null) {
                intentFilter.setPriority(priority);
            }

            context.registerReceiver(receiver, intentFilter);
            sendSelfStart();

        }
    }

    /**
     * 发送低优先级应用退出通知
     */
    private void sendLowPriorityFinish(String pkgName) {
        if (context != null) {
            Intent intent = new Intent("com.veltatro.action_notice_low_priority_finish");
            intent.putExtra("extra_low_priority_pkgname", pkgName);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 发送自启启动广播
     */
    private void sendSelfStart() {
        if (context != null) {
            Intent intent = new Intent("com.veltatro.action_notice_self_start");
            intent.putExtra("extra_start_pkgname", context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void detach() {
        context.unregisterReceiver(receiver);
        host = null;
        context = null;
    }
}
