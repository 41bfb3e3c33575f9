/*
 * Keeps a local cache of installed non-system apps. Each app's label is stored in
 * UninstallPreferences under its package name with dots replaced by dashes, and its icon is
 * written as a PNG with the same key as the file name under GlobalConstants.ICON_DIR. The cache
 * work runs on the AppExecutors executor: saveInstalledApps fills the cache once and then sets an
 * init flag, and loadAppInfo refreshes a single package. openUninstallActivity starts
 * UnInstallADActivity, which reads the cached name and icon, calls requestUninstallData to get the
 * server JSON through EarnCallBackManager, and finally deletes the icon. One instance exists per
 * process.
 */
package com.veltatro.luckycash.uninstall.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltatro.luckycash.base.executor.AppExecutors;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.global.constants.GlobalConstants;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.utils.ActivityLauncher;
import com.veltatro.luckycash.utils.LogUtils;
import com.veltatro.luckycash.uninstall.UnInstallADActivity;
import com.veltatro.luckycash.uninstall.bean.InstalledAppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UninstallManager {

    private final String TAG = UninstallManager.class.getSimpleName();

    /**
     * volatile makes sure a thread that sees the reference set by double-checked locking also sees
     * a fully built instance.
     */
    private static volatile UninstallManager instance;

    private Context context;

    private final UninstallPreferences prefs;

    private UninstallRequest request;

    /**
     * Keeps the application context, so the long-lived singleton does not hold on to an activity.
     */
    private UninstallManager (Context ctx){
        context = ctx.getApplicationContext();
        request = new UninstallRequest();
        prefs = new UninstallPreferences(context);
    }

    /**
     * Only the first caller's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static UninstallManager getInstance(Context context){
        if(instance == null){
            synchronized (UninstallManager.class){
                if (instance == null){
                    instance = new UninstallManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Scans the installed apps on the executor. The work is skipped entirely once the init flag is
     * set.
     */
    public void saveInstalledAppsAsync(){
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if(context != null) {
                    saveInstalledApps(context);
                }
            }
        });
    }

    public void cacheAppInfo(final String packageName){
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if(context != null) {
                    cacheAppInfoWith(packageName, context);
                }
            }
        });
    }

    public void cacheAppInfoAsync(final String packageName){
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if(context != null) {
                    loadAppInfo(packageName, context);
                }
            }
        });
    }

    /**
     * Deletes the package's icon file on the executor, so the calling thread does not touch the
     * disk.
     */
    public void deleteIconAsync(final String packageName){
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                deleteIcon(packageName);
            }
        });
    }

    /**
     * Launches the screen only when home data is loaded and its TaskConfig enables the uninstall
     * ad. FLAG_ACTIVITY_NEW_TASK is required because the stored context is the application
     * context, not an activity.
     */
    public void openUninstallActivity(String packageName){
        if(context != null){
            TaskConfig taskConfig = HomeOfferManager.getInstance(context).getHomeData();
            if(taskConfig != null && taskConfig.isUninstallAd()){
                Intent intent = new Intent(context, UnInstallADActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("packageName", packageName);
                context.startActivity(intent);
            }

        }
    }

    /**
     * Gets a key from CryptoHelper and returns without sending anything when it is empty, so no
     * reply is posted. A success is wrapped as message 140001 and sent on channel 140000 for the
     * activity's handler, and errors are only logged.
     */
    public void requestUninstallData(){
        String key = CryptoHelper.getInstance(EarnCashApplication.getInstance()).getKey(
                new Handler(Looper.getMainLooper()), 70003);
        if(TextUtils.isEmpty(key)){
            return;
        }
        request.sendRequest(key, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(TAG," requestUninstallData: " + response.toString());

                Message message = Message.obtain();
                message.what = 140001;
                message.obj = response;
                EarnCallBackManager.getInstance().sendMessage(140000, message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "requestUninstallData: " + error.getMessage());
            }
        });
    }

    public String getAppName(String pkgName){
        // Returns an empty string, the preferences default, when the package has no cached name.
        return prefs.getString(toPackageKey(pkgName));
    }


    private void saveInstalledApps(Context context){
        LogUtils.info(TAG, "saveInstallAppsInfo");
        // The flag is set only after at least one app was found, so a scan that returns nothing
        // runs again on the next call.
        boolean isInit = prefs.isInitFlag();
        if(!isInit){
            List<InstalledAppInfo> installAppsInfo = listInstalledApps(context.getApplicationContext());
            int len = installAppsInfo == null ? 0 : installAppsInfo.size();

            if (len > 0) {
                for (InstalledAppInfo appInfo : installAppsInfo) {
                    String appName = appInfo.getAppName();
                    String pkgName = appInfo.getPackageName();
                    LogUtils.info(TAG, "app name :" + appName + ";   pkg name:" + pkgName);
                    prefs.putString(toPackageKey(pkgName), appName);

                    //保存图标
                    String path = getIconPath(pkgName);
                    File file = new File(path);
                    // Icons that are already on disk are kept; only missing icon files are
                    // written.
                    if(!file.exists()){
                        Drawable icon = appInfo.getIcon();
                        saveIcon(icon, pkgName);
                    }
                }

                prefs.setInitFlag(true);
            }
        }
    }

    private void cacheAppInfoWith(String packageName, Context context){
        loadAppInfo(packageName, context);
    }

    /**
     * Overwrites the cached name and icon for one package. An unknown package makes
     * getApplicationInfo throw NameNotFoundException, which is caught and logged, and nothing is
     * stored.
     */
    private void loadAppInfo(String pkg, Context context){
        PackageManager pkgManager = context.getPackageManager();

        try {
            ApplicationInfo info = pkgManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            String appName = ActivityLauncher.getAppName(context, info);
            prefs.putString(toPackageKey(pkg), appName);

            Drawable icon = pkgManager.getApplicationIcon(info);
            saveIcon(icon, pkg);
        } catch (Exception e) {
            LogUtils.info(TAG, e.getMessage());
        }
    }


    /**
     * Returns null for a null context. Packages whose ApplicationInfo has FLAG_SYSTEM are left
     * out, so a list can be empty but not null when the package manager answers.
     */
    private List<InstalledAppInfo> listInstalledApps(Context context) {
        if (null == context) {
            return null;
        }

        List<InstalledAppInfo> installedApps = null;
        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(0);
        if (packInfos != null) {
            installedApps = new ArrayList<InstalledAppInfo>();
            for (int i = 0, size = packInfos.size(); i < size; i++) {
                PackageInfo packInfo = packInfos.get(i);

                ApplicationInfo appInfo = packInfo.applicationInfo;
                boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (!isSystem) {
                    InstalledAppInfo installedApp = new InstalledAppInfo();
                    installedApp.setAppName(ActivityLauncher.getAppName(context, appInfo));
                    installedApp.setPackageName(packInfo.packageName);
                    installedApp.setIcon(ActivityLauncher.getAppIcon(context, appInfo));
                    installedApps.add(installedApp);
                }
            }
        }
        return installedApps;
    }

    /**
     * Writes only BitmapDrawable icons; other drawable types, a null drawable or an empty package
     * name are skipped. An existing file is deleted and replaced. PNG is lossless, so the quality
     * value of 90 has no effect.
     */
    private void saveIcon(Drawable drawable, String pkgName){

        if(drawable == null || !(drawable instanceof BitmapDrawable)){
            return;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        String path = getIconPath(pkgName);
        if(path == null){
            return;
        }
        File file = new File(path);
        if(file.exists()){
            file.delete();
        }
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdir();
        }

        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            LogUtils.info(TAG, pkgName + ":--save icon ok---");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (Exception e){
                    LogUtils.error(TAG, pkgName + ":--save icon error---:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Deletes the file only if the path names a regular file that exists. A null package gives a
     * null path and nothing happens.
     */
    private void deleteIcon(String packageName){
        String path = getIconPath(packageName);
        if(path == null){
            return;
        }
        File file = new File(path);
        if(file.isFile() && file.exists()){
            file.delete();
            LogUtils.info(TAG, "deleteIcon ok : pkgName = " + packageName);
        }
    }

    /**
     * Turns a package name into a key with dots replaced by dashes, so "com.example.app" becomes
     * "com-example-app". The same key is used for the preference entry and the icon file name.
     */
    public String toPackageKey(String packageName) {
        return packageName == null ? null : packageName.replace(".", "-");
    }

    /**
     * Joins the icon directory and the file name, giving for example ICON_DIR +
     * "/com-example-app.png". Returns null for a null package.
     */
    public String getIconPath(String pkgName){
        String path = null;
        if(pkgName == null){
            return path;
        }

        String fileName = getIconFileName(pkgName);
        if(fileName == null){
            return path;
        }

        path = GlobalConstants.ICON_DIR + File.separator + fileName;
        return path;
    }

    public String getIconFileName(String pkgName){
        String fileName = null;
        if(pkgName == null){
            return fileName;
        }

        String packageKey = toPackageKey(pkgName);
        if(packageKey == null){
            return fileName;
        }

        fileName = packageKey + ".png";

        return fileName;
    }

}
