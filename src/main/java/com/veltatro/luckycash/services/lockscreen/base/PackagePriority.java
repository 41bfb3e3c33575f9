/*
 * Ranks packages for the lock-screen handoff and inspects which installed apps offer a lock
 * screen. A priority comes from PriorityStore first and falls back to a fixed table in which a
 * larger value ranks higher. comparePriority builds on that lookup, and hasOtherLockScreen and
 * isTopPriority both query activities answering a shared lock-screen action and category.
 * getVersionCode reads an installed package's version code.
 */
package com.veltatro.luckycash.services.lockscreen.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.veltatro.luckycash.services.lockscreen.base.priority.PriorityStore;

import java.util.HashMap;
import java.util.List;

public class PackagePriority {

    /**
     * 包名 优先级(高优先级值大)
     */
    private static final HashMap<String, Integer> PRIORITY = new HashMap<String, Integer>() {
        {
            put("com.veltatro.earnmoney", 999);
            put("com.veltatro.luckycash", 998);
            put("com.veltatro.earncash", 997);
            put("com.veltatro.applocker", 996);
            put("com.veltatro.fafabooster", 995);
        }
    };

    /**
     * 根据包名取得优先级
     */
    public static Integer getPriority(Context context, String pkgName) {
        // A stored value overrides the table; null means neither source knows the package.
        Integer storedPriority = PriorityStore.getInstance(context).getPriority(pkgName);
        if( storedPriority == null) {
            return PRIORITY.get(pkgName);
        }
        return storedPriority;
    }

    /**
     * 根据包名比较优先级
     */
    public static int comparePriority(Context context, String pkgName1, String pkgName2) {
        Integer priority1 = getPriority(context, pkgName1);
        Integer priority2 = getPriority(context, pkgName2);
        // A known priority beats an unknown one, and two unknown packages fall back to string
        // order. For example, 999 against 997 gives 2 and known against unknown gives 1; the
        // result is 0 only for equal priorities or equal names.
        if (priority1 != null && priority2 != null) {
            return priority1 - priority2;
        } else if (priority1 != null) {
            return 1;
        } else if (priority2 != null) {
            return -1;
        }
        return pkgName1.compareTo(pkgName2);
    }

    /**
     * 是否存在其它应用锁屏
     */
    public static boolean hasOtherLockScreen(Context context) {
        List<ResolveInfo> resolveInfos = queryLockscreenActivities(context);
        for (ResolveInfo info : resolveInfos) {
            if (!info.activityInfo.packageName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前应用是否最高优先级
     */
    public static boolean isTopPriority(Context context) {
        List<ResolveInfo> resolveInfos = queryLockscreenActivities(context);
        for( ResolveInfo info : resolveInfos ) {
            // This app's own activity compares as 0 and never counts against it; an empty query
            // result returns true.
            int pri = comparePriority( context, info.activityInfo.packageName, context.getPackageName() );
            if( pri > 0 ) {
                return false;
            }
        }
        return true;
    }

    /**
     * 查询锁屏activities
     */
    private static List<ResolveInfo> queryLockscreenActivities(Context context) {
        Intent intent = new Intent("com.veltatro.lockscreenaction", null);
        intent.addCategory("com.veltatro.lockscreenaction.category");
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, 0);

    }

    /**
     * 获取指定包名的versioncode
     *
     * @return 0 代表未安装
     */
    public static int getVersionCode(Context context, String pkgName) {
        int versionCode = 0;
        try {
            // Any failure, such as the package not being installed, leaves the result at 0.
            versionCode = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
