package com.veltatro.luckycash.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.main.MainActivity;
import com.veltatro.luckycash.main.MainTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Drops the bus handlers of earlier tests' screens, which would load the same images and draws. */
public abstract class HomeTestBase extends MainTestBase {

    @Before
    public void dropHandlers() {
        ((SparseArray<?>) ReflectionHelpers.getField(EarnCallBackManager.getInstance(), "groups")).clear();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the app at its launcher (on the tab given, if any) and waits for the home data. */
    MainActivity launch(Integer tab) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (tab != null) {
            intent.putExtra("main_current_tab", tab);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.ps).length() > 0);
        return activity;
    }

    void assertStarted(Class<?> activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), started[0].getComponent().getClassName());
    }
}
