/*
 * Launches the app as its launcher does against the local ApiServer, registers, and waits until
 * the summary text is filled in and the banner background has become an AnimationDrawable. It then
 * checks that the Home tab is selected. Next it draws the decor view into a bitmap, saves it as a
 * PNG, and prints every visible non-empty text in tree order. The config qualifier makes the
 * screen 360x640 dp at hdpi, so the image is 540x960 px.
 */
package com.veltatro.luckycash.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltatro.goodbuy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): the server stand-in in-process, the app through its launcher intent;
 * writes target/screens/main.png and prints the screen's visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartMain extends MainTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Unlike MainJobsTest, this registers after the activity starts, the way a first start
        // happens.
        register();
        TextView summary = activity.findViewById(R.id.ps);
        View banner = activity.findViewById(R.id.pw);
        waitFor(() -> summary.length() > 0 && banner.getBackground() instanceof AnimationDrawable);

        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertEquals("Home", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());

        View screen = activity.getWindow().getDecorView();
        // ARGB_8888 at the decor view's own size, so the PNG matches the laid-out screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // mkdirs makes the folder if it is missing.
        new File("target/screens").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screens/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(screen);
    }

    /**
     * Walks the tree depth first and prints only shown TextViews with text, so hidden pages stay
     * out of the output.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
