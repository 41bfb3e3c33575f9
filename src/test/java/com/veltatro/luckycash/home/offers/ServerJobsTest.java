/*
 * Exercises the app's network managers end to end: registration handing out the key, home and
 * offer-tab requests, coin awards, offer install records, ad-control updates, rewarded videos, the
 * web pages, lucky card draws and offer images. Each request's outcome is read from the message
 * code it posts and awaited by that code. Stopping the server before a request sends it down the
 * failure path. Balances are checked after each step, so the numbers in a test build on each
 * other.
 */
package com.veltatro.luckycash.home.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.OfferTab.model.OfferTabData;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.coin.ICoinConstants.AddCoinType;
import com.veltatro.luckycash.coin.data.AddOfferCoinBean;
import com.veltatro.luckycash.coin.request.CoinRewardManager;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.home.data.OfferItemInfo;
import com.veltatro.luckycash.luckycard.LuckyCardActivity;
import com.veltatro.luckycash.main.MainActivity;
import com.veltatro.luckycash.main.MainTestBase;
import com.veltatro.luckycash.referral.ReferralActivity;
import com.veltatro.luckycash.setting.data.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Registration, home data, offers, coins, ad control, rewarded videos and pages, each through the
 * app's own code against the server stand-in.
 */
public class ServerJobsTest extends ServerTestBase {

    @Test
    public void registrationPostsTheKeyToWhoeverWaited() throws Exception {
        // Asking before registration gives no key yet and leaves recorder waiting. recorder is
        // sent 150004 once registration finishes.
        assertEquals("", CryptoHelper.getInstance(app).getKey(recorder, 150004));
        AccountManager.getInstance(app).register(CryptoHelper.getInstance(app).getDeviceInfo());
        Message message = await(150004);
        assertFalse(((String) message.obj).isEmpty());
        // The key posted to the waiter is the same one getKey now returns directly.
        assertEquals(CryptoHelper.getInstance(app).getKey(), message.obj);
        assertEquals(3, AccountManager.getInstance(app).getUserInfo().getLogin_type());
    }

    @Test
    public void homeDataIsAppliedFilteredCachedAndFailsWith70002() throws Exception {
        String key = register();
        // A local balance of 99 is replaced by the 0 that comes with the home data.
        AccountManager.getInstance(app).setBalance(99, false);
        install("com.example.bubblepop");
        HomeOfferManager manager = HomeOfferManager.getInstance(app);
        manager.requestHome(key);
        await(70001);
        // The home data brings a tap interval of 3, and five offers remain after bubblepop is
        // filtered out.
        assertEquals(3, manager.getHomeData().getTapInterval());
        assertEquals(5, manager.getOfferItems().size());
        for (OfferItemInfo item : manager.getOfferItems()) {
            assertFalse(item.getAppId().equals("com.example.bubblepop"));
        }
        assertEquals(0, AccountManager.getInstance(app).getBalance());

        // Clearing the singleton forces a new manager, which must read the interval back from the
        // cache.
        ReflectionHelpers.setStaticField(HomeOfferManager.class, "instance", null);
        assertEquals(3, HomeOfferManager.getInstance(app).getHomeData().getTapInterval());

        // With the server stopped, the same request posts 70002 instead of 70001.
        server.stop();
        HomeOfferManager.getInstance(app).requestHome(key);
        await(70002);
    }

    @Test
    public void afterOnlyAFailedHomeRequestOffersCountAsAvailableAndTheCountIsZero() throws Exception {
        server.stop();
        HomeOfferManager manager = HomeOfferManager.getInstance(app);
        manager.requestHome("key");
        await(70002);
        // Only a failed request has run, so no offer list exists. allOffersAvailable still answers
        // true while the count is 0.
        assertTrue(manager.allOffersAvailable());
        assertEquals(0, manager.getOfferCount());
    }

    @Test
    public void offerTabPagesEndWithMinusOneAndFailWith150002() throws Exception {
        String key = register();
        install("com.example.tilematch");
        HomeOfferManager manager = HomeOfferManager.getInstance(app);
        manager.requestOfferTab(key, 1);
        // Page 1 names 2 as the next page and splits its offers into 2 recommended, 3 installed
        // and 3 not installed.
        OfferTabData first = (OfferTabData) await(150001).obj;
        assertEquals(2, first.getNextPage());
        assertEquals(2, first.getRecommendedOffers().size());
        assertEquals(3, first.getInstalledOffers().size());
        assertEquals(3, first.getNotInstalledOffers().size());

        manager.requestOfferTab(key, 2);
        // The last page posts its own code, 150003, and reports -1 as the next page.
        OfferTabData last = (OfferTabData) await(150003).obj;
        assertEquals(-1, last.getNextPage());
        assertEquals(3, last.getNotInstalledOffers().size());

        server.stop();
        manager.requestOfferTab(key, 1);
        await(150002);
    }

    @Test
    public void coinsAreAddedOnceAndEachFailureSendsItsCode() throws Exception {
        String key = register();
        CoinRewardManager coins = CoinRewardManager.getInstance(app);
        AccountManager account = AccountManager.getInstance(app);

        // A tap reward posts 90005 before 90001. The 90001 bean carries the coin type and the 10
        // coins added.
        coins.addAdCoin(app, key, AddCoinType.TAB_ADD_COIN);
        await(90005);
        AddOfferCoinBean bean = (AddOfferCoinBean) await(90001).obj;
        assertEquals(AddCoinType.TAB_ADD_COIN, bean.getType());
        assertEquals(10, bean.getCoin());
        assertEquals(10, account.getBalance());

        // Offer m1 pays 60 the first time and 0 on repeat, so the balance becomes 10 + 60 = 70.
        coins.installAppCoin("m1", false);
        assertEquals(60, ((AddOfferCoinBean) await(90003).obj).getCoin());
        coins.installAppCoin("m1", false);
        assertEquals(0, ((AddOfferCoinBean) await(90003).obj).getCoin());
        assertEquals(70, account.getBalance());

        // A card draw posts 90008 with the coins in arg1 and the prize type in arg2. Here 5 coins
        // of type 0 raise the total to 75.
        coins.addLuckyCardCoin(key);
        Message card = await(90008);
        assertEquals(5, card.arg1);
        assertEquals(0, card.arg2);
        assertEquals(75, account.getTotalBalance());

        // Each failing call posts its own code: 90002 for the tap coin, 90004 for the install and
        // 90009 for the card. The balance stays at 75.
        coins.addAdCoin(app, "not the key", AddCoinType.TAB_ADD_COIN);
        await(90002);
        coins.installAppCoin("no such offer", false);
        await(90004);
        coins.addLuckyCardCoin("not the key");
        await(90009);
        assertEquals(75, account.getBalance());
    }

    @Test
    public void offerInstallIsRewardedOnceWithinItsRecord() throws Exception {
        register();
        HomeOfferManager manager = HomeOfferManager.getInstance(app);
        // Recording farmtown with offer m2 lets its first activation pay 80. A second activation,
        // or one for a package never recorded, returns false.
        manager.recordOffer("com.example.farmtown", "m2", false);
        assertTrue(manager.activateOffer("com.example.farmtown"));
        assertEquals(80, ((AddOfferCoinBean) await(90003).obj).getCoin());
        assertFalse(manager.activateOffer("com.example.farmtown"));
        assertFalse(manager.activateOffer("com.example.unknown"));

        // Records are slash-separated: package, offer key, time in millis and a last field. Here
        // the time is 46 minutes back, so this record must not pay and the balance stays at 80.
        long old = System.currentTimeMillis() - 46 * 60 * 1000;
        manager.recordOffer("com.example.notepad", "m3", false);
        new OfferCache(app).saveOfferRecords("[\"com.example.notepad/m3/" + old + "/0\"]");
        // A fresh manager loads the overwritten record from the cache in place of the one just
        // recorded.
        ReflectionHelpers.setStaticField(HomeOfferManager.class, "instance", null);
        assertFalse(HomeOfferManager.getInstance(app).activateOffer("com.example.notepad"));
        assertEquals(80, AccountManager.getInstance(app).getBalance());
    }

    @Test
    public void aHigherAdControlVersionAppliesPlacementsAndAbRules() throws Exception {
        String key = register();
        // No placement 14 exists before any home data arrives.
        assertNull(ADController.getInstance(app).getAdConfig().getPlacement(14));
        HomeOfferManager.getInstance(app).requestHome(key);
        await(70001);
        // The ad-control update is applied asynchronously, hence the wait for version 116. It adds
        // placement 14 and stores AB rules containing function 2.
        waitFor(() -> AppSettings.getInstance(app).getAdControlVersion() == 116);
        assertNotNull(ADController.getInstance(app).getAdConfig().getPlacement(14));
        assertTrue(AppSettings.getInstance(app).getAbControlJson().contains("\"function\":2"));
    }

    @Test
    public void eachRewardedVideoGrantsItsNetworksCoinType() throws Exception {
        register();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardedAdManager videos = RewardedAdManager.getInstance(activity);
        // Before start, a show call only toasts and grants nothing.
        videos.showAppnextVideo();
        assertEquals(app.getString(R.string.eg), ShadowToast.getTextOfLatestToast());

        videos.start(activity);
        // After start, each video posts 90001 with its own coin type. The four rewards, 30, 40, 25
        // and 35, add up to 130.
        videos.showSupersonicVideo();
        assertEquals(AddCoinType.SUPERSONIC_AD_ADD_COIN, ((AddOfferCoinBean) await(90001).obj).getType());
        videos.showAdColonyVideo();
        assertEquals(AddCoinType.ADCOLONY_ADD_COIN, ((AddOfferCoinBean) await(90001).obj).getType());
        videos.showAppnextVideo();
        assertEquals(AddCoinType.APKNEXT_ADD_COIN, ((AddOfferCoinBean) await(90001).obj).getType());
        videos.showVungleVideo();
        assertEquals(AddCoinType.VUNGLE_AD_ADD_COIN, ((AddOfferCoinBean) await(90001).obj).getType());
        assertEquals(30 + 40 + 25 + 35, AccountManager.getInstance(app).getBalance());
        videos.release(activity);
    }

    private Intent launcher(int tab) {
        // Launcher intent that opens the given main tab through the main_current_tab extra.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("main_current_tab", tab);
    }

    /** Status and text of the daily-task tab's page and the invite page, as loaded before a resume runs their scripts. */
    private String[] pages() throws Exception {
        // Both activities stop short of onResume. Idling then lets their web views receive the
        // URLs they load.
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher(2)).create().start().postCreate(null).visible().get();
        Activity referral = Robolectric.buildActivity(ReferralActivity.class).create().start().postCreate(null).visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The task tab's web view is the first child under R.id.o3, and the invite page's is two
        // levels down under R.id.hk.
        View[] pages = {((ViewGroup) main.findViewById(R.id.o3)).getChildAt(0),
                ((ViewGroup) ((ViewGroup) referral.findViewById(R.id.hk)).getChildAt(0)).getChildAt(0)};
        String[] read = new String[2];
        for (int i = 0; i < 2; i++) {
            // Fetches each last-loaded URL directly. A non-200 status reads the error stream
            // instead. The \A delimiter takes the whole body as one token, which is prefixed with
            // the status code.
            HttpURLConnection page = (HttpURLConnection) new URL(shadowOf((WebView) pages[i]).getLastLoadedUrl()).openConnection();
            int status = page.getResponseCode();
            read[i] = status + new Scanner(status == 200 ? page.getInputStream() : page.getErrorStream()).useDelimiter("\\A").next();
        }
        return read;
    }

    @Test
    public void twoDevicesEachSeeTheirOwnInviteCodeAndDailyCounts() throws Exception {
        String[] unknown = pages(); // the app start's registration never reached this server
        register();
        CoinRewardManager.getInstance(app).installAppCoin("m1", false);
        await(90003);
        String[] first = pages();
        for (String device : new String[]{"encrypt", "crypto"}) { // a second device: its own uuid and key
            app.getSharedPreferences(device, 0).edit().clear().commit();
        }
        // After both preference files are cleared, this registration gets a new invite code and no
        // installed offers.
        register();
        String[] second = pages();
        // Before any registration reached the server, the task page answers 404 and the invite
        // page names an unknown user. The first device then shows its one install and INV1.
        assertTrue(unknown[0].startsWith("404") && unknown[1].contains("Unknown user."));
        assertTrue(first[0].startsWith("200") && first[0].contains("Offers installed: 1") && first[1].contains("INV1"));
        assertTrue(second[0].contains("Offers installed: 0") && second[1].contains("INV2"));
    }

    @Test
    public void threeDrawsShowTheThreePrizeTypesAndTheInstallRewardItsAd() throws Exception {
        register();
        // Draws 1 to 3 give, in order, 5 coins, 10 coins and an install offer worth 20, each with
        // its own background color. The first two prizes are read from one text view and the
        // install prize from another.
        int[] colors = {R.color.dn, R.color.hi, R.color.dj};
        String[] prizes = {"5", "10", "Install it to earn 20 coins"};
        LuckyCardActivity card = null;
        for (int i = 0; i < 3; i++) {
            // Each draw is a new activity. card keeps the last one, the install draw, for the ad
            // checks after the loop.
            LuckyCardActivity drawn = card = Robolectric.buildActivity(LuckyCardActivity.class).setup().get();
            drawn.findViewById(R.id.lucky_card_back).performClick();
            waitFor(() -> drawn.findViewById(R.id.lucky_card_prize).getVisibility() == View.VISIBLE);
            assertEquals(app.getColor(colors[i]), ((ColorDrawable) drawn.findViewById(R.id.ty).getBackground()).getColor());
            assertEquals(prizes[i], ((TextView) drawn.findViewById(i < 2 ? R.id.u4 : R.id.tx)).getText().toString());
        }
        assertEquals(View.VISIBLE, card.findViewById(R.id.u1).getVisibility());
        TextView ad = card.findViewById(R.id.tv).findViewById(R.id.ad_title);
        waitFor(() -> "Ad 1 of YOUR_PINGSTART_SLOT_ID_4".equals(ad.getText().toString()));
    }

    @Test
    public void offersShowTheirIconsAndBannerRowAndHomeItsHeaderPage() throws Exception {
        register();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher(1)).setup().get();
        WebView header = main.findViewById(R.id.pv);
        waitFor(() -> header.getVisibility() == View.VISIBLE);
        // The header html is filled per user, here INV1 with 0 coins earned.
        assertEquals("<p>INV1: 0 coins earned</p>", shadowOf(header).getLastLoadDataWithBaseURL().data);
        RecyclerView list = main.findViewById(R.id.l);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        // Row 1 is the banner row and row 2 a plain offer row. bind builds each holder so their
        // views can be read.
        View banner = MainTestBase.bind(list, 1), plain = MainTestBase.bind(list, 2);
        assertEquals("Balance: 0 coins", ((TextView) banner.findViewById(R.id.qp)).getText().toString());
        for (ImageView image : new ImageView[]{banner.findViewById(R.id.wz), banner.findViewById(R.id.qn), plain.findViewById(R.id.qn)}) {
            // An image counts as loaded once its drawable is a BitmapDrawable, so the two
            // banner-row images and the plain row's image are all awaited.
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        }
    }
}
