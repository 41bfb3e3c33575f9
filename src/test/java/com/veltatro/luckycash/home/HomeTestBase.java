/*
 * Shared helpers for the home tests: reading a view's text, starting MainActivity from the
 * package's launcher intent, counting floating DeskCleanView windows and checking which activity
 * was started next. launch returns only after the home text is filled, and later assertions in the
 * tests rely on that wait.
 */
package com.veltatro.luckycash.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.main.MainActivity;
import com.veltatro.luckycash.main.MainTestBase;
import com.veltatro.luckycash.services.deskclean.view.DeskCleanView;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Starts the app at its launcher and reads the home tab. */
public abstract class HomeTestBase extends MainTestBase {

    /**
     * Throws ClassCastException if the found view is not a TextView, and NullPointerException if
     * no view with that id is under root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the app at its launcher (on the tab given, if any) and waits for the home data. */
    MainActivity launch(Integer tab) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (tab != null) {
            // The tab index is passed to MainActivity through the main_current_tab extra.
            intent.putExtra("main_current_tab", tab);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.ps).length() > 0);
        return activity;
    }

    /** The floating clean bubbles on the screen. */
    int bubbles() {
        int count = 0;
        // Counts only the DeskCleanView instances among all views held by Robolectric's window
        // manager, so other windows don't add to the count.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            count += view instanceof DeskCleanView ? 1 : 0;
        }
        return count;
    }

    void assertStarted(Class<?> activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. Each poll consumes one
        // started intent, so an earlier unrelated start would be the one compared.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), started[0].getComponent().getClassName());
    }
}
