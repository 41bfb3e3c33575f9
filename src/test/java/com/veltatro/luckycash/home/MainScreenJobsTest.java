/*
 * Runs the main screen against the app's real managers. It checks that the clean bubble and the
 * account cleaning row follow the home config's cleaning switch, and that the home offers all lay
 * out on a phone screen. It also checks that paging appends the second offers page once, that a
 * cached home covers an unreachable server, and that installed packages drop out of the home
 * offers. Config changes are pushed by calling HomeOfferManager's private applyHomeData through
 * reflection.
 */
package com.veltatro.luckycash.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.net.NetworkHelper;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.main.MainActivity;
import com.veltatro.luckycash.setting.data.AppSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Collections;

import apiserver.ApiServer;

/**
 * The main screen's bubble, cleaning row, paging, cached home and home offers, each through the
 * app's own code against the server stand-in.
 */
public class MainScreenJobsTest extends HomeTestBase {

    /**
     * Adds a bare PackageInfo to the shadow package manager, so code that checks installation
     * treats that package as present.
     */
    private void install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void bubbleAppearsWithTheFirstHomeConfigAndGoesWhenTheConfigTurnsCleaningOff() throws Exception {
        register();
        launch(null);
        // Exactly one bubble window exists once the first home config has enabled cleaning.
        assertEquals(1, bubbles());

        turnCleaningOff();
        waitFor(() -> bubbles() == 0);
    }

    /** A later home config that turns cleaning off, as the server's answer brings it. */
    private void turnCleaningOff() throws Exception {
        HomeOfferManager manager = HomeOfferManager.getInstance(app);
        TaskConfig off = new TaskConfig();
        // Round-trips the current config through JSON and flips only cleaning_function, so every
        // other field keeps its current value.
        off.parseJson(new JSONObject(manager.getHomeData().toJson().toString()).put("cleaning_function", false));
        // applyHomeData is private, so it is called through reflection. The ClassParameter's type
        // must be exactly TaskConfig for the method to match.
        ReflectionHelpers.callInstanceMethod(manager, "applyHomeData", ClassParameter.from(TaskConfig.class, off));
    }

    @Test
    public void accountCleaningRowShowsWhenTheFirstHomeConfigArrivesAndGoesWhenCleaningIsTurnedOff() throws Exception {
        // Built before registration so the row can be checked as hidden before any home config
        // exists.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        View row = activity.findViewById(R.id.nq);
        assertEquals(View.GONE, row.getVisibility());
        register();
        waitFor(() -> row.getVisibility() == View.VISIBLE);
        // The click must toggle the setting whatever its starting value, so the value is read
        // first.
        boolean enabled = AppSettings.getInstance(app).isCleaningEnabled();
        row.performClick();
        assertEquals(!enabled, AppSettings.getInstance(app).isCleaningEnabled());

        turnCleaningOff();
        waitFor(() -> row.getVisibility() == View.GONE);
    }

    /** A phone where the header leaves less than a row of the screen: a plain ScrollView lays out one. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void everyHomeOfferIsLaidOutOnAPhoneScreen() throws Exception {
        register();
        RecyclerView offers = launch(null).findViewById(R.id.home_offers);
        // With no offer package installed, all six offers are listed. Idling lets layout run, so
        // the child count shows each one got a view on the 740dp-tall screen.
        waitFor(() -> offers.getAdapter().getItemCount() == 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, offers.getChildCount());
    }

    @Test
    public void offersThenMeThenOffersAppendsPageTwoOnce() throws Exception {
        register();
        MainActivity activity = launch(1);
        // Starts on tab 1 and waits for an AD row, which marks the first page as loaded.
        waitFor(() -> rows(activity.findViewById(R.id.l)).contains("AD"));
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        // page by page, as a swipe goes: the offers page is out of the pager's reach on the last
        for (int tab : new int[]{2, 3, 2, 1}) {
            tabs.getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = activity.findViewById(R.id.l);
        // Scrolling far down asks for page two. A single City Bus row shows that page was appended
        // once and not again when the tab came back.
        list.scrollBy(0, 5000);
        waitFor(() -> rows(list).contains("City Bus"));
        assertEquals(1, Collections.frequency(rows(list), "City Bus"));
    }

    @Test
    public void unreachableServerShowsTheCachedHome() throws Exception {
        register();
        launch(null);
        // Same stopped-server trick: the second launch below has no server to reach.
        ApiServer gone = new ApiServer(0);
        gone.stop();
        NetworkHelper.getInstance().setServerUrl("http://localhost:" + gone.getPort() + "/");
        // The daily text of 130 coins can only come from the home data cached by the first launch.
        assertEquals("Daily tasks: earn 130 coins today", text(launch(null).getWindow().getDecorView(), R.id.ps));
    }

    @Test
    public void homeListsTheOffersNotInstalledBetweenHeaderAndFooterAndATapOpensTheDetail() throws Exception {
        // Installed before registration, so the very first home data already excludes it.
        install("com.example.bubblepop");
        register();
        MainActivity activity = launch(null);
        RecyclerView offers = activity.findViewById(R.id.home_offers);
        // The five remaining offers, in listed order, without bubblepop.
        assertEquals(Arrays.asList("Farm Town", "Quick Notepad", "Weatherly", "Sudoku Pro", "City Bus"), rows(offers));
        ViewGroup column = (ViewGroup) offers.getParent();
        // The header takes index 0, the offers list index 1 and the footer index 2 of their shared
        // parent.
        assertEquals(1, column.indexOfChild(offers));
        assertEquals(R.id.home_footer, column.getChildAt(2).getId());
        View row = bind(offers, 0);
        // Row 0 is Farm Town. Its task text and coin text are joined with a space.
        assertEquals("Install and reach level 3 +80", text(row, R.id.qq) + " " + text(row, R.id.qk));

        // The click is made with usage-stats access granted, and it is expected to start
        // OfferDetailActivity.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        row.performClick();
        assertStarted(OfferDetailActivity.class);

        // Once Farm Town's package is installed, a fresh launch drops it and Quick Notepad moves
        // to the top.
        install("com.example.farmtown");
        assertEquals("Quick Notepad", rows(launch(null).findViewById(R.id.home_offers)).get(0));
    }
}
