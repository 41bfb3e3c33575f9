/*
 * Drives the home tab's tap control, the lucky card screen and the home header through a started
 * app, checking the timing, message codes, balances and visibility they produce. Each test
 * registers, acts through clicks or posted messages, and then waits or idles the main looper so
 * the asynchronous results land before the asserts read them.
 */
package com.veltatro.luckycash.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.base.net.NetworkHelper;
import com.veltatro.luckycash.coin.AddCoinDialog;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.home.view.OfferHeaderView;
import com.veltatro.luckycash.home.view.TapAddView;
import com.veltatro.luckycash.luckycard.LuckyCardActivity;
import com.veltatro.luckycash.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** The rules the home jobs rest on: the tap interval and switch, the lucky card's prize types, the header's switches. */
public class HomeRulesTest extends HomeTestBase {

    @Test
    public void tapWaitsItsIntervalRetriesAfterAFailureAndFollowsTheSwitch() throws Exception {
        register();
        TapAddView tap = launch(null).findViewById(R.id.pu);
        List<Integer> coinMessages = new ArrayList<>();
        // Listens on channel 90000 and records each coin message's what code in arrival order. The
        // handler runs on the main looper, so the list fills only while that looper is idled or
        // waited on.
        EarnCallBackManager.getInstance().register(90000, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                coinMessages.add(msg.what);
            }
        });
        tap.performClick();
        // The first tap must open the coin dialog. Dismissing it uncovers the tap control's
        // countdown text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddCoinDialog);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second into a three-minute wait the text reads 2:59, so only its prefix is checked.
        assertTrue(tap.getText().toString().startsWith("Next tap in 2:5"));
        tap.performClick(); // too early: asks nothing
        // Idling 180 seconds runs out the whole interval. The list then holds only 90005 and 90001
        // from the first tap, which shows the early tap sent nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertEquals("[90005, 90001]", coinMessages.toString());
        assertEquals("Tap to earn coins", tap.getText().toString());

        // A server started and then stopped at once leaves a port nothing answers on, so the next
        // tap's request fails and posts 90002.
        ApiServer gone = new ApiServer(0);
        gone.stop();
        NetworkHelper.getInstance().setServerUrl("http://localhost:" + gone.getPort() + "/");
        tap.performClick();
        waitFor(() -> coinMessages.contains(90002));
        // Once the app points back at the live server, the tap right after the failure is
        // accepted. The balance reaches 20: 10 from the first tap plus 10 from this one.
        NetworkHelper.getInstance().setServerUrl("http://localhost:" + server.getPort() + "/");
        tap.performClick();
        waitFor(() -> AccountManager.getInstance(app).getBalance() == 20);

        // A cached config with the tap switch off, reloaded and followed by a refresh, must hide
        // the control entirely.
        HomeOfferManager.getInstance(app).cacheHomeData("{\"tap_add_enabled\":false}");
        HomeOfferManager.getInstance(app).loadCachedHomeData();
        tap.refresh();
        assertEquals(View.GONE, tap.getVisibility());
    }

    @Test
    public void cardShowsInstallRewardsWithTheAdIgnoresOtherDrawsAndStopsOnRelease() throws Exception {
        register();
        View card = Robolectric.buildActivity(LuckyCardActivity.class).setup().get().getWindow().getDecorView();
        EarnCallBackManager.getInstance().sendMessage(90000, Message.obtain(null, 90008, 20, 1)); // not this card's
        shadowOf(Looper.getMainLooper()).idle();
        // The draw is clicked only after the stray message above. The next message carries 50
        // coins and type 2, which this card shows as an install prize with an ad.
        card.findViewById(R.id.lucky_card_back).performClick();
        EarnCallBackManager.getInstance().sendMessage(90000, Message.obtain(null, 90008, 50, 2));
        View ad = card.findViewById(R.id.tv);
        waitFor(() -> text(ad, R.id.ad_title).length() > 0);
        assertEquals("Ad 1 of YOUR_PINGSTART_SLOT_ID_4", text(ad, R.id.ad_title));
        assertEquals("Install it to earn 50 coins", text(card, R.id.tx));
        waitFor(() -> AccountManager.getInstance(app).getBalance() == 5); // the server's prize came too late
        assertEquals(View.GONE, card.findViewById(R.id.u2).getVisibility());

        // A second card is drawn and then torn down at once. The balance still rises from 5 to 15,
        // but the prize view stays invisible because the release stopped the reveal.
        ActivityController<LuckyCardActivity> closed = Robolectric.buildActivity(LuckyCardActivity.class).setup();
        closed.get().findViewById(R.id.lucky_card_back).performClick();
        closed.pause().stop().destroy();
        waitFor(() -> AccountManager.getInstance(app).getBalance() == 15);
        assertEquals(View.INVISIBLE, closed.get().findViewById(R.id.lucky_card_prize).getVisibility());
    }

    @Test
    public void homeWaitsForTheKeyAndTheHeaderHidesWhatTheConfigSwitchesOff() throws Exception {
        // The activity is built before registration, so the home text can fill only after the key
        // arrives.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        register();
        View home = activity.getWindow().getDecorView();
        waitFor(() -> text(home, R.id.ps).length() > 0);

        // Only the daily coin and the header html are set. Of the seven views checked in order,
        // just the last one is visible, as the expected "------+" shows.
        TaskConfig config = new TaskConfig();
        config.parseJson(new JSONObject().put("daily_task_coin", 5).put("header_html", "<p>News</p>"));
        ((OfferHeaderView) activity.findViewById(R.id.home_header)).setData(config);
        assertEquals("Daily tasks: earn 5 coins today", text(home, R.id.ps));
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.pu, R.id.pt, R.id.px, R.id.pw, R.id.q1, R.id.pp, R.id.pv}) {
            shown.append(home.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-");
        }
        assertEquals("------+", shown.toString());
    }
}
