/*
 * Holds the process-wide application object and a main-thread handler. On start it sets up image
 * loading with the shared disk cache, the power, test-user and A/B components, records installed
 * apps, and listens for screen-off. It registers the user only while CryptoHelper holds no key.
 * getInstance() and getAppContext() return null until onCreate has run.
 */
package com.veltatro.luckycash.global;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veltatro.luckycash.abtest.AbTestManager;
import com.veltatro.luckycash.abtest.TestUserProvider;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.boot.ScreenOffReceiver;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.imagecache.ImageCacheHolder;
import com.veltatro.luckycash.services.lockscreen.power.util.PowerComponentBase;
import com.veltatro.luckycash.uninstall.data.UninstallManager;

public class EarnCashApplication extends Application {

    private static EarnCashApplication instance;

    /**
     * Bound to the main looper, so work posted to it from any thread runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EarnCashApplication getInstance() {
        return instance;
    }

    /**
     * The same object as getInstance(), typed as a Context.
     */
    public static Context getAppContext() {
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the setup calls below, so any of them that read getAppContext() get this
        // object and not null.
        instance = this;
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(ImageCacheHolder.getImageCache()).build());
        PowerComponentBase.init(this);
        TestUserProvider.init(this);
        AbTestManager.getInstance(this);
        UninstallManager.getInstance(this).saveInstalledAppsAsync();
        // Registered on the application context, so the receiver stays registered for as long as
        // the process lives.
        registerReceiver(new ScreenOffReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // The first start registers the user; the key the server issues then serves every request.
        if (CryptoHelper.getInstance(this).getKey().isEmpty()) {
            // Sends the device model, SDK level, language and country from getDeviceInfo().
            AccountManager.getInstance(this).register(CryptoHelper.getInstance(this).getDeviceInfo());
        }
    }
}
