/*
 * Estimates remaining battery time from the current radio, location and sync settings and the
 * battery level, and broadcasts it. The constructor reads the current state once through
 * readSystemState. After that, EnduranceReceiver updates one flag per system broadcast, recomputes
 * through computeEndurance and sends the result with broadcastEndurance. lastEndurance and
 * addedTime carry the difference between consecutive estimates across calls, and the kill-finished
 * broadcast adds the killed app count and package names to the same reply. One instance, from
 * getInstance, holds the receiver until release.
 */
package com.veltatro.luckycash.services.lockscreen.power;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.veltatro.luckycash.services.lockscreen.power.profile.PowerProfileChecker;
import com.veltatro.luckycash.services.lockscreen.power.state.AirplaneModeState;
import com.veltatro.luckycash.services.lockscreen.power.state.BluetoothState;
import com.veltatro.luckycash.services.lockscreen.power.state.GpsState;
import com.veltatro.luckycash.services.lockscreen.power.state.GprsState;
import com.veltatro.luckycash.services.lockscreen.power.state.WifiState;
import com.veltatro.luckycash.services.lockscreen.power.util.BatteryUtils;
import com.veltatro.luckycash.services.lockscreen.power.util.BatteryVoltage;
import com.veltatro.luckycash.services.lockscreen.power.util.EnduranceCalculator;
import com.veltatro.luckycash.services.lockscreen.power.util.LauncherUtils;
import com.veltatro.luckycash.services.lockscreen.power.util.PowerComponentBase;

import java.util.ArrayList;
import java.util.Map;

public class EnduranceMonitor extends PowerComponentBase {

    // wifi状态
    private int wifiOn;
    // gprs状态
    private int gprsOn;
    // 飞行模式
    private int airplaneOff;
    // 信号
    private int signalLevel;
    // 蓝牙
    private int bluetoothOn;
    // 自动同步
    private int autoSyncOn;
    // GPS是否打开，打开为1，没有打开则为0
    private int gpsOn;
    // 基本待机时间
    private int baseTime;
    // 电池电量
    private int batteryLevel;
    /**
     * Voltage from BatteryVoltage, replaced by 8 when the reading is not above 0 or exceeds 10000.
     */
    private double batteryVoltage;
    private static EnduranceMonitor instance;
    /**
     * Null after release, so a repeated release skips unregistering.
     */
    private EnduranceReceiver stateReceiver;
    // 续航时间
    private int endurance;
    // 上次的电池电量
    private int lastBatteryLevel = -1;
    // 上次的续航时间
    private int lastEndurance = 0;
    // 增加的时间
    private int addedTime = 0;

    /**
     * Registering for ACTION_BATTERY_CHANGED also delivers the current sticky battery intent, so
     * the receiver computes and broadcasts an estimate soon after construction.
     */
    private EnduranceMonitor() {
        // 首次启动时读取系统现状
        readSystemState();
        stateReceiver = new EnduranceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.veltatro.goodbuy.system.GO_ACTION_WIFI_CHANGED");
        filter.addAction("com.veltatro.goodbuy.system.GO_ACTION_GPRS_CHANGED");
        filter.addAction("com.veltatro.goodbuy.system.GO_ACTION_AIRPLANE_CHANGED");
        filter.addAction("com.veltatro.goodbuy.system.GO_ACTION_SCREEN_BRIGHTNESS_CHANGED");
        filter.addAction("com.veltatro.goodbuy.system.GO_ACTION_BLUETOOTH_CHANGED");
        filter.addAction("com.veltatro.goodbuy.system.GO_ACTION_AUTOSYNC_CHANGED");
        filter.addAction("com.veltatro.goodbuy.system.GO_ACTION_GPS_CHANGED");
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.veltatro.goodbuy.powersave.contants.action_kill_process_finish");
        // A registration failure here propagates out of the constructor and getInstance.
        context.registerReceiver(stateReceiver, filter);
    }
    
    /**
     * Returns null while the shared context is unset; otherwise lazily creates one instance that
     * stays until release sets it back to null.
     */
    public static EnduranceMonitor getInstance() {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new EnduranceMonitor();
        }
        return instance;
    }
    
    @Override
    public void release() {
        if (stateReceiver != null) {
            try {
                context.unregisterReceiver(stateReceiver);
                stateReceiver = null;
            } catch (Exception e) {
            }
        }
        instance = null;
    }

    /**
     * Each setting becomes a 0/1 flag; airplaneOff is inverted, so it is 1 when airplane mode is
     * off. Wi-Fi and Bluetooth count as on while still turning on.
     */
    private void readSystemState() {
        baseTime = LauncherUtils.getBaseTime(context);
        batteryLevel = BatteryUtils.getBatteryLevel(context);
        if (WifiState.isEnabled(context) || WifiState.isEnabling(context)) {
            wifiOn = 1;
        } else {
            wifiOn = 0;
        }
        gprsOn = GprsState.isEnabled(context) ? 1 : 0;
        airplaneOff = AirplaneModeState.isEnabled(context) ? 0 : 1;
        bluetoothOn = 0;
        int blState = BluetoothState.getState(context);
        if (blState == BluetoothAdapter.STATE_ON
                || blState == BluetoothAdapter.STATE_TURNING_ON) {
            bluetoothOn = 1;
        }
        // 检查系统是否打开自动同步
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Reset to 0 first, so a disabled or failing check leaves sync counted as off.
                autoSyncOn = 0;
                if (PowerProfileChecker.isAutoSyncEnabled(context)) {
                    autoSyncOn = 1;
                }
            }
        });
        // The auto-sync check runs on its own thread while the remaining readings continue on this
        // one.
        thread.start();
        gpsOn = GpsState.isEnabled(context) ? 1 : 0;
        batteryVoltage = BatteryVoltage.getVoltage(context);
        if (batteryVoltage > 10000 || batteryVoltage <= 0) {
            batteryVoltage = 8;
        }
        // Waits for the auto-sync read, so the first estimate uses its real value.
        try {
            // join also makes the worker's write to autoSyncOn visible here; an interrupt is
            // swallowed and the method returns without waiting further.
            thread.join();
        } catch (InterruptedException e) {
        }
    }
    
    /**
     * A fresh list is passed on every call and is not read afterwards in this class.
     */
    private int computeEndurance(Context context) {
        ArrayList<Map<String, Double>> tmpArray = new ArrayList<Map<String, Double>>();
        return EnduranceCalculator.calculate(context, batteryLevel, baseTime,
                wifiOn, gprsOn, airplaneOff, bluetoothOn, autoSyncOn, signalLevel,
                batteryVoltage, gpsOn, tmpArray);
    }
    
    /**
     * The first call only records a baseline, leaving addedTime at 0; later calls report the
     * absolute change, e.g. 600 then 540 gives 60. An estimate of 0 makes the next call record a
     * new baseline, because 0 is treated as no previous value.
     */
    private void broadcastEndurance(Context context, int endurance, int killAppSize) {
        if (lastEndurance == 0) {
            lastEndurance = endurance;
        } else {
            addedTime = Math.abs(endurance - lastEndurance);
            lastEndurance = endurance;
        }
        // killAppSize is -1 for every call from this class, marking the reply as not caused by
        // killed apps.
        Intent intent = new Intent("com.veltatro.applocker.gowidget.powersave.constants.answer_available_time");
        intent.putExtra("endurance_time", endurance);
        intent.putExtra("kill_app_size", killAppSize);
        intent.putExtra("add_time", addedTime);
        context.sendBroadcast(intent);
    }
    
    public void refresh() {
        endurance = computeEndurance(context);
        broadcastEndurance(context, endurance, -1);
    }
    
    private class EnduranceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Re-read on every broadcast before the action is matched, so even the brightness
            // action refreshes it, though no estimate follows then.
            baseTime = LauncherUtils.getBaseTime(EnduranceMonitor.context);
            if (action.equals("com.veltatro.goodbuy.system.GO_ACTION_WIFI_CHANGED")) {
                // An intent without the status extra falls back to WIFI_STATE_UNKNOWN and counts
                // as off.
                int stat = intent.getIntExtra("com.veltatro.goodbuy.system.STATUS", WifiManager.WIFI_STATE_UNKNOWN);
                if (stat == WifiManager.WIFI_STATE_ENABLING || stat == WifiManager.WIFI_STATE_ENABLED) {
                    wifiOn = 1;
                } else {
                    wifiOn = 0;
                }
                endurance = computeEndurance(context);
                broadcastEndurance(context, endurance, -1);
            } else if (action.equals("com.veltatro.goodbuy.system.GO_ACTION_GPRS_CHANGED")) {
                // GPRS, auto-sync and GPS take the status extra directly as the flag, defaulting
                // to 0 (off).
                gprsOn = intent.getIntExtra("com.veltatro.goodbuy.system.STATUS", 0);
                endurance = computeEndurance(context);
                broadcastEndurance(context, endurance, -1);
            } else if (action.equals("com.veltatro.goodbuy.system.GO_ACTION_AIRPLANE_CHANGED")) {
                int state = intent.getIntExtra("com.veltatro.goodbuy.system.STATUS", 0);
                // Status 1 means airplane mode is on, which clears airplaneOff.
                if (state == 1) {
                    airplaneOff = 0;
                } else {
                    airplaneOff = 1;
                }
                endurance = computeEndurance(context);
                broadcastEndurance(context, endurance, -1);
            } else if (action.equals("com.veltatro.goodbuy.system.GO_ACTION_SCREEN_BRIGHTNESS_CHANGED")) {
                // 亮度变化不重新计算续航
            } else if (action.equals("com.veltatro.goodbuy.system.GO_ACTION_BLUETOOTH_CHANGED")) {
                int stat = intent.getIntExtra("com.veltatro.goodbuy.system.STATUS", 0);
                // The default 0 matches neither on-state, so a missing extra counts as off.
                if (stat == BluetoothAdapter.STATE_ON || stat == BluetoothAdapter.STATE_TURNING_ON) {
                    bluetoothOn = 1;
                } else {
                    bluetoothOn = 0;
                }
                endurance = computeEndurance(context);
                broadcastEndurance(context, endurance, -1);
            } else if (action.equals("com.veltatro.goodbuy.system.GO_ACTION_AUTOSYNC_CHANGED")) {
                autoSyncOn = intent.getIntExtra("com.veltatro.goodbuy.system.STATUS", 0);
                endurance = computeEndurance(context);
                broadcastEndurance(context, endurance, -1);
            } else if (action.equals("com.veltatro.goodbuy.system.GO_ACTION_GPS_CHANGED")) {
                gpsOn = intent.getIntExtra("com.veltatro.goodbuy.system.STATUS", 0);
                endurance = computeEndurance(context);
                broadcastEndurance(context, endurance, -1);
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // "level" and "scale" are the values of BatteryManager.EXTRA_LEVEL and
                // EXTRA_SCALE; a 0 in either is taken as missing and the event is dropped.
                int level = intent.getIntExtra("level", 0);
                if (level == 0) {
                    return;
                }
                int scale = intent.getIntExtra("scale", 0);
                if (scale == 0) {
                    return;
                }
                // E.g. a level of 45 on a scale of 50 gives 90 %.
                level = level * 100 / scale;
                batteryLevel = level;
                lastBatteryLevel = level;
                endurance = computeEndurance(context);
                broadcastEndurance(context, endurance, -1);
            } else if (action.equals("com.veltatro.goodbuy.powersave.contants.action_kill_process_finish")) {
                int killAppSize = intent.getIntExtra("kill_app_size", 0);
                // Package names are passed through unchanged; a missing extra gives null.
                ArrayList<String> killAppPackageNames = intent.getStringArrayListExtra("kill_apps_package_names");
                // Repeats broadcastEndurance's baseline logic inline so the reply can carry the
                // real killed-app count and package names; addedTime here is the change since the
                // previous estimate, whatever caused it.
                endurance = computeEndurance(context);
                if (lastEndurance == 0) {
                    lastEndurance = endurance;
                } else {
                    addedTime = Math.abs(endurance - lastEndurance);
                    lastEndurance = endurance;
                }
                Intent i = new Intent("com.veltatro.applocker.gowidget.powersave.constants.answer_available_time");
                i.putExtra("endurance_time", endurance);
                i.putExtra("kill_app_size", killAppSize);
                i.putExtra("add_time", addedTime);
                // from_kill_util marks this reply apart from the routine ones, which never set it.
                i.putExtra("from_kill_util", true);
                i.putStringArrayListExtra("kill_apps_package_names", killAppPackageNames);
                context.sendBroadcast(i);
            }
        }
    }
}
