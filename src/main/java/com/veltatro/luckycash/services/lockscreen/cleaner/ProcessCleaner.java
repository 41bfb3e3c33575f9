/*
 * Frees memory by stopping other apps' background processes and services, and measures how much
 * memory became available. One shared instance keeps the activity and package managers plus a
 * synchronized list of AppEntry records. cleanAsync reloads that list on a worker thread, then for
 * each cleanable entry either stops its service component or kills the package's background
 * processes. The list is rebuilt from running processes first and running services second, so a
 * package already listed as a process is not added again as a service. The memory helpers report
 * megabytes, with a fallback that parses /proc/meminfo.
 */
package com.veltatro.luckycash.services.lockscreen.cleaner;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.SystemClock;

import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.utils.LogUtils;
import com.veltatro.luckycash.services.lockscreen.power.process.LauncherUtils;
import com.veltatro.luckycash.services.lockscreen.power.process.ProcessEntry;
import com.veltatro.luckycash.services.lockscreen.power.process.ProcessScanner;
import com.veltatro.luckycash.services.lockscreen.power.process.AppEntry;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProcessCleaner {
    private ActivityManager activityManager;
    private Context context;
    /**
     * Uptime in ms of the last cleaning pass that ran; calls within 1000 ms of it skip cleaning.
     */
    private long lastCleanTime = 0;
    private PackageManager packageManager;
    /**
     * Wrapped as a synchronized list because cleaning runs on worker threads; each reload clears
     * and refills it.
     */
    private List< AppEntry > processes;

    private static ProcessCleaner instance;

    public interface CleanCallback {
        /**
         * Receives the change in available memory in MB, which may be zero or negative.
         */
        void onCleanProgress(int releaseMemory);
        /**
         * Called only when a cleaning pass actually ran, and before the progress report.
         */
        void onCleanDone();
    }

    private ProcessCleaner(){
        // Uses the application-wide context because the single instance is held in a static field
        // for the life of the process.
        context = EarnCashApplication.getAppContext();
        activityManager = ( ActivityManager ) context.getSystemService( Context.ACTIVITY_SERVICE );
        packageManager = context.getPackageManager();
        processes = Collections.synchronizedList( new ArrayList<>() );
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static ProcessCleaner getInstance() {
        if (instance == null) {
            synchronized (ProcessCleaner.class){
                if(instance == null) {
                    instance = new ProcessCleaner();
                }
            }
        }

        return instance;
    }


    /**
     * Each call starts a new thread, so both callback methods arrive off the caller's thread. A
     * non-null exceptPackage is left running even when it is cleanable.
     */
    public void cleanAsync(final CleanCallback callback, final String exceptPackage) {
        new Thread() {
            @Override
            public void run() {
                // Sampled before the throttle check so the report covers the whole pass, e.g. 1200
                // MB before and 1350 MB after reports 150.
                int beginAvailMem = getAvailableMemoryMb();

                long now = SystemClock.elapsedRealtime();
                boolean due;
                // Checked and set together, so of two calls at once only one cleans.
                synchronized (ProcessCleaner.this) {
                    // A call 800 ms after the last cleaning skips straight to the memory report;
                    // one 1500 ms after cleans.
                    due = now - lastCleanTime > 1000;
                    if (due) {
                        lastCleanTime = now;
                    }
                }
                if(due) {
                    reloadProcesses();

                    for(int i = 0 ; i < processes.size() ; i++) {
                        AppEntry p = processes.get( i );
                        if(p == null){
                            continue;
                        }

                        if(!p.isCleanable()){
                            continue;
                        }

                        if(exceptPackage != null && exceptPackage.equals(p.getPackageName())) {
                            continue;
                        }

                        // Service entries carry their component and are stopped individually;
                        // process entries are killed by package name.
                        if(p.isService()){
                            stopService(p.getComponent());
                        } else {
                            killProcess(p.getPackageName());
                        }
                    }

                    callback.onCleanDone();
                }


                int endAvailMem = getAvailableMemoryMb();

                // Reported on every call, even when throttled, in which case it only reflects
                // drift in free memory.
                callback.onCleanProgress(endAvailMem - beginAvailMem);

                LogUtils.debug("MemoryClean", "end:" + endAvailMem + ",begin:" + beginAvailMem);
            }
        }.start();
    }

    public boolean killProcess(String pkgName) {
        // The platform call only affects processes it considers background; this method returns
        // true regardless of the outcome.
        activityManager.killBackgroundProcesses( pkgName );
        return true;
    }

    public boolean stopService(ComponentName comp) {
        boolean ret = false;
        try{
            Intent intent = new Intent();
            intent.setComponent( comp );

            // Returns false when no matching service was running; any exception thrown while
            // stopping is swallowed and also yields false.
            ret = context.stopService( intent );
        }catch (Exception e){
        }
        return ret;
    }
    public void reloadProcesses() {

        // Clearing first keeps entries from earlier passes out. Processes load before services so
        // that service loading can skip packages already present.
        processes.clear();

        // 加载运行中的进程
        loadRunningProcesses();

        // 加载 running services
        loadRunningServices();
    }

    private void loadRunningProcesses() {
        // From API 21 the running processes come from ProcessScanner; earlier releases read
        // pkgList from each running app process.
        if(Build.VERSION.SDK_INT >= 21){
            List<ResolveInfo> apps = LauncherUtils.getLaunchers(context);
            List<ProcessEntry> processEntries = ProcessScanner.getRunningProcesses(context);

            for (ProcessEntry processEntry: processEntries) {
                AppEntry process = new AppEntry();
                process.setLabel( processEntry.getLabel() );
                process.setPackageName(processEntry.getPackageName());
                process.setService(false);

                // System, core, launcher and this app's packages are marked not cleanable. Here
                // any package name starting with this app's package counts, while the other two
                // branches need an exact match.
                if(processEntry.getPackageName().startsWith("com.android")
                        || processEntry.getPackageName().startsWith("android")
                        || processEntry.getPackageName().equals("system")
                        || processEntry.getPackageName().equals("com.google.process.gapps")
                        || processEntry.getPackageName().equals("com.android.alarmclock")
                        || processEntry.getPackageName().equals("com.android.phone")
                        || processEntry.getPackageName().equals("com.google.android.gms")
                        || processEntry.getPackageName().startsWith(context.getPackageName())
                        || LauncherUtils.containsPackage( apps ,
                        processEntry.getPackageName() )
                        || !isNotWhitelisted(
                        null,
                        processEntry.getApplicationInfo()  )) {
                    process.setCleanable(false);
                } else {
                    process.setCleanable(true);
                }
                processes.add(process);

            }

        }else{
            List<ResolveInfo> apps = LauncherUtils.getLaunchers(context);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();

            for(ActivityManager.RunningAppProcessInfo aProc : runningProcesses)
            {
                if(aProc == null){
                    continue;
                }

                String[] pkgList = aProc.pkgList;
                // One process may host several packages; the inner scan makes sure each package is
                // added only once.
                for (String pkg:pkgList) {

                    boolean bExist = false;
                    for (int i = 0; i < processes.size(); i++) {
                        AppEntry m = processes.get(i);
                        if(m == null){
                            continue;
                        }

                        if(m.getPackageName().equals(pkg)){
                            bExist = true;
                            break;
                        }
                    }

                    if(bExist){
                        continue;
                    }

                    try {
                        // Packages that cannot be resolved throw NameNotFoundException and are
                        // left out of the list.
                        ApplicationInfo info = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA );
                        AppEntry process = new AppEntry();
                        process.setLabel( info.loadLabel( packageManager ).toString() );
                        process.setPackageName(info.packageName);
                        process.setService(false);

                        if(info.packageName.startsWith("com.android")
                                || info.packageName.startsWith("android")
                                || info.packageName.equals("system")
                                || info.packageName.equals("com.google.process.gapps")
                                || info.packageName.equals("com.android.alarmclock")
                                || info.packageName.equals("com.android.phone")
                                || info.packageName.equals("com.google.android.gms")
                                || info.packageName.equals(context.getPackageName())
                                || LauncherUtils.containsPackage( apps ,
                                info.packageName )
                                || !isNotWhitelisted(
                                null,
                                info  )) {
                            process.setCleanable(false);
                        } else {
                            process.setCleanable(true);
                        }

                        processes.add(process);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
        }
    }

    /**
     * Returns false only when the package name is in whitelist. Every caller here passes null, so
     * this clause never marks an entry uncleanable.
     */
    private boolean isNotWhitelisted(List<String> whitelist , ApplicationInfo info) {
        if(whitelist != null){
            for (int i = 0; i < whitelist.size(); i++) {
                if(info.packageName.equals(whitelist.get(i))){
                    return false;
                }
            }
        }

        return true;
    }


    private void loadRunningServices() {
        // At most 100 running services are examined.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(100);

        boolean bExist = false;

        List<ResolveInfo> apps = LauncherUtils.getLaunchers(context);

        for (ActivityManager.RunningServiceInfo service:runningServices) {
            if(service.service == null){
                continue;
            }

            String pkg = service.service.getPackageName();

            // Reset for each service, so a match on one service does not make later services skip.
            bExist = false;

            for (int i = 0 ; i < processes.size() ; i++){
                AppEntry m = processes.get( i );
                if(m == null){
                    continue;
                }
                if(m.getPackageName().equals(pkg)){
                    bExist = true;
                    break;
                }
            }

            if(bExist){
                continue;
            }

            try {
                ApplicationInfo info = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA );
                AppEntry process = new AppEntry();
                process.setLabel( info.loadLabel( packageManager ).toString() );
                process.setPackageName(info.packageName);
                // The component is kept so cleanAsync can stop this exact service instead of
                // killing the whole package.
                process.setComponent( service.service);
                process.setService(true);

                if(info.packageName.startsWith("com.android")
                || info.packageName.startsWith("android")
                || info.packageName.equals("system")
                || info.packageName.equals("com.google.process.gapps")
                || info.packageName.equals("com.android.alarmclock")
                || info.packageName.equals("com.android.phone")
                || info.packageName.equals("com.google.android.gms")
                || info.packageName.equals(context.getPackageName())
                || LauncherUtils.containsPackage( apps ,
                                info.packageName )
                || !isNotWhitelisted(
                                null,
                                info  )) {
                    process.setCleanable(false);
                } else {
                    process.setCleanable(true);
                }

                processes.add(process);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        readProcMemTotal();
    }

    public int getAvailableMemoryMb() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        // availMem is in bytes, and dividing twice by 1024 gives MB, e.g. 3,221,225,472 bytes
        // becomes 3072.
        return (int) (outInfo.availMem / 1024 / 1024);
    }

    public int getTotalMemoryMb() {
        // MemoryInfo.totalMem exists from API 16; older releases parse /proc/meminfo instead.
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            return (int) (outInfo.totalMem / 1024 / 1024);
        } else {
            return readProcMemTotal();
        }
    }

    public int readProcMemTotal() {
        // In kB like the file's value, so the fallback gives 2048 MB.
        long defaultSize = 2048 * 1024;
        BufferedReader bufferedReader = null;
        String readLine = null;
        try
        {
            // Only the first line is read. The 8 is the reader's buffer size in chars, and
            // readLine still returns the whole line.
            bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            readLine = bufferedReader.readLine();
        }
        catch (Exception e)
        {
            // After a read failure the line becomes the bare default number, which has no 'k' and
            // so takes the fallback branch below.
            if (readLine == null || readLine.length() == 0)
                readLine = String.valueOf(defaultSize);
        }
        finally
        {
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // 首行形如 "MemTotal:  123456 kB"
        int beginIndex = readLine.indexOf(':');
        // The number sits between the colon and the first 'k'; a line without any 'k' falls back
        // to the default.
        int endIndex = readLine.indexOf('k');
        if (endIndex > 0)
            readLine = readLine.substring(beginIndex + 1, endIndex).trim();
        else
            readLine = String.valueOf(defaultSize);
        // Integer division truncates, e.g. 3881624 kB gives 3790 MB rather than 3790.6.
        defaultSize = Integer.parseInt(readLine) / 1024;
        return (int) defaultSize;
    }
}
