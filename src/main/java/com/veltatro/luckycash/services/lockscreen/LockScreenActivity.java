/*
 * Lock screen drawn over the keyguard that shows battery level, charge state and endurance, with
 * an unlock button and a process-cleaning boost. onCreate registers two receivers. powerReceiver
 * updates the texts from the app's power broadcasts. systemReceiver turns system radio and
 * location changes into GO_ACTION broadcasts that carry a STATUS extra. ChargeTimeTracker and
 * EnduranceMonitor are refreshed only after both receivers are registered, so any broadcast they
 * send right away is not missed. onDestroy detaches the notice receiver and unregisters both
 * receivers, and a notice through ScreenHost closes the screen the same way unlock does.
 */
package com.veltatro.luckycash.services.lockscreen;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.activity.BaseActivity;
import com.veltatro.luckycash.services.lockscreen.base.NoticeReceiver;
import com.veltatro.luckycash.services.lockscreen.base.ScreenHost;
import com.veltatro.luckycash.services.lockscreen.cleaner.ProcessCleaner;
import com.veltatro.luckycash.services.lockscreen.power.ChargeTimeTracker;
import com.veltatro.luckycash.services.lockscreen.power.EnduranceMonitor;
import com.veltatro.luckycash.services.lockscreen.power.state.AirplaneModeState;
import com.veltatro.luckycash.services.lockscreen.power.state.BluetoothState;
import com.veltatro.luckycash.services.lockscreen.power.state.GpsState;
import com.veltatro.luckycash.services.lockscreen.power.state.GprsState;
import com.veltatro.luckycash.services.lockscreen.power.state.WifiState;

/**
 * The lock screen, opened on screen-off: battery level, charge state and endurance from
 * ChargeTimeTracker and EnduranceMonitor, a boost that cleans processes, and unlock. While it is
 * open the system's radio and location changes are sent on to EnduranceMonitor.
 */
public class LockScreenActivity extends BaseActivity implements ScreenHost, View.OnClickListener {

    /**
     * Attached with this activity as its ScreenHost in onCreate and detached in onDestroy; its
     * notice arrives in onNotice.
     */
    private final NoticeReceiver noticeReceiver = new NoticeReceiver();
    private TextView levelView;
    private TextView chargeView;
    private TextView enduranceView;
    private TextView addedView;

    /**
     * Receives only the two actions added to the filter in onCreate.
     */
    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The battery action carries the level, charge minutes and a logical state. Any other
            // action reaching here is the available-time answer, because the filter holds only
            // these two.
            if ("com.veltatro.goodbuy.powersave.contants.ACTION_BATTERY_CHANGED".equals(intent.getAction())) {
                levelView.setText(getString(R.string.lock_screen_level, intent.getIntExtra("extra_level", 0)));
                int minutes = intent.getIntExtra("extra_total_time", 0);
                int state = intent.getIntExtra("extra_logical_state", 0);
                // State 1 shows charging time as hours and minutes, so extra_total_time 135 gives
                // 2 and 15. State 2 shows full, 3 shows over-charged, and any other value shows
                // not charging.
                chargeView.setText(state == 1 ? getString(R.string.lock_screen_charging, minutes / 60, minutes % 60)
                        : getString(state == 2 ? R.string.lock_screen_full
                        : state == 3 ? R.string.lock_screen_over_charged : R.string.lock_screen_not_charging));
            } else {
                // Endurance minutes are split the same way, so 90 gives 1 and 30.
                int minutes = intent.getIntExtra("endurance_time", 0);
                enduranceView.setText(getString(R.string.lock_screen_endurance, minutes / 60, minutes % 60));
                // The added-time text changes only for broadcasts flagged as coming from a kill;
                // otherwise it keeps its last text.
                if (intent.getBooleanExtra("from_kill_util", false)) {
                    addedView.setText(getString(R.string.lock_screen_added, intent.getIntExtra("add_time", 0)));
                }
            }
        }
    };

    /**
     * Sends each system change on as the GO_ACTION that EnduranceMonitor reads, with the current
     * state in the form its receiver expects.
     */
    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        // Uses the receiver's context to read each current state.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // Sends ENABLED or ENABLING as they are; DISABLING and UNKNOWN both become
                // DISABLED.
                sendState("WIFI", WifiState.isEnabled(context) ? WifiManager.WIFI_STATE_ENABLED
                        : WifiState.isEnabling(context) ? WifiManager.WIFI_STATE_ENABLING : WifiManager.WIFI_STATE_DISABLED);
            } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                // Airplane mode goes out as 1 for on and 0 for off.
                sendState("AIRPLANE", AirplaneModeState.isEnabled(context) ? 1 : 0);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Bluetooth sends the raw BluetoothAdapter.STATE_* value rather than 1 or 0.
                sendState("BLUETOOTH", BluetoothState.getState(context));
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Connectivity changes report 1 only while the mobile data connection is up.
                sendState("GPRS", GprsState.isEnabled(context) ? 1 : 0);
            } else {
                // The only remaining filtered action is PROVIDERS_CHANGED_ACTION, which reports
                // the GPS provider as 1 or 0.
                sendState("GPS", GpsState.isEnabled(context) ? 1 : 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this window show above the keyguard without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock_screen);
        levelView = (TextView) findViewById(R.id.lock_screen_level);
        chargeView = (TextView) findViewById(R.id.lock_screen_charge);
        enduranceView = (TextView) findViewById(R.id.lock_screen_endurance);
        addedView = (TextView) findViewById(R.id.lock_screen_added);
        findViewById(R.id.lock_screen_unlock).setOnClickListener(this);
        findViewById(R.id.lock_screen_boost).setOnClickListener(this);
        // Attached before the receivers are registered, so a notice can close the screen from the
        // start.
        noticeReceiver.attach(this);

        IntentFilter filter = new IntentFilter("com.veltatro.goodbuy.powersave.contants.ACTION_BATTERY_CHANGED");
        filter.addAction("com.veltatro.applocker.gowidget.powersave.constants.answer_available_time");
        registerReceiver(powerReceiver, filter);
        IntentFilter systemFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        systemFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        systemFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        systemFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        systemFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(systemReceiver, systemFilter);
        ChargeTimeTracker.getInstance().refreshState();
        EnduranceMonitor.getInstance().refresh();
    }

    private void sendState(String name, int status) {
        // The name goes into the action, so "WIFI" gives GO_ACTION_WIFI_CHANGED.
        sendBroadcast(new Intent("com.veltatro.goodbuy.system.GO_ACTION_" + name + "_CHANGED")
                .putExtra("com.veltatro.goodbuy.system.STATUS", status));
    }

    @Override
    public void onClick(View v) {
        // Unlock only closes the screen; the return keeps the cleaning below from starting.
        if (v.getId() == R.id.lock_screen_unlock) {
            finish();
            return;
        }
        // Any other clicked view, which is the boost button, starts an asynchronous clean and
        // passes this app's package name.
        ProcessCleaner.getInstance().cleanAsync(new ProcessCleaner.CleanCallback() {
            @Override
            public void onCleanProgress(int releaseMemory) {
                // Each progress callback broadcasts the kill-finish action; the done callback does
                // nothing.
                sendBroadcast(new Intent("com.veltatro.goodbuy.powersave.contants.action_kill_process_finish"));
            }

            @Override
            public void onCleanDone() {
            }
        }, getPackageName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        noticeReceiver.detach();
        unregisterReceiver(powerReceiver);
        unregisterReceiver(systemReceiver);
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the host's context.
        return this;
    }

    @Override
    public void onNotice() {
        // A notice closes the lock screen just as unlock does.
        finish();
    }
}
