/*
 * Drives GooglePlayAnimView frame by frame on a 600 × 400 canvas and records the order of its
 * stage field. run() draws a frame, notes the stage whenever it changes, then moves the main
 * looper clock forward by 20 ms, so each list entry is one stage as first seen. A full 4 s run
 * goes through stages 1 to 6. A run cut at 1 s has reached stage 3, and after cancelAnimations
 * only stage 6 is drawn.
 */
package com.veltatro.luckycash.ad.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdAnimViewTest {

    private final Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));

    /**
     * Measures and lays out at exactly 600 × 400 so the view matches the canvas it draws into.
     */
    private GooglePlayAnimView newView() {
        GooglePlayAnimView view = new GooglePlayAnimView(RuntimeEnvironment.getApplication());
        int exactly = View.MeasureSpec.EXACTLY;
        view.measure(View.MeasureSpec.makeMeasureSpec(600, exactly), View.MeasureSpec.makeMeasureSpec(400, exactly));
        view.layout(0, 0, 600, 400);
        return view;
    }

    /** Draws a frame every 20 ms for the given time; the stages drawn, each once. */
    private List<Integer> run(GooglePlayAnimView view, int ms) {
        List<Integer> stages = new ArrayList<>();
        // 4000 ms at 20 ms per step gives 200 frames; 100 ms gives 5.
        for (int t = 0; t < ms; t += 20) {
            view.draw(canvas);
            if (stages.isEmpty() || stages.get(stages.size() - 1) != view.stage) {
                stages.add(view.stage);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return stages;
    }

    @Test
    public void stagesRunFromFadeInToFadeOutThenStopAndCancelStopsThemMidway() {
        ShadowChoreographer.setPaused(true); // frames come as the clock moves, not all at once
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), run(newView(), 4000));

        GooglePlayAnimView cancelled = newView();
        assertEquals(Arrays.asList(1, 2, 3), run(cancelled, 1000));
        cancelled.cancelAnimations();
        // After cancelling, the view reports only the final stage, skipping 4 and 5.
        assertEquals(Arrays.asList(6), run(cancelled, 100));
    }
}
