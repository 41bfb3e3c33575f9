/*
 * Tests the lock screen that the screen-off broadcast opens, together with the power monitors that
 * feed it. Before each test, unplugged resets the charge tracker, endurance monitor and cleaner,
 * and sends a sticky battery state of 50%, unplugged, 30.0 °C. A test turns the screen off and
 * builds the LockScreenActivity from the intent that was started. It then compares the screen's
 * texts with the newest endurance and status broadcasts, which last finds in the shadow's sent
 * list. Other lock-screen apps are simulated by installing packages and sending start notices.
 */
package com.veltatro.luckycash.services.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.Singletons;
import com.veltatro.luckycash.home.offers.ServerTestBase;
import com.veltatro.luckycash.main.MainActivity;
import com.veltatro.luckycash.services.lockscreen.cleaner.ProcessCleaner;
import com.veltatro.luckycash.services.lockscreen.power.ChargeTimeTracker;
import com.veltatro.luckycash.services.lockscreen.power.EnduranceMonitor;
import com.veltatro.luckycash.setting.data.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lock screen as the screen-off broadcast opens it, with the power monitors behind it. */
public class LockScreenJobsTest extends ServerTestBase {
    /**
     * Action, with LOCK + ".category", that lock-screen activities answer; a higher package
     * resolving it keeps ours from opening.
     */
    private static final String LOCK = "com.veltatro.lockscreenaction";
    /**
     * Broadcast carrying the endurance estimate in minutes as "endurance_time".
     */
    private static final String ENDURANCE = "com.veltatro.applocker.gowidget.powersave.constants.answer_available_time";
    private LockScreenActivity screen;

    @Before
    public void unplugged() {
        Singletons.reset(ChargeTimeTracker.class, EnduranceMonitor.class, ProcessCleaner.class);
        // Temperature is in tenths of a degree, so 300 is 30.0 °C.
        battery(50, 0, 300);
    }

    private void battery(int level, int plugged, int temperature) {
        // Sticky, so a receiver registered later still gets the current level, plug state and
        // temperature at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the screen off and returns the lock screen that opened, or null. */
    private ActivityController<LockScreenActivity> screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the next started activity removes it from the queue, so each screen-off sees only
        // its own start.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity through create, start and resume before the views are read.
        ActivityController<LockScreenActivity> screen = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** With the switch on, the lock screen that turning the screen off opens. */
    private ActivityController<LockScreenActivity> open() {
        AppSettings.getInstance(app).setLockScreenEnabled(true);
        return screenOff();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Intent last(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searched from newest to oldest, so the latest broadcast of that action wins; returns
        // null when none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    private int status(String name) {
        // Status from the newest "_CHANGED" broadcast for that name, or -1 when the extra is
        // missing.
        return last("com.veltatro.goodbuy.system.GO_ACTION_" + name + "_CHANGED")
                .getIntExtra("com.veltatro.goodbuy.system.STATUS", -1);
    }

    private String endurance(int minutes) {
        // Minutes split into hours and minutes for the string, for example 170 gives 2 and 50.
        return app.getString(R.string.lock_screen_endurance, minutes / 60, minutes % 60);
    }

    private void system(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another lock-screen app's start notice. */
    private void start(String pkg) {
        app.sendBroadcast(new Intent("com.veltatro.action_notice_self_start").putExtra("extra_start_pkgname", pkg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffOpensTheLockScreenWhileTheSwitchIsOnAndNoHigherLockScreenIsInstalled() throws Exception {
        register();
        // The switch is off by default, so nothing opens.
        assertNull(screenOff());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("main_current_tab", 3)).setup().get();
        // On tab 3 of the main screen, clicking "no" turns the switch on, which message 100005
        // confirms with true.
        main.findViewById(R.id.no).performClick();
        assertTrue((Boolean) await(100005).obj);
        assertNotNull(screenOff());

        // Our own activity is the first match for the lock action and its category.
        Intent lock = new Intent(LOCK).addCategory(LOCK + ".category");
        assertEquals(LockScreenActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(lock, 0).get(0).activityInfo.name);
        install("com.veltatro.earnmoney");
        ComponentName other = new ComponentName("com.veltatro.earnmoney", "com.veltatro.earnmoney.Lock");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(LOCK);
        filter.addCategory(LOCK + ".category");
        // earnmoney now answers the same action and category, and once it is installed the
        // screen-off no longer opens ours.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
        assertNull(screenOff());
    }

    @Test
    public void showsTheBatteryTheChargeAndTheEnduranceAsTheyChange() {
        screen = open().get();
        assertEquals("50%", text(R.id.lock_screen_level));
        assertEquals(app.getString(R.string.lock_screen_not_charging), text(R.id.lock_screen_charge));
        int minutes = last(ENDURANCE).getIntExtra("endurance_time", 0);
        assertEquals(endurance(minutes), text(R.id.lock_screen_endurance));

        battery(60, BatteryManager.BATTERY_PLUGGED_AC, 300);
        system(Intent.ACTION_POWER_CONNECTED);
        assertEquals("60%", text(R.id.lock_screen_level));
        // At 60% on AC the charge line shows 0 h 48 min left.
        assertEquals(app.getString(R.string.lock_screen_charging, 0, 48), text(R.id.lock_screen_charge));
        battery(60, 0, 300);
        // The disconnect comes between the unplugged state and the next level, so 59% is shown as
        // not charging.
        system(Intent.ACTION_POWER_DISCONNECTED);
        battery(59, 0, 300);
        assertEquals("59%", text(R.id.lock_screen_level));
        assertEquals(app.getString(R.string.lock_screen_not_charging), text(R.id.lock_screen_charge));

        // Wi-Fi off gives back its tenth of 59% of 48 h.
        minutes = last(ENDURANCE).getIntExtra("endurance_time", 0);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        system(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // 59% of 48 h is 1699.2 min; a tenth of that is 169.92, counted here as 170 more minutes.
        assertEquals(endurance(minutes + 170), text(R.id.lock_screen_endurance));
    }

    /** The system's side of a kill: the package's processes end. */
    @Implements(ActivityManager.class)
    public static class KillingActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            // Beyond the superclass call, the killed package's processes are also dropped from the
            // running list, so a second boost finds them gone.
            getRunningAppProcesses().removeIf(process -> Arrays.asList(process.pkgList).contains(packageName));
        }
    }

    @Test
    @Config(shadows = KillingActivityManager.class)
    public void boostKillsTheBackgroundAppsThenShowsTheMinutesGained() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The existing processes plus two installed apps, each running as a process of its own.
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>(am.getRunningAppProcesses());
        for (String name : new String[]{"com.example.game", "com.example.chat"}) {
            install(name);
            running.add(new ActivityManager.RunningAppProcessInfo(name, 1, new String[]{name}));
        }
        shadowOf(am).setProcesses(running);
        screen = open().get();
        int before = last(ENDURANCE).getIntExtra("endurance_time", 0);
        // The clock moves 2 s before each boost, and the added-minutes text is empty until the
        // first one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals("", text(R.id.lock_screen_added));

        screen.findViewById(R.id.lock_screen_boost).performClick();
        waitFor(() -> text(R.id.lock_screen_added).length() > 0);
        Intent answer = last(ENDURANCE);
        assertTrue(answer.getBooleanExtra("from_kill_util", false));
        // Minutes gained are the boost's estimate minus the one shown when the screen opened, and
        // must be positive.
        int gained = answer.getIntExtra("endurance_time", 0) - before;
        assertTrue(gained > 0);
        assertEquals(app.getString(R.string.lock_screen_added, gained), text(R.id.lock_screen_added));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        screen.findViewById(R.id.lock_screen_boost).performClick();
        // The second boost finds no apps left to kill and shows 0 minutes added.
        waitFor(() -> text(R.id.lock_screen_added).equals(app.getString(R.string.lock_screen_added, 0)));
    }

    @Test
    public void aSecondScreenOffReusesTheLockScreenSoOneUnlockClosesIt() {
        ActivityController<LockScreenActivity> controller = open();
        screen = controller.get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedActivity();
        // singleTop: the system hands the start to the lock screen on top instead of stacking another
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, screen.getPackageManager()
                .resolveActivity(again, 0).activityInfo.launchMode);
        // Hands the second start to the open activity, so a single unlock click finishes it.
        controller.newIntent(again);
        screen.findViewById(R.id.lock_screen_unlock).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anotherLockScreenStartingClosesItOrIsToldToFinish() {
        screen = open().get();
        // A lower app's start leaves ours open and sends that app a finish notice naming its
        // package.
        start("a.lower.app");
        assertFalse(screen.isFinishing());
        Intent finish = last("com.veltatro.action_notice_low_priority_finish");
        assertEquals("a.lower.app", finish.getStringExtra("extra_low_priority_pkgname"));

        // earnmoney ranks higher, so its start closes ours.
        start("com.veltatro.earnmoney");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unlockClosesItAndAHotBatteryDoesNotCrash() {
        screen = open().get();
        // 470 is 47.0 °C; the screen must still unlock normally.
        battery(50, 0, 470);
        screen.findViewById(R.id.lock_screen_unlock).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fullAndOverChargedShowAndEachSystemChangeIsSentOnWhileTheScreenIsOpen() {
        ActivityController<LockScreenActivity> controller = open();
        screen = controller.get();
        battery(100, BatteryManager.BATTERY_PLUGGED_USB, 300);
        system(Intent.ACTION_POWER_CONNECTED);
        assertEquals(app.getString(R.string.lock_screen_full), text(R.id.lock_screen_charge));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the next scheduled alarm after the full charge switches the text from full to
        // over-charged.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.lock_screen_over_charged), text(R.id.lock_screen_charge));

        system(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Each system change is sent on as a "GO_ACTION_..._CHANGED" broadcast with its status:
        // Wi-Fi enabled, airplane 1, Bluetooth turning on, data 1, GPS 0.
        assertEquals(WifiManager.WIFI_STATE_ENABLED, status("WIFI"));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        system(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        assertEquals(1, status("AIRPLANE"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_TURNING_ON);
        system(BluetoothAdapter.ACTION_STATE_CHANGED);
        assertEquals(BluetoothAdapter.STATE_TURNING_ON, status("BLUETOOTH"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDataState(TelephonyManager.DATA_CONNECTED);
        system(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(1, status("GPRS"));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        system(LocationManager.PROVIDERS_CHANGED_ACTION);
        assertEquals(0, status("GPS"));
        assertEquals(endurance(last(ENDURANCE).getIntExtra("endurance_time", 0)), text(R.id.lock_screen_endurance));

        controller.destroy();
        int sent = shadowOf(app).getBroadcastIntents().size();
        system(WifiManager.WIFI_STATE_CHANGED_ACTION);
        start("a.lower.app");
        // After destroy, the Wi-Fi change and the start notice add only the test's own 2
        // broadcasts, so nothing is sent on or answered.
        assertEquals(sent + 2, shadowOf(app).getBroadcastIntents().size());
    }
}
