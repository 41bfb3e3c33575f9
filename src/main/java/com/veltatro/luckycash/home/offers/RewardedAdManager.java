/*
 * Drives rewarded video ads from four SDKs, AdColony, Supersonic, Appnext and Vungle, and grants
 * coins when one of them reports a finished view. The singleton keeps the application context;
 * start(activity) registers this object as the listener with each SDK and keeps the activity. Each
 * of the four reward callbacks passes that activity and the CryptoHelper key to
 * CoinRewardManager.addAdCoin, and skips the reward when the key is empty. Each show method plays
 * only when its SDK says an ad is ready and shows a toast otherwise. The static onResume and
 * onPause forward the activity lifecycle, and release undoes start's registrations and drops the
 * activity.
 */
package com.veltatro.luckycash.home.offers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.core.callbacks.OnVideoEnded;
import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.net.ApiConfig;
import com.veltatro.luckycash.coin.ICoinConstants.AddCoinType;
import com.veltatro.luckycash.coin.request.CoinRewardManager;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.utils.ActivityLauncher;
import com.veltatro.luckycash.utils.DeviceInfoUtils;
import com.veltatro.luckycash.utils.LogUtils;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.e;
import com.jirbo.adcolony.f;
import com.jirbo.adcolony.j;
import com.jirbo.adcolony.k;
import com.supersonic.mediationsdk.c.n;
import com.supersonic.mediationsdk.c.q;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * One object is the callback for every SDK, so all of them share the same reward path and the same
 * activity field.
 */
public class RewardedAdManager implements OnVideoEnded , e, f, j , n, EventListener {

    private static volatile RewardedAdManager instance;
    private RewardedVideo rewardedVideo;
    private final String tag = RewardedAdManager.class.getSimpleName();
    private Context context;
    /** The activity that started the SDKs, until release; a reward's extra dialog shows in it. */
    private Activity activity;


    /**
     * Calling start again re-runs every init with the new activity and replaces the stored one.
     */
    public void start(Activity activity) {
        this.activity = activity;
        //AdColony
        initAdColony(activity);

        //Supersonic
        initSupersonic(activity);

        //Appnext
        initAppnextVideo();

        //Vungle
        initVungle(activity);

    }

    private void initAppnextVideo() {
        // Built with the application context, not the activity, and loaded right away so that
        // showAppnextVideo can later find it loaded.
        rewardedVideo = new RewardedVideo(context,
                "YOUR_APPNEXT_PLACEMENT_ID");

        rewardedVideo.setOrientation("landscape");

        rewardedVideo.loadAd();
        rewardedVideo.setOnVideoEndedCallback(this);
    }

    private void initAdColony(Activity activity) {
        String deviceAbi = DeviceInfoUtils.getCpuAbi();
        // AdColony is configured and given listeners only when the CPU ABI contains "arm" in any
        // case; on other ABIs it is left alone.
        if (deviceAbi != null && deviceAbi.toLowerCase().contains("arm")) {

            AdColony.a((j)this);
            AdColony.a((e)this);
            // For example, version name "1.0" gives the string "version:1.0, store:Google".
            AdColony.configure(activity, "version:"+ActivityLauncher.getVersionName(activity, activity.getPackageName())+", store:Google"
                    , "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        }
    }

    private void initSupersonic(Activity activity) {
        q.a().a(this);
        String userId = ApiConfig.getUserId();
        // Falls back to the device id when ApiConfig has no user id.
        if (TextUtils.isEmpty(userId)) {
            userId = DeviceInfoUtils.getDeviceId(context);
        }
        q.a().initRewardedVideo(activity
                , "YOUR_SUPERSONIC_APP_KEY", userId);
    }

    private void initVungle(Activity activity) {
        VunglePub.getInstance().init(activity, "YOUR_VUNGLE_APP_ID");
        VunglePub.getInstance().addEventListeners(this);
    }


    /**
     * Only the application context is kept; the activity arrives later through start.
     */
    private RewardedAdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context passed on the first call is the one kept, as in HomeOfferManager.
     */
    public static RewardedAdManager getInstance(Context context) {
        RewardedAdManager localInstance = instance;
        if (localInstance == null) {
            synchronized (RewardedAdManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new RewardedAdManager(context);
                }
            }
        }
        return localInstance;
    }

    //Supersonic IronSource
    @Override
    public void v_() {
        LogUtils.info("VideoAd", "Supersonic onRewardedVideoInitSuccess ");
    }

    @Override
    public void a_(SupersonicError error) {
        LogUtils.info("VideoAd", "Supersonic onRewardedVideoInitFail "+ error.getErrorMessage());
        if (error.getErrorCode() == 510) {
        }

    }

    @Override
    public void b_(SupersonicError error) {
        LogUtils.info("VideoAd", "Supersonic onRewardedVideoShowFail "+ error.getErrorMessage());
        // A failure to show ends in the same unavailable toast as a show request with no ad ready.
        showUnavailableToast();
    }

    @Override
    public void w_() {
        LogUtils.info("VideoAd", "Supersonic onRewardedVideoAdOpened ");
    }

    @Override
    public void x_() {
        LogUtils.info("VideoAd", "Supersonic onRewardedVideoAdClosed ");
    }

    @Override
    public void a(boolean b) {
        LogUtils.info("VideoAd", "Supersonic onVideoAvailabilityChanged "+b);
    }

    @Override
    public void a(Placement placement) {
        LogUtils.info("VideoAd", "Supersonic onRewardedVideoAdRewarded "+placement);

        // The key is fetched again on each reward; an empty key skips the coins with no message to
        // the user.
        String key = CryptoHelper.getInstance(EarnCashApplication.getAppContext()).getKey();
        if (!TextUtils.isEmpty(key))
            CoinRewardManager.getInstance(EarnCashApplication.getAppContext()).addAdCoin(activity, key, AddCoinType.SUPERSONIC_AD_ADD_COIN);
    }

    //ApkNext Appnext
    @Override
    @Deprecated
    public void onVideoView(boolean isCompleted, int percentage, int seconds) {
    }

    @Override
    public void videoEnded() {
        LogUtils.info(tag, "ApkNext videoEnded ");
        // Same reward path as the Supersonic callback, with type APKNEXT_ADD_COIN.
        String key = CryptoHelper.getInstance(EarnCashApplication.getAppContext()).getKey();
        if (!TextUtils.isEmpty(key))
            CoinRewardManager.getInstance(EarnCashApplication.getAppContext()).addAdCoin(activity, key, AddCoinType.APKNEXT_ADD_COIN);

    }

    //Vungle
    @Override
    public void onAdStart() {

    }

    @Override
    public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
        // Either flag is enough. For example, a skipped view whose call to action was clicked
        // still earns coins.
        if (wasSuccessfulView || wasCallToActionClicked) {
            String key = CryptoHelper.getInstance(EarnCashApplication.getAppContext()).getKey();
            if (!TextUtils.isEmpty(key))
                CoinRewardManager.getInstance(EarnCashApplication.getAppContext()).addAdCoin(activity, key, AddCoinType.VUNGLE_AD_ADD_COIN);

        }
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
    }

    /**
     * Vungle reports a missing ad here, so the user gets the same toast.
     */
    @Override
    public void onAdUnavailable(String reason) {
        showUnavailableToast();

    }

    /**
     * Plays only when Supersonic says a video is ready, using the placement name
     * "DefaultRewardedVideo".
     */
    public void showSupersonicVideo() {
        if (q.a().isRewardedVideoAvailable()) {
            q.a().showRewardedVideo("DefaultRewardedVideo");
        } else {
            showUnavailableToast();
        }
    }

    //AdColony
    public void showAdColonyVideo() {
        String zoneId = "YOUR_ADCOLONY_ZONE_ID";
        // Only the status "active" plays the ad; this object is set as its listener, so the result
        // comes back to a(AdColonyAd).
        if (AdColony.statusForZone(zoneId).equals("active")) {
            new AdColonyV4VCAd().withListener(this).show();
            LogUtils.info("VideoAd", "AdColony active ");
        } else {
            showUnavailableToast();
        }
    }

    public void showAppnextVideo() {

        // Shows the toast rather than playing when release has cleared rewardedVideo or the ad
        // has not finished loading.
        if (rewardedVideo != null && rewardedVideo.isAdLoaded()) {
            rewardedVideo.showAd();
        } else {
            showUnavailableToast();
        }
    }

    public void showVungleVideo() {
        if (VunglePub.getInstance().isAdPlayable()) {
            VunglePub.getInstance().playAd();
        } else {
            showUnavailableToast();
        }
    }

    /**
     * Uses the application context, so the toast still works after release has cleared the
     * activity.
     */
    private void showUnavailableToast() {
        Toast.makeText(context, R.string.eg, Toast.LENGTH_SHORT).show();

    }

    /**
     * Lifecycle forwarding for the SDKs. Each onResume is expected to be paired with onPause
     * from the same activity.
     */
    public static void onResume(Activity activity) {
        //AdColony
        AdColony.resume(activity);

        // ironsource
        q.a().onResume(activity);

        //vungle
        VunglePub.getInstance().onResume();

    }

    /**
     * Mirrors onResume for the same three SDKs; Appnext gets no lifecycle calls here.
     */
    public static void onPause(Activity activity) {
        //AdColony
        AdColony.pause();
        //ironsource
        q.a().onPause(activity);

        //vungle

        VunglePub.getInstance().onPause();
    }

    /**
     * Removes the listeners start registered and destroys the Appnext video. After this,
     * showAppnextVideo only shows the toast until start runs again.
     */
    public void release(Activity activity) {
        //AdColony
        AdColony.b((e)this);
        AdColony.b((j)this);

        //ironsource
        q.a().d();
        q.a().release(activity);

        //vungle
        VunglePub.getInstance().removeEventListeners(this);

        if (rewardedVideo != null) {
            // The callback is cleared before destroy, and the field is nulled so that the null
            // check in showAppnextVideo catches it.
            rewardedVideo.setOnVideoEndedCallback(null);
            rewardedVideo.destroy();
            rewardedVideo = null;
        }
        this.activity = null;

    }


    @Override
    public void a(boolean b, String s) {
    }

    @Override
    public void a(AdColonyAd adColonyAd) {
        // Only a shown ad earns coins; the other states are just logged, and each is checked on
        // its own.
        if (adColonyAd.shown()) {

            LogUtils.info("VideoAd", "AdColony shown ");
            String key = CryptoHelper.getInstance(EarnCashApplication.getAppContext()).getKey();
            if (!TextUtils.isEmpty(key))
                CoinRewardManager.getInstance(EarnCashApplication.getAppContext()).addAdCoin(activity, key, AddCoinType.ADCOLONY_ADD_COIN);
        }

        if (adColonyAd.notShown()) {
            LogUtils.info("VideoAd", "AdColony notShown ");

        }
        if (adColonyAd.canceled()) {
            LogUtils.info("VideoAd", "AdColony canceled ");

        }
        if (adColonyAd.noFill()) {
            LogUtils.info("VideoAd", "AdColony noFill ");
        }
        if (adColonyAd.skipped()) {
            LogUtils.info("VideoAd", "AdColony skipped ");

        }

    }

    @Override
    public void b(AdColonyAd adColonyAd) {

    }

    @Override
    public void a(k reward) {
        if (reward.a()) {
        }
    }

}
