/*
 * Tracks charging for the lock screen and broadcasts a summary of it: a mode, an estimated
 * full-charge time, the battery percentage and a derived state code. ChargeEventReceiver reacts to
 * battery, plug and unplug events, recomputes the mode through updateChargeMode and publishes it
 * through sendChargeState. Plugging in arms a wakeup alarm whose broadcast comes back to the same
 * receiver and, if still charging, switches to the over-charge mode. Unplugging goes through
 * messageHandler to handleChargeEnd, which cancels that alarm and records the end time. A single
 * instance, built by getInstance, owns both receivers until release.
 */
package com.veltatro.luckycash.services.lockscreen.power;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.veltatro.luckycash.base.common.handler.DelayedMessageTimer;
import com.veltatro.luckycash.services.lockscreen.power.util.BatteryUtils;
import com.veltatro.luckycash.services.lockscreen.power.util.PowerComponentBase;
import com.veltatro.luckycash.services.lockscreen.power.util.TimeEstimator;

public class ChargeTimeTracker extends PowerComponentBase {

	/**
	 * Alarm created on each plug-in; kept so handleChargeEnd and release can cancel it.
	 */
	private PendingIntent alarmIntent;
	// 电池电量
	private int batteryLevel;
	// 全充的时间
	private int totalChargeTime;
	// 接通电源时的电量
	private int levelAtPlug;
	// 上次的电池电量
	private int lastChargeLevel = -1;
	// 充电时间的快照
	private long plugTime;
	// 充电快照的电量
	private int snapshotLevel;
	private int snapshotLevel2;
	// 充电模式
	private int chargeMode = -1;
	private int lastState = 0;
	// 上次的电池温度
	private int lastTemperature = -1;

	/**
	 * elapsedRealtime of the last unplug, compared by isTempCheckDue; 0 until the first unplug.
	 */
	private long lastChargeEndTime = 0;

	private static ChargeTimeTracker instance;
	private BroadcastReceiver powerReceiver;
	private BroadcastReceiver temperatureReceiver;
	/**
	 * A message with what 1 runs handleChargeEnd and one with 0 cancels the notification; this
	 * callback does nothing for other codes.
	 */
	private DelayedMessageTimer messageHandler = new DelayedMessageTimer(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						handleChargeEnd();
						break;
					case 0:
						cancelNotification();
						break;
					default:
						break;
					}
					return false;
				}
			});

	private boolean tempCheckAllowed = true;
	private AlarmManager alarmManager;

	/**
	 * Seeds the levels from the current battery reading before registering, so refreshState has a
	 * level and mode even before any battery event arrives.
	 */
	private ChargeTimeTracker() {
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		this.batteryLevel = BatteryUtils.getBatteryLevel(context);
		levelAtPlug = this.batteryLevel;
		snapshotLevel = this.batteryLevel;
		snapshotLevel2 = this.batteryLevel;
		plugTime = SystemClock.elapsedRealtime();
		this.updateChargeMode();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		filter.addAction("com.veltatro.goodbuy.powersave.contants.ACTION_PENDING_EXCESSIVE");
		filter.addAction("com.veltatro.goodbuy.powersave.constants.ACTION_FORCE_STOP_RINGTONE");
		powerReceiver = new ChargeEventReceiver();
		try {
			// Registration errors are ignored, so construction still completes without that
			// receiver.
			context.registerReceiver(powerReceiver, filter);
		} catch (Exception e) {
		}
		IntentFilter temperatureFilter = new IntentFilter();
		temperatureFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		temperatureReceiver = new TemperatureReceiver();
		try {
			context.registerReceiver(temperatureReceiver, temperatureFilter);
		} catch (Exception e) {
		}
		messageHandler.sendMessage(2);
	}

	/**
	 * Returns null while the shared context is unset; otherwise creates the instance lazily and
	 * reuses it until release clears it.
	 */
	public static ChargeTimeTracker getInstance() {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new ChargeTimeTracker();
		}
		return instance;
	}

	public void refreshState() {
		sendChargeState();
	}

	@Override
	public void release() {
		if (powerReceiver != null) {
			try {
				context.unregisterReceiver(powerReceiver);
				powerReceiver = null;
			} catch (Exception e) {
			}
		}
		if (temperatureReceiver != null) {
			try {
				context.unregisterReceiver(temperatureReceiver);
				temperatureReceiver = null;
			} catch (Exception e) {
			}
		}
		// The excessive-charge alarm would otherwise still fire after release.
		if (alarmIntent != null) {
			alarmManager.cancel(alarmIntent);
		}
		// Clearing the instance lets the next getInstance build a fresh tracker that registers its
		// own receivers again.
		instance = null;
	}

	/**
	 * Modes: -1 not charging, 0 charging, 1 charged to full after plugging in below 20 %, and 2 is
	 * set only by the over-charge alarm, which any later call here overwrites. Below 100 % the
	 * full-charge time is estimated from the level; at 100 % it is -1. Example: plugged in at 15 %
	 * and now at 100 % while charging gives mode 1.
	 */
	private void updateChargeMode() {
		if (batteryLevel < 100) {
			if (isCharging()) {
				chargeMode = 0;
			} else {
				chargeMode = -1;
			}
			totalChargeTime = TimeEstimator.estimateChargeTime(this.batteryLevel, null);
		} else {
			if (isCharging()) {
				if (levelAtPlug < 20) {
					chargeMode = 1;
				} else {
					chargeMode = 0;
				}
			} else {
				chargeMode = -1;
			}
			totalChargeTime = -1;
		}
	}

	/**
	 * Maps the mode to a state code: -1 gives 0, 2 gives 3, and any other mode gives 2 at 100 % or
	 * 1 below, e.g. mode 0 at 80 % gives 1.
	 */
	private int sendChargeState() {
		int state = 0;
		if (chargeMode == -1) {
			state = 0;
		} else if (chargeMode == 2) {
			state = 3;
		} else {
			if (batteryLevel == 100) {
				state = 2;
			} else {
				state = 1;
			}
		}
		Intent intent = new Intent("com.veltatro.goodbuy.powersave.contants.ACTION_BATTERY_CHANGED");
		intent.putExtra("extra_mode", chargeMode);
		intent.putExtra("extra_total_time", totalChargeTime);
		intent.putExtra("extra_level", batteryLevel);
		intent.putExtra("extra_logical_state", state);
		context.sendBroadcast(intent);
		return state;
	}

	private boolean isCharging() {
		return BatteryUtils.isChargingAc(context) || BatteryUtils.isChargingUsb(context);
	}

	private void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel("com.veltatro.goodbuy.powersave.notify", 1);
	}

	private class TemperatureReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// The reading is divided by 10, so a raw 465 becomes 46.5 and reaches the
				// 46-degree threshold.
				double temperature = (double) BatteryUtils.getTemperature(context) / 10;
				if (temperature >= 46.0) {
					if (isHighTemp() && !isTempCheckDue()) {
					}
				} else {
					// Dropping below 46 re-enables tempCheckAllowed, which isTempCheckDue
					// requires.
					tempCheckAllowed = true;
				}
			}
		}
	}

	private boolean isHighTemp() {
		SharedPreferences settingsPref = context.getSharedPreferences(
				"sys_setting_configuration", Context.MODE_PRIVATE);
		return settingsPref.getInt("high_temp_key", 0) == 1;
	}

	/**
	 * True when more than 3,600,000 ms (one hour) have passed since the last unplug and checks are
	 * allowed; while lastChargeEndTime is still 0 this counts from boot.
	 */
	private boolean isTempCheckDue() {
		return SystemClock.elapsedRealtime() - lastChargeEndTime > 3600000L
				&& tempCheckAllowed;
	}
	/**
	 * Stores the wall-clock end time in preferences; the in-memory lastChargeEndTime uses
	 * elapsedRealtime instead.
	 */
	private void saveChargeEndTime(long chargeEndTime) {
		SharedPreferences configPref = context.getSharedPreferences(
				"sys_configuration", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = configPref.edit();
		editor.putLong("last_charge_end_time", chargeEndTime);
		editor.apply();
	}
	
	private class ChargeEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Set from BatteryUtils first, so an event with a missing level or scale still
				// leaves a current value, though no broadcast follows in that case.
				batteryLevel = BatteryUtils.getBatteryLevel(context);
				int level = intent.getIntExtra(
						BatteryManager.EXTRA_LEVEL, 0);
				if (level == 0) {
					return;
				}
				int scale = intent.getIntExtra(
						BatteryManager.EXTRA_SCALE, 0);
				if (scale == 0) {
					return;
				}
				// Scales the raw level to a percentage, e.g. 45 of 50 gives 90.
				level = level * 100 / scale;
				batteryLevel = level;
				int temperature = BatteryUtils.getTemperature(context);
				// Only a change in level or temperature re-broadcasts, so repeated identical
				// battery events stay silent.
				if (lastChargeLevel != batteryLevel
						|| temperature != lastTemperature) {
					if (batteryLevel == 100) {
						messageHandler.sendMessage(3);
					}
					lastTemperature = temperature;
					// handleChargeEnd resets lastChargeLevel to -1, forcing the first event after
					// unplugging through this branch.
					lastChargeLevel = batteryLevel;
					updateChargeMode();
					sendChargeState();
				}
			} else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
				batteryLevel = BatteryUtils.getBatteryLevel(context);

				updateChargeMode();
				levelAtPlug = batteryLevel;
				plugTime = SystemClock.elapsedRealtime();
				snapshotLevel = batteryLevel;
				snapshotLevel2 = batteryLevel;
				sendChargeState();
				// 10小时后仍在充电则视为过度充电
				long startPendingTime = SystemClock.elapsedRealtime()
						+ 36000000L;
				Intent excessiveIntent = new Intent("com.veltatro.goodbuy.powersave.contants.ACTION_PENDING_EXCESSIVE");
				alarmIntent = PendingIntent.getBroadcast(ChargeTimeTracker.context, 0,
						excessiveIntent, Intent.FLAG_RECEIVER_FOREGROUND);
				// Uses the elapsed-time clock with wakeup, so the alarm fires on schedule even
				// while the device sleeps.
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						startPendingTime, alarmIntent);
			} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				// Unplug handling is deferred to messageHandler, which runs handleChargeEnd for
				// code 1.
				messageHandler.sendMessage(1);
			} else if (action.equals("com.veltatro.goodbuy.powersave.contants.ACTION_PENDING_EXCESSIVE")) {
				// The over-charge mode applies only if charging is still on when the alarm fires,
				// and holds until the next level or temperature change calls updateChargeMode.
				if (isCharging()) {
					chargeMode = 2;
					totalChargeTime = -1;
					sendChargeState();
				}
			} else if (action.equals("com.veltatro.goodbuy.powersave.constants.ACTION_FORCE_STOP_RINGTONE")) {
			} 
		}
	}
	
	/**
	 * Runs on unplug; the recorded end time feeds isTempCheckDue, and cancelling the alarm stops
	 * an over-charge report after the charger is gone.
	 */
	private void handleChargeEnd() {
		//更新电量
		batteryLevel = BatteryUtils.getBatteryLevel(context);
		saveChargeEndTime(System.currentTimeMillis());
		lastChargeEndTime = SystemClock.elapsedRealtime();
		//关闭pendingIntent
		if (alarmIntent != null) {
			alarmManager.cancel(alarmIntent);
		}
		lastChargeLevel = -1;
	}
	
	
}
