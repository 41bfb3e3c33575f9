/*
 * Tests how the package receiver and the uninstall screen work together, using the server reached
 * through ServerTestBase. An added package that was recorded as an offer earns coins, and its
 * label and icon are cached in the background. Removing that package starts UnInstallADActivity,
 * which lists offers and closes on its close view or on the home key. The tests build installed
 * packages with Robolectric's package manager. They run background work to completion with
 * drainExecutor before checking the cache.
 */
package com.veltatro.luckycash.uninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.Singletons;
import com.veltatro.luckycash.base.executor.AppExecutors;
import com.veltatro.luckycash.boot.PackageChangeReceiver;
import com.veltatro.luckycash.coin.data.AddOfferCoinBean;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.home.offers.ServerTestBase;
import com.veltatro.luckycash.uninstall.data.UninstallManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** The uninstall screen and the package receiver, against the server stand-in. */
public class UninstallJobsTest extends ServerTestBase {
    private static final String PKG = "com.example.tilematch";

    @Before
    public void setUp() {
        // Resetting the UninstallManager singleton keeps app names and icons cached by one test
        // from showing up in the next.
        Singletons.reset(UninstallManager.class);
        EarnCallBackManager.getInstance().register(140000, recorder);
    }

    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** As the system delivers it (Robolectric drops the manifest filter's data scheme, so it is called here). */
    private void broadcast(String action, boolean replacing) {
        Intent intent = new Intent(action, Uri.parse("package:" + PKG)).putExtra(Intent.EXTRA_REPLACING, replacing);
        // Exactly one manifest receiver must match this intent, so calling onReceive directly
        // below stands in for a receiver that really is registered.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(intent, 0).size());
        new PackageChangeReceiver().onReceive(app, intent);
        // Runs whatever the receiver posted to the main thread, such as starting an activity,
        // before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background work queued so far. */
    private static void drainExecutor() throws InterruptedException {
        // The latch task only proves that earlier work is done if the executor runs its tasks one
        // at a time, in the order they were queued.
        CountDownLatch latch = new CountDownLatch(1);
        AppExecutors.getInstance().getExecutor().execute(latch::countDown);
        latch.await();
    }

    private UnInstallADActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are filled
        // when it is returned.
        return Robolectric.buildActivity(UnInstallADActivity.class, intent).setup().get();
    }

    @Test
    public void removedPackageOpensTheUninstallScreenAndAddedOneIsCachedAndRewarded() throws Exception {
        // Home data must be loaded first, because the second test shows that a removal opens
        // nothing without it.
        HomeOfferManager.getInstance(app).requestHome(register());
        await(70001);
        // Records PKG as an offer, so that installing it afterwards is rewarded with the coins the
        // server answers.
        HomeOfferManager.getInstance(app).recordOffer(PKG, "r1", false);
        install(PKG, "Tile Match", 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, false);
        assertEquals(120, ((AddOfferCoinBean) await(90003).obj).getCoin());
        // The label and icon are written on the executor, so they are only readable after it
        // drains.
        drainExecutor();
        UninstallManager manager = UninstallManager.getInstance(app);
        assertEquals("Tile Match", manager.getAppName(PKG));
        assertTrue(new File(manager.getIconPath(PKG)).exists());

        broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PKG, intent.getStringExtra("packageName"));
        UnInstallADActivity screen = open(intent);
        // The uninstall screen names the removed app, using the label cached when the app was
        // added.
        assertTrue(((TextView) screen.findViewById(R.id.i0)).getText().toString().contains("Tile Match"));
        assertFalse(((TextView) screen.findViewById(R.id.ad_title)).getText().toString().isEmpty());
        // The offer list arrives with callback 140001, and its rows are only added once the main
        // looper runs.
        await(140001);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.i1)).getChildCount());
        ImageView icon = (ImageView) screen.findViewById(R.id.hz);
        // The icon shows up later than the list, so the test polls for it instead of asserting at
        // once.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);

        screen.findViewById(R.id.hy).performClick();
        assertTrue(screen.isFinishing());

        UnInstallADActivity second = open(intent);
        // A close-dialogs broadcast for recent apps leaves the screen open, while one for the home
        // key finishes it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void removalOpensNothingOnAnUpdateOrWithoutHomeData() throws Exception {
        // No home data has been loaded yet, so the removal starts nothing.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
        assertNull(shadowOf(app).getNextStartedActivity());
        HomeOfferManager.getInstance(app).requestHome(register());
        await(70001);
        // EXTRA_REPLACING marks an update, which must not open the screen even once home data is
        // loaded.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstScanCachesUserAppsOnlyAndRunsOnce() throws Exception {
        drainExecutor(); // the scan the app started with
        // Clearing this preferences file lets the scan below run again after the start-up scan,
        // and the last lines check that a second call adds nothing.
        app.getSharedPreferences("preference_all_app", 0).edit().clear().commit();
        install(PKG, "Tile Match", 0);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        UninstallManager manager = UninstallManager.getInstance(app);
        manager.saveInstalledAppsAsync();
        drainExecutor();
        assertEquals("Tile Match", manager.getAppName(PKG));
        // An app flagged FLAG_SYSTEM is not cached, and an uncached package reads as an empty
        // name.
        assertEquals("", manager.getAppName("com.example.system"));

        install("com.example.later", "Later", 0);
        manager.saveInstalledAppsAsync();
        drainExecutor();
        assertEquals("", manager.getAppName("com.example.later"));
    }
}
