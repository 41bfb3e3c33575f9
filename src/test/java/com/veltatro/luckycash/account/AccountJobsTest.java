/*
 * Robolectric tests that drive the account tab, opened as MainActivity's tab 3, against
 * ServerTestBase's local server. They cover registering, switching lock screen and cleaning, the
 * rows that open login, referral, web pages and settings, logging in, and the debug panel. Helpers
 * find the AccountFragment's view, click a view and then drain the main looper, read a TextView's
 * text and check the next started activity. Server answers arrive asynchronously, so the tests use
 * await or waitFor before asserting.
 */
package com.veltatro.luckycash.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.account.strategy.LoginActivity;
import com.veltatro.luckycash.account.view.LockScreenDialog;
import com.veltatro.luckycash.base.net.NetworkHelper;
import com.veltatro.luckycash.debug.DebugFlags;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.encrypt.utlis.EncryptUtils;
import com.veltatro.luckycash.home.offers.ServerTestBase;
import com.veltatro.luckycash.main.MainActivity;
import com.veltatro.luckycash.navigation.WebPageActivity;
import com.veltatro.luckycash.referral.ReferralActivity;
import com.veltatro.luckycash.setting.SettingActivity;
import com.veltatro.luckycash.setting.data.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account tab and log in, through MainActivity's last tab, against the server stand-in. */
public class AccountJobsTest extends ServerTestBase {
    /**
     * The AccountFragment's root view; openTab sets it, and before that it is null.
     */
    private View tab;

    /** A debug build. */
    @Implements(DebugFlags.class)
    public static class DebugBuild {
        @Implementation
        protected static boolean isDebug() {
            return true;
        }
    }

    /**
     * setup() runs the activity through its start-up, and the extra selects tab 3; if no
     * AccountFragment is found, tab keeps its earlier value.
     */
    private void openTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("main_current_tab", 3)).setup().get();
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccountFragment) {
                tab = ((AccountFragment) fragment).getView();
            }
        }
    }

    private void click(int id) {
        tab.findViewById(id).performClick();
        // Idling the main looper runs the handlers and toasts that the click posted before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private Intent started(Class<?> activity) {
        // getNextStartedActivity consumes the intent, so each call checks the next start in order;
        // when nothing was started, the null intent makes the check throw.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private boolean lockSwitch() {
        // The switch's checked state is read by reflection from its field "checked".
        return ReflectionHelpers.getField(tab.findViewById(R.id.no).findViewById(R.id.x8), "checked");
    }

    @Test
    public void accountTabShowsTheUserAndRoutesItsRows() throws Exception {
        register();
        openTab();
        assertEquals("0", text(R.id.nm));
        assertEquals(View.GONE, tab.findViewById(R.id.nk).getVisibility());
        assertEquals(app.getString(R.string.account_lock_screen), ((TextView) tab.findViewById(R.id.no)
                .findViewById(R.id.x5)).getText().toString());

        click(R.id.no);
        // The first tap turns lock screen on without a dialog; the awaited message carries the
        // server's answer, true, in obj.
        assertTrue((Boolean) await(100005).obj);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockSwitch());
        assertEquals(app.getString(R.string.cb), ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.getInstance(app).isLockScreenEnabled());

        // Turning it off first shows a LockScreenDialog, and only its positive button sends the
        // request.
        click(R.id.no);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LockScreenDialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse((Boolean) await(100005).obj);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lockSwitch());
        assertEquals(app.getString(R.string.ca), ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.getInstance(app).isLockScreenEnabled());

        click(R.id.nq);
        assertFalse(AppSettings.getInstance(app).isCleaningEnabled());

        // A device-only user logs in first; the invite page opens once the account is attached.
        click(R.id.nn);
        started(LoginActivity.class);
        // Completing the login lets the pending invite page start, and waitFor polls until that
        // start is recorded.
        AccountManager.getInstance(app).login(2, "Ann");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(ReferralActivity.class);
        assertFalse(AppSettings.getInstance(app).isReferralRedPointShown());

        click(R.id.np);
        Intent nearby = started(WebPageActivity.class);
        // The three rows open WebPageActivity with URLs ending in the service codes 84, 85 and 86.
        assertTrue(nearby.getStringExtra("url").endsWith("/earncash_main_service/84"));
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, nearby).setup().get();
        // The page appends "?uuid=" and the device's uuid to the URL, as WebViewFragment builds
        // it.
        assertEquals(nearby.getStringExtra("url") + "?uuid=" + EncryptUtils.getUuid(app), shadowOf((WebView) page.findViewById(R.id.web_page_view)).getLastLoadedUrl());
        assertFalse(AppSettings.getInstance(app).isNearbyRedPointShown());
        click(R.id.nr);
        assertTrue(started(WebPageActivity.class).getStringExtra("url").endsWith("/85"));
        click(R.id.ns);
        assertTrue(started(WebPageActivity.class).getStringExtra("url").endsWith("/86"));
        click(R.id.nt);
        started(SettingActivity.class);
    }

    @Test
    public void loginShowsTheNewNameAndIcon() throws Exception {
        register();
        openTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.nl).getVisibility());
        click(R.id.ng);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("Mia");
        // The login button finishes the activity at once, but the name reaches the tab only after
        // the server round trip, hence the waitFor.
        login.findViewById(R.id.login_type_4).performClick();
        assertTrue(login.isFinishing());

        waitFor(() -> "Mia".equals(text(R.id.nj)));
        // This login type shows the drawable ho as the user's icon.
        assertEquals(R.drawable.ho, shadowOf(((ImageView) tab.findViewById(R.id.ni)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, tab.findViewById(R.id.nl).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.nk).getVisibility());
        click(R.id.ng);
        // Once logged in, the same tap starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(shadows = DebugBuild.class, instrumentedPackages = "com.veltatro.luckycash.debug")
    public void debugPanelSwitchesServerAndAdSourceAndStoresLogAndUri() throws Exception {
        String oldKey = register();
        openTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.nv).getVisibility());
        ((EditText) tab.findViewById(R.id.nw)).setText("localhost:" + server.getPort() + "/");
        // Switching the server starts a new key exchange, so the test waits for a non-empty key
        // and checks that it differs from the one register() gave.
        click(R.id.nx);
        assertEquals("http://localhost:" + server.getPort() + "/", NetworkHelper.getInstance().getServerUrl());
        waitFor(() -> !CryptoHelper.getInstance(app).getKey().isEmpty());
        assertFalse(oldKey.equals(CryptoHelper.getInstance(app).getKey()));

        click(R.id.nz);
        // Item 2 of the source list is PingStart, and the button's label changes to name it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("PingStart", NetworkHelper.getInstance().getAdSource());
        assertEquals("只加载：PingStart", text(R.id.nz));

        click(R.id.nu);
        assertTrue(NetworkHelper.getInstance().isLogDisabled());
        ((EditText) tab.findViewById(R.id.o1)).setText("app://test");
        // The URI typed into the field is stored only when this button is clicked.
        click(R.id.o2);
        assertEquals("app://test", NetworkHelper.getInstance().getTestUri());
    }

    @Test
    public void refusedLockScreenLeavesItOff() throws Exception {
        register();
        openTab();
        // With the server stopped the request fails, and the failure is reported as false: the
        // switch stays off and the same toast as for turning it off appears.
        server.stop();
        click(R.id.no);
        assertFalse((Boolean) await(100005).obj);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lockSwitch());
        assertEquals(app.getString(R.string.ca), ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.getInstance(app).isLockScreenEnabled());
    }
}
