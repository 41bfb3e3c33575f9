/*
 * Base for offer tests that run the app against a local ApiServer under Robolectric and capture
 * what it posts on the callback bus. Before each test, it cancels pending requests, clears the
 * static instance field of the listed managers, empties the bus groups and drops video listeners.
 * It then starts a server on a free port and points NetworkHelper at it. The shared recorder
 * handler is registered for every group in GROUPS, and messages collects its copies. Subclasses
 * use waitFor or await to pump the main looper until a reply lands, and register before any call
 * that needs the issued key.
 */
package com.veltatro.luckycash.home.offers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.veltatro.luckycash.Requests;
import com.veltatro.luckycash.Singletons;
import com.veltatro.luckycash.abtest.AbTestManager;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.base.net.NetworkHelper;
import com.veltatro.luckycash.coin.request.CoinRewardManager;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.setting.data.AppSettings;
import com.veltatro.luckycash.task.DailyTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Starts the server stand-in on a free port for each test and records the app's messages; requests,
 * singletons and bus handlers left by the app's start or earlier tests are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Bus group ids the recorder listens on; each is registered once per test in startServer.
     */
    private static final int[] GROUPS = {20000, 70000, 90000, 100000, 150000};

    protected EarnCashApplication app;
    protected ApiServer server;
    protected final List<Message> messages = new ArrayList<>();
    /**
     * Bound to the main looper, so it only receives messages while waitFor or Robolectric idles
     * that looper.
     */
    protected final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Stores a copy because the looper recycles the original Message after handleMessage
            // returns.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void startServer() throws Exception {
        // Runs before the singleton reset, so no in-flight callback reaches the fresh instances.
        Requests.cancelAll(); // the app start's registration, sent to another server
        for (Class<?> singleton : new Class<?>[]{HomeOfferManager.class, CoinRewardManager.class, RewardedAdManager.class,
                AccountManager.class, CryptoHelper.class, NetworkHelper.class, DailyTaskManager.class,
                AppSettings.class, ADController.class, AbTestManager.class}) {
            // Sets each listed class's static instance field to null.
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ((SparseArray<?>) ReflectionHelpers.getField(EarnCallBackManager.getInstance(), "groups")).clear();
        Singletons.dropVideoListeners();
        app = EarnCashApplication.getInstance();
        // Port 0 lets the system pick a free port, which getPort then reports.
        server = new ApiServer(0);
        // Placed after the reset loop; setting it earlier would put the URL on the NetworkHelper
        // the loop discards.
        NetworkHelper.getInstance().setServerUrl("http://localhost:" + server.getPort() + "/");
        for (int group : GROUPS) {
            EarnCallBackManager.getInstance().register(group, recorder);
        }
    }

    @After
    public void stopServer() {
        Requests.cancelAll();
        server.stop();
    }

    /** Runs the main looper until condition holds, while the HTTP round trips go on. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of idle plus a 20 ms sleep, about ten seconds, and fails the
        // test.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The next recorded message with this what, removed from the record. */
    protected Message await(int what) throws InterruptedException {
        // A one-slot array, because the lambda cannot assign a local variable.
        Message[] found = new Message[1];
        waitFor(() -> {
            for (Message message : messages) {
                if (message.what == what) {
                    found[0] = message;
                    return true;
                }
            }
            return false;
        });
        // Only reached if a match was found, since waitFor fails the test otherwise; removal means
        // a second await for the same what needs a second message.
        messages.remove(found[0]);
        return found[0];
    }

    /** Registers with the server and returns the key it issued. */
    protected String register() throws InterruptedException {
        AccountManager.getInstance(app).register(CryptoHelper.getInstance(app).getDeviceInfo());
        // Done once CryptoHelper holds a non-empty key.
        waitFor(() -> !CryptoHelper.getInstance(app).getKey().isEmpty());
        return CryptoHelper.getInstance(app).getKey();
    }

    /**
     * Adds a package with its ApplicationInfo to the shadow package manager, so package lookups in
     * app code find it.
     */
    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
