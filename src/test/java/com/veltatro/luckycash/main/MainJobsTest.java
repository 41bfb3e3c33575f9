/*
 * Runs MainActivity and ReferralActivity through their real lifecycles against the local ApiServer
 * that MainTestBase starts, and reads the offer list as flat row texts via rows and bind. Most
 * offer-tab tests call launch first; it registers, builds the activity and waits until the AD row
 * shows that the first page has loaded. launch stores the activity and the list in the fields that
 * later steps reuse. The tests cover load-more on scroll, pull-to-refresh with installed apps
 * removed, section collapse, the no-data view and retry, usage-access gating, claiming install
 * coins, and the URLs and lifecycle calls of the WebView pages.
 */
package com.veltatro.luckycash.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.base.net.NetworkHelper;
import com.veltatro.luckycash.encrypt.utlis.EncryptUtils;
import com.veltatro.luckycash.home.OfferDetailActivity;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.newbee.manager.NewbeeManager;
import com.veltatro.luckycash.referral.ReferralActivity;
import com.veltatro.luckycash.services.requestaccess.RequestAccessDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import apiserver.ApiServer;

/**
 * The offer tab, the daily-task page and the referral screen, each through the app's own code
 * against the server stand-in.
 */
public class MainJobsTest extends MainTestBase {

    /**
     * Set by launch or by the test itself; each test builds a fresh activity.
     */
    private MainActivity activity;
    private RecyclerView list;

    /**
     * The app's own launch intent, so the activity starts as it does from the home screen.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the app at its launcher after registering, and waits for the offers and the ad. */
    private void launch() throws Exception {
        // Placed before the activity is built, so the key already exists when the screen makes its
        // first loads.
        register();
        activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        list = activity.findViewById(R.id.l);
        // The AD row appears only once the offers have been placed, so its presence marks the
        // first page as loaded.
        waitFor(() -> rows(list).contains("AD"));
    }

    /**
     * Assumes the view under id is a TextView; otherwise the cast throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void offerTabShowsSectionsLoadsMoreRefreshesAndToggles() throws Exception {
        launch();
        // Fourteen rows: each section title followed by its offers, the AD row inside More offers,
        // and the FOOTER last.
        assertEquals(Arrays.asList("Recommended: 3 offers, 345 coins to earn", "Tile Match", "Word Garden", "Sky Racer",
                "In progress", "Step Count", "News Brief", "Chess Daily", "More offers", "Bubble Pop", "Farm Town", "AD",
                "Quick Notepad", "FOOTER"), rows(list));

        // 5000 px overshoots the list end, which makes the tab ask for the next page; rows 8 to 16
        // then run from More offers to FOOTER with three new offers.
        list.scrollBy(0, 5000);
        waitFor(() -> rows(list).contains("City Bus"));
        assertEquals(Arrays.asList("More offers", "Bubble Pop", "Farm Town", "AD", "Quick Notepad", "Weatherly",
                "Sudoku Pro", "City Bus", "FOOTER"), rows(list).subList(8, 17));
        list.scrollBy(0, 5000);
        // A further scroll past the last page leaves that view GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.x1).getVisibility());

        // A pull starts the spinner; the support layout hands it to its listener once the spinner
        // has settled, which takes drawn frames, so the test calls that listener.
        list.scrollBy(0, -5000);
        // With Tile Match and Farm Town installed, the refresh drops both: rows 1 to 3 become Word
        // Garden, Sky Racer, In progress, and More offers keeps Bubble Pop and Quick Notepad with
        // AD after them.
        shadowOf(app.getPackageManager()).installPackage(newPackage("com.example.tilematch"));
        shadowOf(app.getPackageManager()).installPackage(newPackage("com.example.farmtown"));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.o7);
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; the pull goes from y=10 to y=600 in 30 moves of 20 px.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(swipe.isRefreshing());
        // Calls the listener through reflection because the layout only fires it after frames are
        // drawn.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList("Word Garden", "Sky Racer", "In progress"), rows(list).subList(1, 4));
        assertEquals(Arrays.asList("More offers", "Bubble Pop", "Quick Notepad", "AD", "FOOTER"), rows(list).subList(7, 12));
        list.scrollBy(0, 5000);
        waitFor(() -> rows(list).contains("City Bus"));
        // A set of the row texts is as large as the list, so no row appears twice after refresh
        // and load-more.
        assertEquals(new HashSet<>(rows(list)).size(), rows(list).size());
        list.scrollBy(0, -5000);

        // Row 3 is the In progress header; the first click hides its offers, so More offers moves
        // up to row 4, and the second click brings Step Count back.
        bind(list, 3).performClick();
        assertEquals(Arrays.asList("In progress", "More offers"), rows(list).subList(3, 5));
        bind(list, 3).performClick();
        assertEquals("Step Count", rows(list).get(4));
    }

    @Test
    public void destroyedOfferTabLeavesTheNewbeeManager() throws Exception {
        // Destroyed right after setup with no waiting; NewbeeManager's handlers list must then be
        // empty.
        Robolectric.buildActivity(MainActivity.class, launcher()).setup().destroy();
        assertEquals(0, ReflectionHelpers.<List<?>>getField(NewbeeManager.getInstance(app), "handlers").size());
    }

    private static PackageInfo newPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void unreachableServerShowsNoDataAndRetryReloads() throws Exception {
        register();
        // Starting and stopping at once yields a port with nothing listening, so every load fails.
        ApiServer gone = new ApiServer(0);
        gone.stop();
        NetworkHelper.getInstance().setServerUrl("http://localhost:" + gone.getPort() + "/");
        activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        View noData = activity.findViewById(R.id.fp);
        list = activity.findViewById(R.id.l);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // Restored before the retry click, so the reload reaches the live server.
        NetworkHelper.getInstance().setServerUrl("http://localhost:" + server.getPort() + "/");
        noData.findViewById(R.id.no_data_retry).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals("Tile Match", rows(list).get(1));
    }

    @Test
    public void offerRowOpensDetailOrAccessDialogAndDownloadRecordsTheOffer() throws Exception {
        launch();
        // With the usage-stats op IGNORED, an offer click shows RequestAccessDialog, and its
        // button opens the usage access settings.
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        bind(list, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RequestAccessDialog);
        dialog.findViewById(R.id.request_access_open).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Once ALLOWED, the same click starts OfferDetailActivity, which the test builds from the
        // intent that was started.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        bind(list, 1).performClick();
        OfferDetailActivity detail = Robolectric.buildActivity(OfferDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Tile Match", text(detail.getWindow().getDecorView(), R.id.offer_detail_name));
        detail.findViewById(R.id.offer_detail_download).performClick();
        // The download button opens the Play Store page for the offer's package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tilematch",
                shadowOf(app).getNextStartedActivity().getDataString());
        // Once the package arrives, the recorded offer earns its install coins.
        assertTrue(HomeOfferManager.getInstance(app).activateOffer("com.example.tilematch"));
        // After activation, the balance reaches 120 through a server round trip.
        waitFor(() -> AccountManager.getInstance(app).getBalance() == 120);
    }

    @Test
    public void claimAsksForTheInstallCoin() throws Exception {
        launch();
        // Row 5 is Step Count, the first offer under In progress, and its button reads Claim.
        View row = bind(list, 5);
        assertEquals("Step Count", text(row, R.id.qo));
        assertEquals("Claim", text(row, R.id.ql));
        row.findViewById(R.id.ql).performClick();
        // Claiming brings the balance to 30 and turns the button to Details; the text under wv
        // then shows 180 coins still to come.
        waitFor(() -> AccountManager.getInstance(app).getBalance() == 30 && text(bind(list, 5), R.id.ql).equals("Details"));
        assertEquals("180 coins to come", text(bind(list, 5), R.id.wv));
    }

    @Test
    public void mainCurrentTabOpensTheDailyTaskPageWhichHearsResumeAndPause() throws Exception {
        register();
        // The extra selects pager item 2; resume is left out so the test can observe resume and
        // pause itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                launcher().putExtra("main_current_tab", 2)).create().start().postCreate(null).visible();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.main_pager)).getCurrentItem());
        WebView page = (WebView) ((ViewGroup) controller.get().findViewById(R.id.o3)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL is the server root plus earncash_main_service/81 and the uuid query.
        assertEquals("http://localhost:" + server.getPort() + "/earncash_main_service/81?uuid=" + EncryptUtils.getUuid(app), url);
        // Fetches the page itself; the \A delimiter makes next return the whole body.
        assertTrue(new Scanner(new URL(url).openStream()).useDelimiter("\\A").next().contains("Daily tasks"));
        // Each lifecycle step loads a javascript: URL into the page, and the test reads it as the
        // last loaded URL.
        controller.resume();
        assertEquals("javascript:onResume()", shadowOf(page).getLastLoadedUrl());
        controller.pause();
        assertEquals("javascript:onPause()", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void referralShowsInviteAndLeaderboardTracksTheTabAndGoesBack() throws Exception {
        register();
        ActivityController<ReferralActivity> controller = Robolectric.buildActivity(ReferralActivity.class)
                .create().start().postCreate(null).visible();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ReferralActivity referral = controller.get();
        assertEquals("Invite friends", text(referral.getWindow().getDecorView(), R.id.action_bar_title));
        TabLayout tabs = referral.findViewById(R.id.hj);
        assertEquals("Invite", tabs.getTabAt(0).getText());
        assertEquals("Leaderboard", tabs.getTabAt(1).getText());
        ViewPager pager = referral.findViewById(R.id.hk);
        for (int i = 0; i < 2; i++) {
            // Page 0 loads service 83 and page 1 loads service 67, each with the uuid query.
            assertEquals("http://localhost:" + server.getPort() + "/earncash_main_service/" + (i == 0 ? 83 : 67) + "?uuid=" + EncryptUtils.getUuid(app),
                    shadowOf((WebView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0)).getLastLoadedUrl());
        }
        controller.resume();
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("EventTracker");
        // Selecting tab 1 logs this event under the EventTracker tag, and it is the last entry.
        assertEquals("invite: leaderboard (leaderoard)", events.get(events.size() - 1).msg);
        referral.findViewById(R.id.action_bar_back).performClick();
        // The back button finishes the activity.
        assertTrue(referral.isFinishing());
    }
}
