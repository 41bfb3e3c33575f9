/*
 * Tests the floating clean bubble end to end through the window manager. Before each test, setUp
 * resets the config, cleaner and ad controller singletons, fakes 1000 MB free of 4000 MB, and
 * starts a FloatingCleanManager that adds its overlays. Each test then dispatches synthetic
 * touches to the DeskCleanView and advances the paused main looper. It checks window layout
 * params, visibility, the saved margin fractions, and the messages sent to EarnCallBackManager
 * group 130000. Steps that wait on the flight animation or on cleanAsync also sleep on the wall
 * clock, because that work does not advance with the looper.
 */
package com.veltatro.luckycash.services.deskclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.Singletons;
import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.services.deskclean.config.DeskCleanConfig;
import com.veltatro.luckycash.services.deskclean.view.CleanResultView;
import com.veltatro.luckycash.services.deskclean.view.DeskCleanView;
import com.veltatro.luckycash.services.deskclean.view.FloatingIconView;
import com.veltatro.luckycash.services.deskclean.view.MoonView;
import com.veltatro.luckycash.services.lockscreen.cleaner.ProcessCleaner;
import com.veltatro.luckycash.utils.DeviceInfoUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Default screen 320x470 px; the bubble is 56 px, so it moves in 264x414. */
@RunWith(RobolectricTestRunner.class)
public class FloatingCleanJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WindowManager wm;
    private FloatingCleanManager manager;
    private DeskCleanConfig config;
    /**
     * Touch y values add this height, because a window at y sits that far below the screen top.
     */
    private int statusBar;
    /**
     * Event time for the synthetic touches; touch adds 20 ms each time, so velocity tracking sees
     * distinct, rising timestamps.
     */
    private long time;

    @Before
    public void setUp() {
        // Cleared before anything fetches them, so the config read next and the cleaner and ad
        // controller used later carry nothing over from an earlier test.
        Singletons.reset(DeskCleanConfig.class, ProcessCleaner.class, ADController.class);
        wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        config = DeskCleanConfig.getInstance(app);
        statusBar = DeviceInfoUtils.getStatusBarHeight(app);
        // Set before start so the bubble's first text comes from it: 3000 of 4000 MB used gives
        // the "75%" checked at start.
        availableMemory(1000);
        manager = new FloatingCleanManager();
        manager.start(app);
    }

    private void availableMemory(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Shifting by 20 multiplies by 1,048,576, turning megabytes into bytes; the total stays
        // fixed at 4000 MB.
        info.availMem = mb << 20;
        info.totalMem = 4000L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private List<View> views() {
        // Every view currently added to the shadow window manager; a removed overlay no longer
        // appears here.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private <T extends View> T view(Class<T> type) {
        // Returns the first view of the type, or null, which tests use to confirm that the result
        // card was removed.
        for (View v : views()) if (type.isInstance(v)) return type.cast(v);
        return null;
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward and runs whatever falls due, so animations
        // and delayed posts finish only when this is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Touches the bubble; going down at its own (0, 0), (x, y) puts its window at x, y - status bar. */
    private boolean touch(int action, float x, float y) {
        time += 20;
        // Down time is 0 and the event time keeps rising, so a gesture's speed is its distance
        // over these 20 ms steps; the boolean says whether the bubble consumed the event.
        return view(DeskCleanView.class).dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    private void assertBubbleAt(int x, int y) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) view(DeskCleanView.class).getLayoutParams();
        // Compared as one string so a failure shows both coordinates at once.
        assertEquals(x + "," + y, p.x + "," + p.y);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void send(int what, int arg1, Object obj) {
        // Posts to group 130000, the same group that record listens on.
        EarnCallBackManager.getInstance().sendMessage(130000, Message.obtain(null, what, arg1, 0, obj));
    }

    /** The messages sent to group 130000 from now on; 130006 with its "edge:x,y". */
    private static List<String> record() {
        final List<String> sent = new ArrayList<>();
        // The handler runs on the main looper, so a message is recorded only once the test idles
        // the looper.
        EarnCallBackManager.getInstance().register(130000, new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message m) {
                // For 130006 the edge is in obj and the point in arg1 and arg2, giving entries
                // such as "130006 3:320,200".
                sent.add(m.what + (m.what == 130006 ? " " + m.obj + ":" + m.arg1 + "," + m.arg2 : ""));
            }
        });
        return sent;
    }

    @Test
    public void startAddsTheOverlaysAtTheSavedPositionAndReleaseRemovesThem() {
        // The bubble, the radar icon and the moon are the overlays found here.
        assertEquals(3, views().size());
        // 1.0 × 264 = 264, and 0.25 × 414 = 103.5, truncated to 103.
        assertBubbleAt(264, 103); // saved 1.0 and 0.25
        assertEquals("75%", view(DeskCleanView.class).getText().toString());
        assertEquals(View.GONE, view(FloatingIconView.class).getVisibility());
        assertEquals(View.GONE, view(MoonView.class).getVisibility());
        manager.release();
        assertTrue(views().isEmpty());
    }

    @Test
    public void dragShowsRadarAndMoonThenAFlingFliesToTheNearestEdge() throws Exception {
        DeskCleanView bubble = view(DeskCleanView.class);
        FloatingIconView radar = view(FloatingIconView.class);
        MoonView moon = view(MoonView.class);
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 60, 300 + statusBar);
        idle(300);
        // A down at the bubble's own (0, 0) followed by a move to (60, 300 + status bar) places
        // the window at (60, 300).
        assertBubbleAt(60, 300);
        // While dragged, the bubble itself turns fully transparent, and the radar and moon are
        // shown instead.
        assertEquals(0f, bubble.getAlpha(), 0);
        assertEquals(View.VISIBLE, radar.getVisibility());
        assertEquals(View.VISIBLE, moon.getVisibility());
        // x = 60 lies in the left half of the 320 px screen; after the move to x = 200, the other
        // half view shows instead.
        assertEquals(View.VISIBLE, moon.findViewById(R.id.kx).getVisibility()); // left half
        assertEquals(View.INVISIBLE, moon.findViewById(R.id.ky).getVisibility());
        touch(MotionEvent.ACTION_MOVE, 200, 300 + statusBar);
        idle(10);
        assertEquals(View.INVISIBLE, moon.findViewById(R.id.kx).getVisibility());
        assertEquals(View.VISIBLE, moon.findViewById(R.id.ky).getVisibility());

        // The 500 ms gap leaves only the next three events in the fling's velocity: 100 px upward
        // over 40 ms.
        time += 500; // a fresh, straight upward fling released at (200, 200)
        touch(MotionEvent.ACTION_MOVE, 200, 300 + statusBar);
        touch(MotionEvent.ACTION_MOVE, 200, 250 + statusBar);
        touch(MotionEvent.ACTION_UP, 200, 200 + statusBar);
        idle(10);
        Thread.sleep(350); // the flight takes 300 ms of wall-clock time, ending on a draw
        // Drawing after the sleep lets the flight reach its end and report where it landed.
        radar.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        idle(100);
        // An upward fling lands on the top edge, y = 0, keeping x = 200.
        assertBubbleAt(200, 0);
        assertEquals(1f, bubble.getAlpha(), 0);
        assertEquals(View.GONE, radar.getVisibility());
        float xp = config.getXMarginPercent(), yp = config.getYMarginPercent();
        // The saved fractions are the landing pixel plus 0.01, divided by the movable span: 200.01
        // / 264 and 0.01 / 414.
        assertEquals(200.01f / 264, xp, 1e-6);
        assertEquals(0.01f / 414, yp, 1e-6);

        // Turning the screen to landscape changes the size; the bubble is placed again from the
        // same fractions, and the saved fractions are left as they were.
        RuntimeEnvironment.setQualifiers("+land");
        manager.onConfigurationChanged(app.getResources().getConfiguration());
        idle(10);
        int w = DeviceInfoUtils.getScreenWidth(app), h = DeviceInfoUtils.getScreenHeight(app);
        assertNotEquals(320, w);
        // Each position is the fraction times (new screen size − 56), truncated to an int.
        assertBubbleAt((int) (xp * (w - 56)), (int) (yp * (h - 56)));
        assertEquals(xp, config.getXMarginPercent(), 0);
        assertEquals(yp, config.getYMarginPercent(), 0);
    }

    @Test
    public void releaseOverTheMoonDropsTheIconAndRestoresTheBubble() {
        DeskCleanView bubble = view(DeskCleanView.class);
        // Recording starts before the drag, so every message of the drop is captured in order.
        List<String> sent = record();
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 200, 300 + statusBar);
        idle(300);
        // The moon's rect in window coordinates; the release lands 10 px inside its top-left
        // corner, with the status bar added as for every touch.
        Rect moon = view(MoonView.class).getMoonLocal();
        touch(MotionEvent.ACTION_UP, moon.left + 10, moon.top + 10 + statusBar);
        // 1100 ms lets the drop's animations run out before the checks.
        idle(1100);
        assertEquals("[130001, 130002, 130003, 130007, 130008]", sent.toString());
        // After a drop the bubble returns to its saved spot, and the x fraction stays 1.0, so the
        // drag position is not saved.
        assertBubbleAt(264, 103);
        assertEquals(1f, bubble.getAlpha(), 0);
        assertEquals(View.GONE, view(FloatingIconView.class).getVisibility());
        assertEquals(View.GONE, view(MoonView.class).getVisibility());
        assertEquals(1.0f, config.getXMarginPercent(), 0.001);
        // The bubble takes touches again once the drop is over.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 0, 0));
    }

    @Test
    public void moonShowOrHideDuringAFadeEndsAsTheLastCallAsked() {
        MoonView moon = view(MoonView.class);
        moon.show();
        // Hiding during the fade-in leaves the moon GONE; the later show during a fade-out leaves
        // it VISIBLE at full alpha, so the last call decides.
        moon.hide(); // while the fade-in runs
        idle(300);
        assertEquals(View.GONE, moon.getVisibility());
        moon.show();
        idle(300);
        moon.hide();
        moon.show(); // while the fade-out runs
        idle(300);
        assertEquals(View.VISIBLE, moon.getVisibility());
        assertEquals(1f, moon.getAlpha(), 0);
        manager.release(); // so its shown moon takes no part in later tests' drops
    }

    private CleanResultView tapAndWaitForCard() throws InterruptedException {
        // A down and an up at the same point with no move in between count as a tap, which starts
        // a clean.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        // Polls for the card for up to 500 × 20 ms = 10 s of wall time; idle(0) runs whatever the
        // cleaner thread has posted.
        for (int i = 0; i < 500 && view(CleanResultView.class) == null; i++) {
            Thread.sleep(20); // cleanAsync reports from its own thread
            idle(0);
        }
        idle(10);
        return view(CleanResultView.class);
    }

    @Test
    public void tapCleansAndTheResultCardClosesByButtonBackHomeOrWithoutAnAd() throws Exception {
        // 1000 of 4000 MB used makes the bubble read "25%" after the tap.
        availableMemory(3000);
        CleanResultView card = tapAndWaitForCard();
        assertEquals("25%", view(DeskCleanView.class).getText().toString());
        // Free memory stays at 3000 MB across the clean, so the card reports 0MB freed and shows
        // the g3 text.
        assertEquals("0MB", text(card, R.id.kl));
        assertEquals(app.getString(R.string.g3), text(card, R.id.ko));
        assertTrue(text(card, R.id.ks).endsWith("_17")); // the ad of placement 17
        // The kj button, the back key and the home-key close broadcast each close the card; the
        // first two within 600 ms, the broadcast within 10 ms.
        card.findViewById(R.id.kj).performClick();
        idle(600);
        assertNull(view(CleanResultView.class));

        tapAndWaitForCard().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(600);
        assertNull(view(CleanResultView.class));

        assertNotNull(tapAndWaitForCard());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(10);
        assertNull(view(CleanResultView.class));

        // Switching placement 17 off means no ad; the card then closes by itself, still present at
        // 2800 ms and gone by 3600 ms.
        ADController.getInstance(app).getAdConfig().parseConfig(
                new JSONArray("[{\"params\":[{\"placement_id\":17,\"switch\":false}]}]"));
        assertNotNull(tapAndWaitForCard());
        idle(2800);
        assertNotNull(view(CleanResultView.class));
        idle(800);
        assertNull(view(CleanResultView.class));
    }

    @Test
    public void flightEdgeIsTheNearestToTheFlungPointTiesGoLeft() throws Exception {
        List<String> sent = record();
        // The tie case: x = 132 is half of the 264 px movable span, equally far from the left and
        // the right.
        int[][] flights = {{250, 200, 0, 0}, {150, 20, 0, 0}, {150, 400, 0, 0},
                {150, 200, -2000, 0}, {132, 200, 0, 0}}; // x, y, velocity x, y
        List<FloatingIconView> icons = new ArrayList<>();
        for (int[] f : flights) {
            // Each icon is a separate 56 px FloatingIconView laid out over the full 320 × 470
            // screen, so the flights do not share state.
            FloatingIconView icon = new FloatingIconView(app, 56);
            icon.layout(0, 0, 320, 470);
            icon.animateFlyTo(f[0], f[1], f[2], f[3]);
            icons.add(icon);
        }
        // The flights take 300 ms of wall time; the draws that follow finish them, and idling
        // delivers their 130006 messages.
        Thread.sleep(350);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (FloatingIconView icon : icons) icon.draw(canvas);
        idle(10);
        // 1 left (one icon off screen), 2 top, 3 right (at the width), 4 bottom; a fling moves the
        // point by velocity * 0.15 s and a point past an edge counts as on it
        assertEquals("[130006 3:320,200, 130006 2:150,0, 130006 4:150,414, 130006 1:-56,200, 130006 1:-56,200]",
                sent.toString());
    }

    @Test
    public void resultCardPercentAndClampedTexts() {
        availableMemory(800);
        // 130018 sets the bubble's fraction; 0.456 shows as "46%".
        send(130018, 0, 0.456f);
        // 130017 carries the freed megabytes in arg1; the card's percent is freed × 100 /
        // (available + freed): 200 × 100 / 1000 = 20.
        send(130017, 200, null);
        idle(10);
        assertEquals("46%", view(DeskCleanView.class).getText().toString());
        CleanResultView card = view(CleanResultView.class);
        assertEquals("200MB", text(card, R.id.kl));
        assertEquals(app.getString(R.string.g2), text(card, R.id.ko));
        assertEquals("20%", text(card, R.id.kn));
        // The kk view is shown together with the kn percent; both are hidden once the percent
        // falls to 1.
        assertEquals(View.VISIBLE, card.findViewById(R.id.kk).getVisibility());
        send(130017, 20, null); // 2000 / 820
        idle(10);
        assertEquals("2%", text(card, R.id.kn));
        send(130017, 10, null); // 1000 / 810 = 1: too little to tell
        idle(10);
        assertEquals(app.getString(R.string.g3), text(card, R.id.ko));
        assertEquals(View.GONE, card.findViewById(R.id.kn).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.kk).getVisibility());
        // A negative freed amount shows as 0MB.
        send(130017, -50, null);
        idle(10);
        assertEquals("0MB", text(card, R.id.kl));
    }
}
