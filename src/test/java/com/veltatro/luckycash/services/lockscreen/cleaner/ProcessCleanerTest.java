/*
 * Checks that cleanAsync kills only cleanable background packages, stops only cleanable services,
 * and reports the memory freed. Six packages are installed and four run as processes: the game,
 * system UI, this app and the home launcher. Three have services: music, gms and the game. The
 * expected result is one killed package (the game) and one stopped service (music). The freed
 * figure is the rise in available memory from 500 to 620 MB.
 */
package com.veltatro.luckycash.services.lockscreen.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.veltatro.luckycash.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProcessCleanerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.MemoryInfo memory(long availMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Megabytes to bytes; total memory is fixed at 4096 MB.
        info.availMem = availMb * 1024 * 1024;
        info.totalMem = 4096L * 1024 * 1024;
        return info;
    }

    @Test
    public void cleansOnlyCleanableAppsAndReportsTheFreedMemory() throws Exception {
        String[] pkgs = {"com.example.game", "com.android.systemui", "com.veltatro.goodbuy", "com.example.launcher",
                "com.example.music", "com.google.android.gms"};
        for (String pkg : pkgs) install(pkg);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

        final ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Uses i as the pid and sets pkgList separately, since the package is matched through
            // that list.
            ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkgs[i], i, null);
            p.pkgList = new String[]{pkgs[i]};
            procs.add(p);
        }
        am.setProcesses(procs);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String pkg : Arrays.asList("com.example.music", "com.google.android.gms", "com.example.game")) {
            ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
            s.service = new ComponentName(pkg, pkg + ".Svc");
            services.add(s);
        }
        am.setServices(services);
        am.setMemoryInfo(memory(500));

        // Reset after all fakes are in place, so the cleaner starts fresh against them.
        Singletons.reset(ProcessCleaner.class);
        // The clock moves 2 s before the clean starts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        final int[] freed = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        ProcessCleaner.getInstance().cleanAsync(new ProcessCleaner.CleanCallback() {
            public void onCleanProgress(int releaseMemory) {
                freed[0] = releaseMemory;
                done.countDown();
            }

            public void onCleanDone() {
                // Raises free memory to 620 MB; the expected 120 (620 − 500) shows that progress
                // is measured after this callback has run.
                am.setMemoryInfo(memory(620));
            }
        }, null);
        // Waits on the wall clock for up to 10 s, since the clean reports from another thread.
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals(120, freed[0]);
        // Only the game is killed: system UI, this app and the home launcher are passed over.
        assertEquals("com.example.game", am.getBackgroundPackage());
        assertEquals("com.example.music", shadowOf(app).getNextStoppedService().getComponent().getPackageName());
        // One stopped service only; gms and the game's service are left running.
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
