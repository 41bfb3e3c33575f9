package com.veltatro.luckycash.ad.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdAnimViewTest {

    @Test
    public void stagesRunFromFadeInToFadeOutAndCancelStopsThem() {
        GooglePlayAnimView view = new GooglePlayAnimView(RuntimeEnvironment.getApplication());
        int exactly = View.MeasureSpec.EXACTLY;
        view.measure(View.MeasureSpec.makeMeasureSpec(600, exactly), View.MeasureSpec.makeMeasureSpec(400, exactly));
        view.layout(0, 0, 600, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        ValueAnimator[] stages = {view.fadeInAnimator, view.scaleUpAnimator, view.shrinkAnimator,
                view.slideAnimator, view.fadeOutAnimator};

        for (int i = 0; i < stages.length; i++) {
            view.stage = i + 1;
            if (i > 0) {
                stages[i].start();
            }
            stages[i].setCurrentPlayTime(stages[i].getDuration() / 2);
            assertTrue("stage " + view.stage, stages[i].isRunning());
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stages[i].getDuration()));
            assertFalse("stage " + view.stage, stages[i].isRunning());
        }
        // drawn halfway through the fade-out, icon and text are partly transparent
        int alpha = view.textDrawable.getAlpha();
        assertTrue(alpha > 0 && alpha < 255 && view.iconDrawable.getAlpha() < 255);

        ValueAnimator running = view.fadeOutAnimator;
        running.start();
        view.cancelAnimations();
        assertFalse(running.isRunning());
        assertNull(view.fadeOutAnimator);
        assertNull(view.fadeInAnimator);
    }
}
