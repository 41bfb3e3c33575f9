/*
 * Shows a screen for the package name passed in the intent, with that app's cached icon, its name
 * in bold, a native ad, and up to three offer rows from a server reply. onCreate shows a dialog,
 * builds the views, registers a Handler with EarnCallBackManager under 140000, and then asks
 * UninstallManager to request data. The manager posts the JSON reply as message 140001 on that
 * channel, and the handler turns it into OfferItemInfo rows. A finished ad load and the offer
 * reply both hide the dialog. The Home key or the close view finishes the screen, and onDestroy
 * releases the ad, handler and receiver and deletes the cached icon.
 */
package com.veltatro.luckycash.uninstall;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.ad.placement.AdHolder;
import com.veltatro.luckycash.base.activity.BaseActivity;
import com.veltatro.luckycash.boot.HomeWatcherReceiver;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.home.data.OfferItemInfo;
import com.veltatro.luckycash.utils.LogUtils;
import com.veltatro.luckycash.uninstall.data.UninstallManager;
import com.veltatro.luckycash.uninstall.view.NativeADViewForUninstall;
import com.veltatro.luckycash.uninstall.view.UnInstallOfferItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnInstallADActivity extends BaseActivity implements View.OnClickListener, ADController.ADListener {

    private static final String TAG = UnInstallADActivity.class.getSimpleName();

    private LinearLayout offerContainer;
    private Handler handler;
    private NativeADViewForUninstall adView;
    private ImageView appIcon;
    private TextView appNameView;

    private LayoutInflater inflater;

    private int itemTopMargin;

    private LinearLayout.LayoutParams itemLayoutParams;

    private HomeWatcherReceiver homeWatcher;

    private String packageName = "";

    /**
     * Options for offer row images: cached in memory and on disk, with the j9 placeholder while
     * loading, for an empty URI and on failure. RGB_565 stores 2 bytes per pixel instead of the 4
     * used by ARGB_8888.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnFail(R.drawable.j9)
            .showImageForEmptyUri(R.drawable.j9)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.j9)
            .build();

    /**
     * Options for the app icon, which comes from a local file. The kk drawable stands in when the
     * file is missing or cannot be loaded.
     */
    private DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.kk)
                .showImageForEmptyUri(R.drawable.kk)
                .showImageOnLoading(R.drawable.kk)
                .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"UnInstallADActivity - onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ak);

        // Clearing the window background stops the system from drawing it beneath the layout.
        getWindow().setBackgroundDrawable(null);

        showDialog();
        initViews();
        // The handler is registered before the request, so it is already listening on 140000 when
        // the reply is posted.
        initHandler();
        UninstallManager.getInstance(getApplicationContext()).requestUninstallData();
    }

    private void initViews() {
        offerContainer = (LinearLayout) findViewById(R.id.i1);
        findViewById(R.id.hy).setOnClickListener(this);
        appIcon = (ImageView) findViewById(R.id.hz);
        appNameView = (TextView) findViewById(R.id.i0);
        adView = (NativeADViewForUninstall) findViewById(R.id.i2);
        adView.loadAd(18);
        adView.setADListener(this);

        // When the extra is absent, packageName becomes null, and getIconPath then returns null.
        if (getIntent() != null){
            packageName = getIntent().getStringExtra("packageName");
            LogUtils.info(TAG,"pkg = " + packageName);
        }

        UninstallManager uninstallManager = UninstallManager.getInstance(getApplicationContext());
        String iconPath = uninstallManager.getIconPath(packageName);
        // The icon is read from the PNG that UninstallManager saved for this package, wrapped as a
        // file scheme URI for the image loader.
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(iconPath), appIcon, iconOptions);

        // getAppName returns an empty string when no name was cached for the package.
        String appName = uninstallManager.getAppName(packageName);
        Context appContext = EarnCashApplication.getInstance();
        String text = appContext.getResources().getString(R.string.hi, appName);
        SpannableString ss = new SpannableString(text);
        // Finds the app name inside the formatted string so that only that span is bolded. For
        // example, a name of length 4 found at index 10 of a 20-character text bolds characters 10
        // to 13. The range check keeps the span inside the text, and plain text is used when the
        // name is not found.
        int start = text.indexOf(String.valueOf(appName));
        if(start >= 0 && start <= (text.length() - String.valueOf(appName).length())){
            ss.setSpan(new StyleSpan(Typeface.BOLD), start, start + String.valueOf(appName).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            appNameView.setText(ss);
        }else {
            appNameView.setText(text);
        }

        inflater = LayoutInflater.from(this);

        itemTopMargin = getResources().getDimensionPixelOffset(R.dimen.a2r);

        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" on a Home press, and
        // only that reason closes the screen. Other reasons are ignored.
        homeWatcher = new HomeWatcherReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                    String reason = intent.getStringExtra("reason");
                    if ("homekey".equals(reason)) {
                        // 短按Home键
                        finish();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcher, intentFilter);
    }

    /**
     * Inflates each row without a parent, so its size comes from one LayoutParams shared by all
     * rows and created on first use: full width, a2n high, with an a2r top margin.
     */
    private void addOfferItem(OfferItemInfo info){
        UnInstallOfferItem item = (UnInstallOfferItem)inflater.inflate(R.layout.ep, null);
        item.bindData(info, displayOptions);
        if(itemLayoutParams == null){
            itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.a2n));
            itemLayoutParams.topMargin = itemTopMargin;
        }
        offerContainer.addView(item, itemLayoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad, then unregisters the handler so a late reply is not delivered to this
        // destroyed screen.
        adView.destroy();

        EarnCallBackManager.getInstance().unregister(140000, handler);

        // The cached icon was only needed for this screen, so it is removed on the manager's
        // background executor.
        UninstallManager.getInstance(getApplicationContext()).deleteIconAsync(packageName);

        // The receiver is unregistered only if initViews created it.
        if(homeWatcher != null){
            unregisterReceiver(homeWatcher);
        }
    }

    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 140001:
                        hideDialog();
                        // msg.obj is the response JSONObject posted by UninstallManager.
                        // optJSONArray returns null when task_item_list is absent or not an array,
                        // and then no rows are added.
                        JSONObject dataJson = (JSONObject)msg.obj;
                        JSONArray jsonArray = dataJson.optJSONArray("task_item_list");
                        if (jsonArray != null) {
                            // The reply is capped at three rows. For example, 5 items give 3 rows
                            // and 2 items give 2.
                            int maxLen = Math.min(jsonArray.length(), 3);
                            for (int i = 0; i < maxLen; i++){
                                JSONObject json = jsonArray.optJSONObject(i);
                                OfferItemInfo offerItemInfo = new OfferItemInfo();
                                offerItemInfo.parseJson(json);
                                addOfferItem(offerItemInfo);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        EarnCallBackManager.getInstance().register(140000, handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hy:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onADLoadStart() {

    }

    @Override
    public void onADLoadFailed(String error) {

    }

    /**
     * Only a successful ad load hides the dialog here; after a failure, the dialog stays until the
     * offer reply arrives.
     */
    @Override
    public void onADLoadFinish(AdHolder adHolder) {
        hideDialog();
    }

    @Override
    public void onADClick(Ad ad) {

    }
}
