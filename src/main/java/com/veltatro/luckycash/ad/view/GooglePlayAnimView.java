/*
 * Plays a fixed splash animation inside a custom View. The icon is revealed through a growing
 * circle with the check drawable scaling over it, then it zooms and shrinks while moving left, the
 * text drawable fades in beside it, and both fade out before drawFinal's static row layout takes
 * over. init loads the three drawables, builds five ValueAnimators and starts only the first; each
 * animator's end listener advances the shared stage field and starts the next. onDraw picks one
 * draw method by stage, each reading its own animator's progress, and invalidates after every
 * frame. cancelAnimations cancels the chain and drops the animators.
 */
package com.veltatro.luckycash.ad.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.veltatro.goodbuy.R;

/**
 * 仿Googleplay分发的Appstart Loading动画
 */
public class GooglePlayAnimView extends View {

    /**
     * Used by init to turn the icon drawable into the Bitmap that makeCircleBitmap masks on each
     * fade-in frame.
     */
    public static class BitmapUtils {

        /**
         * Reads the intrinsic size before any null check, so drawable must be non-null here. A
         * non-bitmap drawable with no intrinsic size (reported as -1) yields null.
         */
        public static Bitmap toBitmap(Drawable drawable) {
            return toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        public static Bitmap toBitmap(Drawable drawable, int width, int height) {
            Bitmap bitmap = null;
            if (drawable != null) {
                // A BitmapDrawable hands back its own bitmap with no drawing. Any other drawable
                // is rendered into a fresh ARGB_8888 bitmap of the requested size.
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    Canvas canvas = new Canvas();
                    // Non-positive sizes skip rendering and leave the result null.
                    if (width > 0 && height > 0) {
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        canvas.setBitmap(bitmap);
                        drawable.setBounds(0, 0, width, height);
                        drawable.draw(canvas);
                    }
                }
            }

            return bitmap;
        }
    }

    /**
     * 空实现的动画监听器
     */
    public class NoOpAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * One animator for each of stages 1 to 5, in that order; built in init and set to null by
     * cancelAnimations.
     */
    ValueAnimator fadeInAnimator, scaleUpAnimator, shrinkAnimator, slideAnimator, fadeOutAnimator;

    Drawable iconDrawable;

    Drawable textDrawable;

    private Paint maskPaint, circlePaint;

    private Drawable checkDrawable;

    private Bitmap iconBitmap;

    /**
     * Current phase read by onDraw: 1 is fade-in, 2 scale-up, 3 shrink, 4 slide and 5 fade-out.
     * Stage 6, or any other value, draws the static final layout.
     */
    int stage;

    /**
     * Intrinsic drawable sizes cached in init; every stage positions the icon and text from these.
     */
    private int iconWidth, iconHeight, textWidth, textHeight;

    public GooglePlayAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GooglePlayAnimView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs from both constructors, so the fade-in clock starts when the view is created, not when
     * it is first drawn.
     */
    private void init() {

        iconDrawable = getResources().getDrawable(R.drawable.jw);
        iconWidth = iconDrawable.getIntrinsicWidth();
        iconHeight = iconDrawable.getIntrinsicHeight();
        iconDrawable.setBounds(0, 0, iconWidth, iconHeight);

        textDrawable = getResources().getDrawable(R.drawable.jv);
        textWidth = textDrawable.getIntrinsicWidth();
        textHeight = textDrawable.getIntrinsicHeight();
        textDrawable.setBounds(0, 0, textWidth, textHeight);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);

        iconBitmap = BitmapUtils.toBitmap(iconDrawable);

        initFadeIn();

        initScaleUp();

        initShrink();

        initSlide();

        initFadeOut();

        stage = 1;
    }

    /**
     * 初始化fadein动画(透明度渐变,大小变换)的ValueAnimator
     */
    private void initFadeIn() {
        fadeInAnimator = ValueAnimator.ofFloat(0, 1f);
        fadeInAnimator.setDuration(400);
        // Only the fade-in animator starts here; each stage's end moves to the next stage and
        // starts its animator, and the fade-out's end leaves the final layout.
        fadeInAnimator.start();
        // This end handler is the only path into stage 2, and cancelling a running fade-in also
        // fires it.
        fadeInAnimator.addListener(new NoOpAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                stage = 2;
                scaleUpAnimator.start();
            }
        });

        maskPaint = new Paint();
        maskPaint.setColor(Color.CYAN);
        maskPaint.setAntiAlias(true);
        // SRC_IN keeps the icon's pixels only where makeCircleBitmap has already painted the
        // circle, so the icon appears cut to a disc.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        checkDrawable = getResources().getDrawable(R.drawable.jx);
        checkDrawable.setBounds(0, 0, checkDrawable.getIntrinsicWidth(),
                checkDrawable.getIntrinsicHeight());
    }

    /**
     * 初始化scaleup动画(放大)的ValueAnimator
     */
    private void initScaleUp() {
        // Starts at 1.15, the scale the fade-in frames use, and ends at 1.4, the scale drawShrink
        // starts from, so the icon size does not jump between stages.
        scaleUpAnimator = ValueAnimator.ofFloat(1.15f, 1.4f);
        scaleUpAnimator.setDuration(300);
        scaleUpAnimator.addListener(new NoOpAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                stage = 3;
                shrinkAnimator.start();
            }
        });
    }

    /**
     * 初始化缩小动画的ValueAnimator
     */
    private void initShrink() {
        // A plain 0-to-1 fraction, which drawShrink turns into a scale from 1.4 down to 1 and a
        // leftward offset.
        shrinkAnimator = ValueAnimator.ofFloat(0, 1);
        shrinkAnimator.setDuration(600);
        shrinkAnimator.addListener(new NoOpAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                stage = 4;
                slideAnimator.start();
            }
        });
    }

    /**
     * 初始化slide in动画(左滑并淡入)的ValueAnimator
     */
    private void initSlide() {
        slideAnimator = ValueAnimator.ofFloat(0f, 1f);
        slideAnimator.setDuration(800);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.addListener(new NoOpAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                stage = 5;
                fadeOutAnimator.start();
            }
        });
    }

    /**
     * 初始化fade out动画(图标与文字淡出)的ValueAnimator
     */
    private void initFadeOut() {
        // Counts down from 1 to 0; drawFadeOut reads the value directly as the alpha factor for
        // the icon and text.
        fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimator.setDuration(400);
        fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimator.addListener(new NoOpAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                stage = 6;
            }
        });
    }

    /**
     * @param image
     * @param radius
     * @return 将图片以一定的radius切出一个剪影
     */
    private Bitmap makeCircleBitmap(Bitmap image, float radius) {
        // Returns a new bitmap the size of image on every call, so the caller must recycle it, as
        // drawFadeIn does after each frame.
        Bitmap output = Bitmap.createBitmap(image.getWidth(),
                image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());

        // Starts fully transparent so that, with SRC_IN, everything outside the circle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(image.getWidth() / 2, image.getHeight() / 2, radius,
                circlePaint);
        canvas.drawBitmap(image, rect, rect, maskPaint);
        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        switch (stage) {
            case 1:
                drawFadeIn(canvas);
                break;
            case 2:
                drawScaleUp(canvas);
                break;
            case 3:
                drawShrink(canvas);
                break;
            case 4:
                drawSlide(canvas);
                break;
            case 5:
                drawFadeOut(canvas);
                break;
            default:
                drawFinal(canvas);
        }

        // Requests another frame after every draw in every stage, including the final one. This is
        // how animator progress reaches the screen without any update listeners.
        invalidate();
    }

    /**
     * 画出渐入动画的每一帧(圆形剪影逐渐扩大,对勾逐渐放大)
     *
     * @param canvas
     */
    private void drawFadeIn(Canvas canvas) {
        if (!fadeInAnimator.isRunning()) {

        }

        float percent = fadeInAnimator.getAnimatedFraction();

        Bitmap iconAlphaAni = null;

        // The first 20% of the 400 ms fade-in (80 ms) draws nothing.
        if (percent < 0.2) {
            // do nothing
        } else {

            // The radius grows with the fraction. For a 100 px wide icon at 0.5 it is 50, so the
            // disc just reaches the icon's sides; at 1.0 it is 100.
            iconAlphaAni = makeCircleBitmap(iconBitmap, percent * (iconWidth));

            canvas.save();
            // Centres the icon at its size after scaling by 1.15, the scale the zoom stage starts
            // from.
            canvas.translate(
                    (getMeasuredWidth() - iconWidth * 1.15f) / 2,
                    (getMeasuredHeight() - iconHeight * 1.15f) / 2);
            canvas.scale(1.15f, 1.15f);
            canvas.drawBitmap(iconAlphaAni, 0, 0, circlePaint);
            canvas.restore();

            // recycle
            iconAlphaAni.recycle();

            canvas.save();
            // Maps fractions 0.2 to 1.0 onto scales 1 to 5; at 0.6 the scale is (0.4 / 0.8) * 4 +
            // 1 = 3. The check is drawn after the icon, so it sits on top, centred the same way.
            float checkScale = (percent - 0.2f) / 0.8f * 4 + 1.0f;
            canvas.translate(
                    (getMeasuredWidth() - checkDrawable.getIntrinsicWidth()
                            * checkScale) / 2,
                    (getMeasuredHeight() - checkDrawable.getIntrinsicHeight()
                            * checkScale) / 2);
            canvas.scale(checkScale, checkScale);
            checkDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 画出放大动画的每一帧
     *
     * @param canvas
     */
    private void drawScaleUp(Canvas canvas) {
        // The translate centres the icon at its scaled size. For example, a 100 px icon at scale
        // 1.4 in a 500 px wide view starts at x = (500 - 140) / 2 = 180.
        float scale = (float) scaleUpAnimator.getAnimatedValue();
        if (scaleUpAnimator.isRunning()) {
            canvas.save();
            canvas.translate((getMeasuredWidth() - iconWidth * scale) / 2,
                    (getMeasuredHeight() - iconHeight * scale) / 2);
            canvas.scale(scale, scale);
            iconDrawable.draw(canvas);
            canvas.restore();

        } else {

        }
    }

    /**
     * 画出缩小动画的每一帧
     *
     * @param canvas
     */
    private void drawShrink(Canvas canvas) {
        if (shrinkAnimator.isRunning()) {
            float progress = shrinkAnimator.getAnimatedFraction();
            // Scale falls from about 1.4 at the start to 1 at the end, picking up where the zoom
            // stopped.
            float scale =
                    1 + 0.39999998f * (1 - progress);
            // The distance the icon must move so its left edge lands where drawFinal's row starts:
            // half the row width minus half the icon width. With a 100 px icon and 200 px text
            // this is 327 / 2 - 50 = 113, using integer division.
            int left = (iconWidth + textWidth + 27) / 2 - iconWidth / 2;
            // The shrink covers at most iconHeight of that distance; with a 100 px high icon it
            // moves 100 px and leaves 13 for drawSlide.
            left = (iconHeight <= left) ? iconHeight : left;
            float startX =
                    (getMeasuredWidth() - iconWidth * scale) / 2 - progress
                            * left;
            canvas.save();
            canvas.translate(startX,
                    (getMeasuredHeight() - iconHeight * scale) / 2);
            canvas.scale(scale, scale);
            iconDrawable.draw(canvas);
            canvas.restore();
        } else {

        }
    }

    /**
     * 画出slide in带淡入的动画的每一帧
     *
     * @param canvas
     */
    private void drawSlide(Canvas canvas) {

        if (slideAnimator.isRunning()) {
            float progress = slideAnimator.getAnimatedFraction();
            int left = (iconWidth + textWidth + 27) / 2 - iconWidth / 2;
            int shifted = (iconHeight <= left) ? iconHeight : left;
            // The part of the distance the shrink did not cover. In the example above it is 113 -
            // 100 = 13, so the icon ends at centre minus 113, matching drawFinal's row start up to
            // integer rounding.
            float remaining = left - shifted;
            float startX =
                    (getMeasuredWidth() - iconWidth) / 2 - shifted - progress
                            * remaining;
            canvas.save();
            canvas.translate(startX, (getMeasuredHeight() - iconHeight) / 2);
            iconDrawable.draw(canvas);
            canvas.restore();

            canvas.save();
            // The text sits 27 px right of the icon, the same gap drawFadeOut and drawFinal use,
            // and its alpha rises from 0 to 255 with progress.
            canvas.translate(startX + iconWidth + 27,
                    (getMeasuredHeight() - textHeight) / 2);
            textDrawable.setAlpha((int) (255 * progress));
            textDrawable.draw(canvas);
            canvas.restore();

        } else {

        }
    }

    /**
     * 此阶段图标与文字同时淡出
     *
     * @param canvas
     */
    private void drawFadeOut(Canvas canvas) {

        if (fadeOutAnimator.isRunning()) {
            float progress = (float) fadeOutAnimator.getAnimatedValue();
            // Row width is the icon plus the 27 px gap plus the text; integer division then
            // centres the row, for example (1000 - 327) / 2 = 336.
            int rowWidth = iconWidth + textWidth + 27;
            float startX = (getMeasuredWidth() - rowWidth) / 2;
            // draw icon
            canvas.save();
            canvas.translate(startX, (getMeasuredHeight() - iconHeight) / 2);
            iconDrawable.setAlpha((int) (255 * progress));
            iconDrawable.draw(canvas);
            canvas.restore();

            // draw text
            canvas.save();
            canvas.translate(startX + iconWidth + 27,
                    (getMeasuredHeight() - textHeight) / 2);
            textDrawable.setAlpha((int) (255 * progress));
            textDrawable.draw(canvas);
            canvas.restore();
        } else {

        }
    }

    /**
     * 绘制最终静止的图标和文字
     *
     * @param canvas
     */
    private void drawFinal(Canvas canvas) {

        // Uses the same row geometry as drawFadeOut without setting alpha, so the resting layout
        // matches the fade-out's positions.
        int rowWidth = iconWidth + textWidth + 27;
        float startX = (getMeasuredWidth() - rowWidth) / 2;

        // draw icon
        canvas.save();
        canvas.translate(startX, (getMeasuredHeight() - iconHeight) / 2);
        iconDrawable.draw(canvas);
        canvas.restore();

        // draw text
        canvas.save();
        canvas.translate(startX + iconWidth + 27,
                (getMeasuredHeight() - textHeight) / 2);
        textDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 分别为淡出动画，slide in动画等ValueAnimator 设置cancel
     */
    public void cancelAnimations() {
        // Each animator is set to null once it is cancelled. Cancelling the running stage ends it,
        // which starts the next one, cancelled in turn, so the view is left on the final layout.
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }

        if (scaleUpAnimator != null) {
            scaleUpAnimator.cancel();
            scaleUpAnimator = null;
        }

        if (shrinkAnimator != null) {
            shrinkAnimator.cancel();
            shrinkAnimator = null;
        }

        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }

        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
    }

}
