/*
 * Fades a group of moon, star and radar images in and out over 200 ms and, once a fade-in has
 * finished, makes the star blink by looping its alpha. The shown flag holds the latest show or
 * hide request, so a fade that ends after the opposite call neither hides a view meant to be shown
 * nor starts the star on a hidden one. setRadarStatus swaps which radar image is visible, and
 * getMoonLocal gives the moon image's bounds in screen coordinates.
 */
package com.veltatro.luckycash.services.deskclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.utils.LogUtils;

public class MoonView extends RelativeLayout {
    private ImageView moonImage;
    private ImageView starImage;
    private ImageView radarOnImage;
    private ImageView radarOffImage;

    private ValueAnimator starAnimator;
    /**
     * What the last show() or hide() asked for; a fade that ends after the other call leaves the
     * view as that call wants it.
     */
    private boolean shown = false;

    private static int starDuration = 500;
    private static int fadeDuration = 200;

    private final String logTag = MoonView.class.getSimpleName();

    private Context context;

    public MoonView(Context context) {
        this(context, null);
    }

    public MoonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Starts GONE, not yet shown, so that the first show() fades it in.
        setVisibility(View.GONE);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The images are found among the inflated children by id, so they and the star animator
        // exist only after inflation; show and hide check starAnimator for null.
        moonImage = (ImageView) findViewById(R.id.kv);
        starImage = (ImageView) findViewById(R.id.kw);
        radarOnImage = (ImageView) findViewById(R.id.kx);
        radarOffImage = (ImageView) findViewById(R.id.ky);

        setupStarAnimator();
    }

    public void setupStarAnimator() {
        // Star alpha follows the animated fraction linearly from 0 to 1 over 500 ms, then back
        // again, repeating without end, so one full blink takes 1000 ms.
        starAnimator = ObjectAnimator.ofFloat(0.0f, 1.0f);
        starAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                starImage.setAlpha(progress);

                LogUtils.verbose(logTag, "mStarAnim --- onAnimationUpdate");
            }
        });

        starAnimator.setDuration(starDuration);
        starAnimator.setRepeatMode(ValueAnimator.REVERSE);
        starAnimator.setInterpolator(new LinearInterpolator());
        starAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void hide() {
        if (starAnimator != null && starAnimator.isRunning()) {
            // Cancelling leaves the star at whatever alpha it had reached; show restarts the loop
            // after its next fade-in.
            starAnimator.cancel();
        }
        // Fades out only what is shown or fading in; GONE is set once the 200 ms fade ends, unless
        // show() has been called again by then.
        if (shown) {
            shown = false;
            ValueAnimator visibilityAnimator = ObjectAnimator.ofFloat(1, 0);
            visibilityAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    setAlpha(alpha);
                }
            });
            visibilityAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!shown) {
                        setVisibility(View.GONE);
                    }
                }
            });
            visibilityAnimator.setDuration(fadeDuration);
            visibilityAnimator.start();
        }
    }

    public void show() {
        // The view is set VISIBLE as the fade-in starts, and the star starts blinking when it ends,
        // unless hide() has been called by then.
        if (!shown) {
            shown = true;
            ValueAnimator visibilityAnimator = ObjectAnimator.ofFloat(0, 1);
            visibilityAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    setAlpha(alpha);
                }
            });
            visibilityAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (shown && starAnimator != null && !starAnimator.isRunning()) {
                        starAnimator.start();
                    }
                }
            });
            visibilityAnimator.setDuration(fadeDuration);
            visibilityAnimator.start();
            setVisibility(View.VISIBLE);
        }
    }

    public void setRadarStatus(boolean isOn) {
        if (isOn) {
            // INVISIBLE rather than GONE, so the hidden radar image keeps its space and the layout
            // does not shift.
            radarOnImage.setVisibility(VISIBLE);
            radarOffImage.setVisibility(INVISIBLE);
        } else {
            radarOnImage.setVisibility(INVISIBLE);
            radarOffImage.setVisibility(VISIBLE);
        }
    }

    public Rect getMoonLocal() {
        // Before layout the width and height are 0, which gives an empty rectangle; a 120 px
        // square moon at (40, 100) on screen gives Rect(40, 100, 160, 220).
        int[] location = new int[2];
        this.moonImage.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0]
                + moonImage.getWidth(), location[1] + moonImage.getHeight());
    }
}
