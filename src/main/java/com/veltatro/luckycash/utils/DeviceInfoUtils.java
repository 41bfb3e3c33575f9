package com.veltatro.luckycash.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.veltatro.luckycash.setting.data.AppSettings;

import java.util.Locale;

public class DeviceInfoUtils {

    /**
     * Overlays use a toast window where the system lets an app add one without the overlay
     * permission (API 19 to 24).
     */
    public static final boolean USE_TOAST_WINDOW =
            Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 25;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 0 when the system has no status bar height resource.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The device's preferred ABI, for example "arm64-v8a" or "x86".
     */
    @SuppressWarnings("deprecation")
    public static String getCpuAbi() {
        if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }

    /**
     * The telephony device id, or the Android id when it is not available or not permitted.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (Exception e) {
            LogUtils.debug("DeviceInfoUtils", "no device id: " + e);
        }
        return getAndroidId(context);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Country of the current locale, for example "US".
     */
    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }

    /**
     * Language of the current locale, for example "en".
     */
    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    /**
     * The server's offer switch stored in AppSettings; A/B rules of function 0 follow it.
     */
    public static boolean isFeatureEnabled(Context context) {
        return AppSettings.getInstance(context).isOfferEnabled();
    }

    @SuppressWarnings("deprecation")
    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
