/*
 * Exercises MainActivity's home tab with its banners and four video entries, the lucky card screen
 * and the add-coin dialog, using the register, launch, waitFor, text, bubbles and assertStarted
 * helpers from HomeTestBase. Coin payouts are observed by registering a main-looper Handler with
 * EarnCallBackManager and collecting type:coin strings, so the tests compare sets of payouts
 * rather than balances; only the lucky card test reads AccountManager's balance. Results land
 * asynchronously, so the tests poll conditions with waitFor instead of asserting right after a
 * click.
 */
package com.veltatro.luckycash.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.account.strategy.LoginActivity;
import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.base.net.NetworkHelper;
import com.veltatro.luckycash.coin.AddCoinDialog;
import com.veltatro.luckycash.coin.data.AddOfferCoinBean;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.luckycard.LuckyCardActivity;
import com.veltatro.luckycash.main.MainActivity;
import com.veltatro.luckycash.mora.MoraActivity;
import com.veltatro.luckycash.navigation.WebPageActivity;
import com.veltatro.luckycash.rate.RateGuideActivity;
import com.veltatro.luckycash.referral.ReferralActivity;
import com.veltatro.luckycash.utils.DeviceInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Scanner;

import apiserver.ApiServer;

/**
 * The home tab, its videos, the lucky card and the add-coin dialog, each through the app's own code
 * against the server stand-in.
 */
public class HomeJobsTest extends HomeTestBase {

    /** The coins paid from now on, as type:coin; the video stand-ins also pay listeners earlier tests left. */
    private static Set<String> recordEarned() {
        // The handler is registered under key 90000 and keeps only messages whose what is 90001,
        // whose obj is an AddOfferCoinBean. The set fills on the main looper, so callers wait on
        // it.
        Set<String> earned = new HashSet<>();
        EarnCallBackManager.getInstance().register(90000, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 90001) {
                    // An entry such as "7:25" is the bean's type, a colon, then its coin.
                    earned.add(((AddOfferCoinBean) msg.obj).getType() + ":" + ((AddOfferCoinBean) msg.obj).getCoin());
                }
            }
        });
        return earned;
    }

    @Test
    public void homeTabShowsTheHomeDataAndTheExtraPicksTheOffersTab() throws Exception {
        register();
        View home = launch(null).getWindow().getDecorView();
        TabLayout tabs = home.findViewById(R.id.main_tabs);
        // Four tabs, with Home selected when launch is given no tab.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        assertEquals("Daily tasks: earn 130 coins today", text(home, R.id.ps));
        assertEquals("Invite a friend: 100 coins", text(home, R.id.q1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.pp).getVisibility());
        // The three newbie-privilege views are joined with spaces to read as one phrase.
        assertEquals("Newbie privilege 7 days left 150%", text(home, R.id.qx) + " " + text(home, R.id.qy) + " " + text(home, R.id.qw));
        // Each banner's background becomes a two-frame AnimationDrawable once loaded, and it is
        // already running when checked.
        for (int id : new int[]{R.id.pq, R.id.px, R.id.pw}) {
            View banner = home.findViewById(id);
            waitFor(() -> banner.getBackground() instanceof AnimationDrawable);
            assertEquals(2, ((AnimationDrawable) banner.getBackground()).getNumberOfFrames());
            assertTrue(((AnimationDrawable) banner.getBackground()).isRunning());
        }
        assertEquals("Watch videos and earn 20 coins more", text(home, R.id.q8));
        StringBuilder videos = new StringBuilder();
        // Reads the r5 reward label inside each of the four video entries, in screen order.
        for (int id : new int[]{R.id.q2, R.id.q3, R.id.q4, R.id.q5}) {
            videos.append(text(home.findViewById(id), R.id.r5)).append(";");
        }
        assertEquals("+25 coins;+40 coins;+30 coins;+35 coins;", videos.toString());

        // launch(1) requests tab 1, which is Offers.
        TabLayout offerTabs = launch(1).findViewById(R.id.main_tabs);
        assertEquals("Offers", offerTabs.getTabAt(offerTabs.getSelectedTabPosition()).getText());
    }

    @Test
    public void homeActionsOpenTheirScreensAndEarnCoins() throws Exception {
        // Keeps the message whose what is 100022, sent under key 100000. Message.obtain copies it
        // because the looper recycles the original after handleMessage returns.
        Message[] offset = new Message[1];
        EarnCallBackManager.getInstance().register(100000, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100022) {
                    offset[0] = Message.obtain(msg);
                }
            }
        });
        Set<String> earned = recordEarned();
        register();
        MainActivity activity = launch(null);
        waitFor(() -> offset[0] != null);
        int[] divider = new int[2];
        activity.findViewById(R.id.qv).getLocationOnScreen(divider);
        // arg1 carries the qv divider's top on screen minus the status bar height.
        assertEquals(divider[1] - DeviceInfoUtils.getStatusBarHeight(app), offset[0].arg1);

        // The daily-task row moves the pager to page 2.
        activity.findViewById(R.id.ps).performClick();
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem() == 2);
        activity.findViewById(R.id.px).performClick();
        assertStarted(LuckyCardActivity.class);
        // pq opens a web page ending in path 88; pw opens MoraActivity, which loads path 89 with a
        // uuid query into a WebView nested two levels inside mora_container.
        activity.findViewById(R.id.pq).performClick();
        Intent turntable = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), turntable.getComponent().getClassName());
        assertTrue(turntable.getStringExtra("url").endsWith("/earncash_main_service/88"));
        activity.findViewById(R.id.pw).performClick();
        MoraActivity mora = Robolectric.buildActivity(MoraActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) mora.findViewById(R.id.mora_container)).getChildAt(0)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.contains("/earncash_main_service/89?uuid="));
        // Fetches the loaded URL over the network and checks the served page.
        assertTrue(new Scanner(new URL(url).openStream()).useDelimiter("\\A").next().contains("<h3>Mora</h3>"));
        activity.findViewById(R.id.pr).performClick();
        assertStarted(LoginActivity.class); // a device-only user logs in first
        // Robolectric only records started intents, so the login screen is built here by hand.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("Ann");
        login.findViewById(R.id.login_type_2).performClick();
        assertStarted(ReferralActivity.class);

        // The four videos pay types 7, 4, 3 and 5 the amounts shown on their labels: 25, 40, 30
        // and 35.
        for (int id : new int[]{R.id.q2, R.id.q3, R.id.q4, R.id.q5}) {
            activity.findViewById(id).performClick();
        }
        waitFor(() -> earned.equals(new HashSet<>(Arrays.asList("7:25", "4:40", "3:30", "5:35"))));
        // pu opens the add-coin dialog, and by then type 1 has been paid 10 coins.
        activity.findViewById(R.id.pu).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddCoinDialog);
        assertTrue(earned.contains("1:10"));

        // q9 starts the rate guide; building it immediately starts an intent for the store details
        // page of this package.
        activity.findViewById(R.id.q9).performClick();
        Robolectric.buildActivity(RateGuideActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theFourthVideoShowsTheExtraRewardDialogOnTheMainScreen() throws Exception {
        register();
        MainActivity activity = launch(null);
        // The fourth video click brings up the extra reward dialog on the main screen.
        for (int id : new int[]{R.id.q2, R.id.q3, R.id.q4, R.id.q5}) {
            activity.findViewById(id).performClick();
        }
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExtraRewardDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void luckyCardDrawsAndShowsThePrizeAFailureToastsAndBackCloses() throws Exception {
        register();
        LuckyCardActivity card = Robolectric.buildActivity(LuckyCardActivity.class).setup().get();
        // Tapping the card back starts a draw; on success the prize view shows 5, the back is
        // hidden and the balance becomes 5.
        card.findViewById(R.id.lucky_card_back).performClick();
        waitFor(() -> card.findViewById(R.id.u2).getVisibility() == View.VISIBLE);
        assertEquals("5", text(card.getWindow().getDecorView(), R.id.u4));
        assertEquals(View.GONE, card.findViewById(R.id.lucky_card_back).getVisibility());
        assertEquals(5, AccountManager.getInstance(app).getBalance());

        // The server gets a port and is stopped at once, so after the URL switch every request
        // fails to connect.
        ApiServer gone = new ApiServer(0);
        gone.stop();
        NetworkHelper.getInstance().setServerUrl("http://localhost:" + gone.getPort() + "/");
        LuckyCardActivity failing = Robolectric.buildActivity(LuckyCardActivity.class).setup().get();
        failing.findViewById(R.id.lucky_card_back).performClick();
        waitFor(() -> "The draw failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The action bar back finishes the activity.
        failing.findViewById(R.id.action_bar_back).performClick();
        assertTrue(failing.isFinishing());
    }

    @Test
    public void addCoinDialogShowsTheAdThenOffersTheOffersTabOfTheRunningMainScreen() throws Exception {
        Set<String> earned = recordEarned();
        register();
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        MainActivity activity = running.get();
        // Waits until the home answer has rendered its single bubble.
        waitFor(() -> bubbles() == 1);
        // the home answer's ad control version has the app fetch the server's ad control: placement 5
        // shows once in 11 asks
        waitFor(() -> ADController.getInstance(app).getAdConfig().getPlacement(5) != null);
        // The first dialog falls on the ask that placement 5 allows, so it shows ad 1 of the slot
        // with a LEARN MORE action.
        AddCoinDialog dialog = new AddCoinDialog(activity);
        dialog.show();
        Spanned title = (Spanned) ((TextView) dialog.findViewById(R.id.ih)).getText();
        assertEquals("Great, your coins are in!", title.toString());
        // The first coloured span ends at index 6, covering "Great,".
        assertEquals(6, title.getSpanEnd(title.getSpans(0, 25, ForegroundColorSpan.class)[0]));
        TextView action = dialog.findViewById(R.id.in);
        waitFor(() -> action.getVisibility() == View.VISIBLE);
        assertEquals("LEARN MORE", action.getText().toString());
        assertEquals("Ad 1 of YOUR_PINGSTART_SLOT_ID_5", text(dialog.findViewById(R.id.ik), R.id.ad_title));

        // A second dialog right after lands on an ask that placement 5 refuses, so it hides the ad
        // view and offers the Offers tab instead.
        AddCoinDialog refused = new AddCoinDialog(activity);
        refused.show();
        TextView offers = refused.findViewById(R.id.in);
        waitFor(() -> offers.getVisibility() == View.VISIBLE);
        assertEquals("Earn more in Offers", offers.getText().toString());
        assertEquals(View.GONE, refused.findViewById(R.id.ik).getVisibility());
        offers.performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The intent asks for tab 1, and the click also dismisses the dialog.
        assertEquals(1, main.getIntExtra("main_current_tab", 0));
        assertFalse(refused.isShowing());
        // the running screen takes the start, on the offers tab, with its one bubble and its videos
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(main.getComponent(), 0).launchMode);
        // newIntent hands the start to the same activity, so the pager switches without a rebuild
        // and the bubble count stays 1.
        running.newIntent(main);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
        assertEquals(1, bubbles());
        // The first video still pays type 7 its 25 coins after the tab switch.
        activity.findViewById(R.id.q2).performClick();
        waitFor(() -> earned.contains("7:25"));
        // ii closes the first dialog, which stayed open beneath the second.
        dialog.findViewById(R.id.ii).performClick();
        assertFalse(dialog.isShowing());
    }
}
