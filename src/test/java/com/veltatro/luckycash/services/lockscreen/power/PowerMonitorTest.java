/*
 * Checks that ChargeTimeTracker and EnduranceMonitor turn system and app broadcasts into their
 * own. setUp resets both singletons, initialises PowerComponentBase with the app and sends a 50%
 * unplugged battery state; tearDown releases both after each test. The charge test reads the
 * newest ACTION_BATTERY_CHANGED rebroadcast for its level, mode, total time and state. The
 * endurance test reads answer_available_time for the estimate, the time added and the kill
 * details.
 */
package com.veltatro.luckycash.services.lockscreen.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.veltatro.luckycash.Singletons;
import com.veltatro.luckycash.services.lockscreen.power.util.PowerComponentBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PowerMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Singletons.reset(ChargeTimeTracker.class, EnduranceMonitor.class);
        PowerComponentBase.init(app);
        battery(50, 0);
    }

    @After
    public void tearDown() {
        // The tracker may be missing, so it is released only when present; the monitor is always
        // released.
        if (ChargeTimeTracker.getInstance() != null) ChargeTimeTracker.getInstance().release();
        EnduranceMonitor.getInstance().release();
    }

    private void battery(int level, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent last(String action) {
        // Idles first so any send still pending on the main looper is counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        throw new AssertionError("no " + action);
    }

    /**
     * -9 as the default shows up a missing extra as a mismatch.
     */
    private void assertCharge(int level, int mode, int total, int state) {
        Intent i = last("com.veltatro.goodbuy.powersave.contants.ACTION_BATTERY_CHANGED");
        assertEquals(level, i.getIntExtra("extra_level", -9));
        assertEquals(mode, i.getIntExtra("extra_mode", -9));
        assertEquals(total, i.getIntExtra("extra_total_time", -9));
        assertEquals(state, i.getIntExtra("extra_logical_state", -9));
    }

    @Test
    public void chargeTrackerRebroadcastsEachBatteryEvent() {
        // Created before the next battery change so the tracker receives it.
        ChargeTimeTracker.getInstance();
        battery(60, BatteryManager.BATTERY_PLUGGED_AC);
        // At 60% on AC: mode 0, 48 min total, state 1.
        assertCharge(60, 0, 48, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertCharge(60, 0, 48, 1);
        app.sendBroadcast(new Intent("com.veltatro.goodbuy.powersave.contants.ACTION_PENDING_EXCESSIVE"));
        // The excessive-charge notice gives mode 2, no total (-1) and state 3.
        assertCharge(60, 2, -1, 3);

        battery(100, BatteryManager.BATTERY_PLUGGED_USB);
        // Full at 100% on USB: mode 0, no total, state 2.
        assertCharge(100, 0, -1, 2);

        battery(100, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        battery(90, 0);
        // Unplugged at 90%: mode -1, 12 min total, state 0.
        assertCharge(90, -1, 12, 0);
    }

    @Test
    public void enduranceMonitorBroadcastsEachEstimateWithTheAddedTime() {
        EnduranceMonitor monitor = EnduranceMonitor.getInstance();
        monitor.refresh();
        Intent first = last("com.veltatro.applocker.gowidget.powersave.constants.answer_available_time");
        int before = first.getIntExtra("endurance_time", 0);
        assertTrue(before > 0);
        // An estimate that is not from a kill carries kill_app_size -1.
        assertEquals(-1, first.getIntExtra("kill_app_size", 0));

        app.sendBroadcast(new Intent("com.veltatro.goodbuy.system.GO_ACTION_AIRPLANE_CHANGED")
                .putExtra("com.veltatro.goodbuy.system.STATUS", 1));
        Intent airplane = last("com.veltatro.applocker.gowidget.powersave.constants.answer_available_time");
        int after = airplane.getIntExtra("endurance_time", 0);
        assertTrue(after > before);
        // Airplane mode on raises the estimate, and add_time equals exactly the rise.
        assertEquals(after - before, airplane.getIntExtra("add_time", 0));

        app.sendBroadcast(new Intent("com.veltatro.goodbuy.powersave.contants.action_kill_process_finish")
                .putExtra("kill_app_size", 2)
                .putStringArrayListExtra("kill_apps_package_names", new ArrayList<>(Arrays.asList("a", "b"))));
        Intent kill = last("com.veltatro.applocker.gowidget.powersave.constants.answer_available_time");
        assertTrue(kill.getBooleanExtra("from_kill_util", false));
        assertEquals(2, kill.getIntExtra("kill_app_size", 0));
        assertEquals(Arrays.asList("a", "b"), kill.getStringArrayListExtra("kill_apps_package_names"));
        // A kill-finish notice is answered with from_kill_util, the same count and package names,
        // the estimate unchanged and add_time 0.
        assertEquals(after, kill.getIntExtra("endurance_time", 0));
        assertEquals(0, kill.getIntExtra("add_time", -1));
    }
}
