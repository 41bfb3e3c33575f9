/*
 * Runs ad flows end to end under Robolectric: a native ad loaded into its offer view, the
 * per-placement cache filled by loadPlacement, placements refused by the parsed config, and
 * interstitial and banner loads made through a loader directly. Loads finish by posting to the
 * main looper, so every test runs idle() before it checks what its listeners captured. Each test
 * starts from a fresh ADController singleton, because setUp resets it.
 */
package com.veltatro.luckycash.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.Singletons;
import com.veltatro.luckycash.ad.loader.AdLoader;
import com.veltatro.luckycash.ad.loader.PingStartLoader;
import com.veltatro.luckycash.ad.placement.AdCache;
import com.veltatro.luckycash.ad.placement.AdHolder;
import com.veltatro.luckycash.ad.placement.AdRulesTest;
import com.veltatro.luckycash.ad.placement.AdSlot;
import com.veltatro.luckycash.ad.view.NativeADViewForOffer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private Context context;

    /**
     * Records ADController.ADListener callbacks for later asserts: it counts starts and clicks,
     * and keeps the last failure message and the last loaded holder.
     */
    static class Recorder implements ADController.ADListener {
        int starts, clicks;
        String failed;
        AdHolder loaded;

        public void onADLoadStart() {
            starts++;
        }

        public void onADLoadFailed(String msg) {
            failed = msg;
        }

        public void onADLoadFinish(AdHolder adHolder) {
            loaded = adHolder;
        }

        public void onADClick(Ad ad) {
            clicks++;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Drops the ADController singleton so that listeners, caches and config left by an earlier
        // test cannot leak into this one.
        Singletons.reset(ADController.class);
    }

    /**
     * Runs every message queued on the main looper, which is where load results are delivered;
     * without it the recorders would still be empty when the asserts run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(NativeADViewForOffer view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void nativeAdShowsInItsViewAndReachesThePlacementsListeners() {
        Recorder viewListener = new Recorder(), added = new Recorder();
        // Registers a controller-level listener for placement 18 before the view loads, to show
        // that a load started from the view also reaches listeners added on the controller.
        ADController.getInstance(context).addListener(18, added);
        NativeADViewForOffer view = (NativeADViewForOffer) LayoutInflater.from(context).inflate(R.layout.am, null);
        view.setADListener(viewListener);
        view.loadAd(18);
        idle();

        AdHolder ad = viewListener.loaded;
        // Both listeners receive the very same holder instance.
        assertSame(ad, added.loaded);
        assertEquals(1, viewListener.starts);
        // The id begins with the slot id string for placement 18, so the ad came from that
        // placement's unit.
        assertTrue(ad.adId.startsWith("YOUR_PINGSTART_SLOT_ID_18"));
        assertEquals(ad.adTitle, text(view, R.id.ad_title));
        // The body view shows the value of the ad model's h(), not a field of the holder.
        assertEquals(ad.pingstartAdModel.h(), text(view, R.id.ad_body));
        assertEquals(ad.callToAction, text(view, R.id.ad_call_to_action));
        assertTrue(!ad.adTitle.isEmpty() && !ad.callToAction.isEmpty());

        // One click on the view is reported exactly once to each of the two listeners.
        view.performClick();
        assertEquals(1, viewListener.clicks);
        assertEquals(1, added.clicks);
    }

    @Test
    public void prestrainFillsTheCacheWhichHandsOutTheHeadSkipsExpiredAndRefills() throws Exception {
        ADController controller = ADController.getInstance(context);
        // After the looper runs, the cache for placement 0 holds the two requested ads.
        assertTrue(controller.loadPlacement(0, 2));
        idle();
        AdCache cache = controller.getCachedAds().get(0);
        // purgeExpired returns the count left after stale ads are dropped, here the two just
        // loaded.
        assertEquals(2, cache.purgeExpired());
        // 41 minutes is past the 40-minute lifetime that AdRulesTest gives type 3, so expired is
        // stale on arrival and fresh is not.
        AdHolder expired = AdRulesTest.aged(3, 41 * 60 * 1000L), fresh = AdRulesTest.aged(3, 0);
        cache.addAd(expired);
        cache.addAd(fresh);

        // The two loaded ads sit ahead of the two added ones, so the first two takes return them.
        for (int i = 0; i < 2; i++) {
            AdHolder prestrained = cache.takeNext(true);
            assertEquals(3, prestrained.adType);
            assertNotNull(prestrained.pingstartNativeAds);
        }
        // expired is dropped; taking it left one and then none, so two refills of one ad each
        assertSame(fresh, cache.takeNext(true));
        // The refills that takeNext(true) asks for complete only when the looper runs.
        idle();
        assertEquals(2, cache.purgeExpired());
    }

    @Test
    public void refusedPlacementAndEmptyUnitIdFailWithoutAnAd() throws Exception {
        ADController controller = ADController.getInstance(context);
        // Placement 18 is switched off; placement 3 has an empty unit id
        // (getPingstartPlacementId(3) is "" in AdRulesTest).
        controller.getAdConfig().parseConfig(new JSONArray("[{\"params\":[{\"placement_id\":18,\"switch\":false}]}]"));
        Recorder refused = new Recorder(), noUnit = new Recorder();
        controller.loadNativeAd(refused, 18);
        controller.loadNativeAd(noUnit, 3);
        idle();
        assertNotNull(refused.failed);
        // A refused placement fails before onADLoadStart is ever called.
        assertEquals(0, refused.starts);
        assertNotNull(noUnit.failed);
        assertNull(refused.loaded);
        assertNull(noUnit.loaded);
    }

    @Test
    public void interstitialAndBannerLoadsReachTheLoaderListener() {
        final List<AdHolder> loaded = new ArrayList<AdHolder>();
        final int[] clickedType = {0};
        // Built directly on a slot without going through ADController, so only the listener below
        // sees the results.
        PingStartLoader loader = new PingStartLoader(context, new AdSlot(5, "unit-5"));
        loader.setAdListener(new AdLoader.AdListener() {
            public void onAdLoaded(AdHolder adHolder) {
                loaded.add(adHolder);
            }

            public void onAdClicked(Ad ad, int adType) {
                clickedType[0] = adType;
            }

            public void onAdLoadFailed() {
                // Both loads are expected to succeed, so any failure callback fails the test at
                // once.
                fail();
            }
        });
        loader.loadInterstitialAd();
        loader.loadBannerAd();
        idle();

        // Results arrive in call order: the interstitial first, then the banner.
        AdHolder interstitial = loaded.get(0), banner = loaded.get(1);
        assertEquals(3, interstitial.adType);
        assertNotNull(interstitial.pingstartInterstitial);
        // Each holder carries only the object for its own format.
        assertNull(interstitial.pingstartBanner);
        assertEquals(3, banner.adType);
        // A click on the banner view reports the holder's type 3 through onAdClicked.
        banner.pingstartBanner.performClick();
        assertEquals(3, clickedType[0]);
    }
}
