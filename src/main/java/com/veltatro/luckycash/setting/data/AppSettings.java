package com.veltatro.luckycash.setting.data;

import android.content.Context;

import com.veltatro.luckycash.utils.ActivityLauncher;

/**
 * The app's own settings. Flags that show something new (the red points) start on; the lock
 * screen and the offers start off until the server turns them on.
 */
public class AppSettings extends SettingDataStore {

    private static AppSettings instance;

    private final Context context;

    private AppSettings(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only the first caller's application context is kept.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected String getPreferenceName() {
        return "app_settings";
    }

    /**
     * The saved A/B control JSON, or null before the first save.
     */
    public String getAbControlJson() {
        return preferences.getString("ab_control_json", null);
    }

    public void setAbControlJson(String json) {
        editor.putString("ab_control_json", json).apply();
    }

    /**
     * The installed app's version code.
     */
    public int getVersionCode() {
        return ActivityLauncher.getVersionCode(context, context.getPackageName());
    }

    /**
     * The A/B test user, or null before one is chosen.
     */
    public String getTestUser() {
        return preferences.getString("test_user", null);
    }

    public void setTestUser(String testUser) {
        editor.putString("test_user", testUser).apply();
    }

    public boolean isLockScreenEnabled() {
        return preferences.getBoolean("lock_screen_enabled", false);
    }

    public void setLockScreenEnabled(boolean enabled) {
        editor.putBoolean("lock_screen_enabled", enabled).apply();
    }

    /**
     * The user's switch for the floating clean bubble; on until turned off.
     */
    public boolean isCleaningEnabled() {
        return preferences.getBoolean("cleaning_enabled", true);
    }

    public void setCleaningEnabled(boolean enabled) {
        editor.putBoolean("cleaning_enabled", enabled).apply();
    }

    public boolean isReferralRedPointShown() {
        return preferences.getBoolean("referral_red_point_shown", true);
    }

    public void setReferralRedPointShown(boolean shown) {
        editor.putBoolean("referral_red_point_shown", shown).apply();
    }

    public boolean isNearbyRedPointShown() {
        return preferences.getBoolean("nearby_red_point_shown", true);
    }

    public void setNearbyRedPointShown(boolean shown) {
        editor.putBoolean("nearby_red_point_shown", shown).apply();
    }

    /**
     * Whether the server has already checked this install as a first install; false until stored.
     */
    public boolean isFirstInstallChecked() {
        return preferences.getBoolean("first_install_checked", false);
    }

    /**
     * Whether home requests still ask the server to check for a new user; true until stored.
     */
    public boolean shouldCheckNewUser() {
        return preferences.getBoolean("check_new_user", true);
    }

    /**
     * The version of the last applied ad control, 0 before any.
     */
    public int getAdControlVersion() {
        return preferences.getInt("ad_control_version", 0);
    }

    public void setAdControlVersion(int version) {
        editor.putInt("ad_control_version", version).apply();
    }

    /**
     * The server's offer switch; also the config flag of A/B rule function 0.
     */
    public boolean isOfferEnabled() {
        return preferences.getBoolean("offer_enabled", false);
    }

    public void setOfferEnabled(boolean enabled) {
        editor.putBoolean("offer_enabled", enabled).apply();
    }

    /**
     * Set once offers have been on at least once.
     */
    public void setOfferEverEnabled(boolean enabled) {
        editor.putBoolean("offer_ever_enabled", enabled).apply();
    }
}
