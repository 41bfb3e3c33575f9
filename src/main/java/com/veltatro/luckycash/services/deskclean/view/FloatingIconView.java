/*
 * Draws an icon with its shadow straight onto the canvas and moves them through three values of
 * state: 0 still at (x, y), 1 flying toward a screen edge, and 2 dropping off the top.
 * animateFlyTo turns a release point and fling velocity into a three-point path and picks the
 * nearest edge. dispatchDraw then places the icon on that path by elapsed time, redrawing each
 * frame until 300 ms pass, then snaps it to the target and sends its position and edge through
 * EarnCallBackManager. animateDrop moves y up and out over 800 ms and reports the start and end of
 * the drop through the same manager.
 */
package com.veltatro.luckycash.services.deskclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.utils.BezierUtil;
import com.veltatro.luckycash.utils.DensityUtils;

public class FloatingIconView extends ViewGroup {
    private Context context;
    private ImageView iconImage;
    private ImageView shadowImage;

    /**
     * Top-left drawing position of the icon in view pixels; x is stored already shifted by
     * centerIconX.
     */
    private int x = 0;
    private int y = 0;
    private int iconWidth = 0;
    private int iconHeight = 0;
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Length of the drop animation in animateDrop, in milliseconds.
     */
    private static int hideDurationMs = 800;

    /**
     * Control points for the flight; path holds references to the same three Point objects, which
     * animateFlyTo refills on each fling.
     */
    private Point[] path;
    private Point startPoint;
    private Point endPoint;
    private Point midPoint;

    private int travelDistance;
    private int containerWidth;
    private int screenWidth;
    private int screenHeight;

    private final int shadowHeight, shadowWidth;
    private int verticalMargin;

    private long startTime;

    /**
     * Edge chosen by animateFlyTo: 1 left, 2 top, 3 right, 4 bottom. It is sent as the message
     * object when a flight ends and is read by updateEdgePosition.
     */
    private int edgeSide;

    /**
     * 0 idle, 1 flying, 2 dropping; dispatchDraw chooses what and where to draw from it.
     */
    protected int state;

    public FloatingIconView(Context context, int containerWidth) {
        super(context);
        this.context = context;
        iconImage = new ImageView(this.context);
        iconImage.setImageResource(R.drawable.jh);

        shadowImage = new ImageView(this.context);
        shadowImage.setImageResource(R.drawable.jc);

        // With inJustDecodeBounds only the bitmap sizes are read. The same options object is
        // reused for the shadow, so the icon's size must be copied out before the second decode
        // overwrites it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(this.context.getResources(), R.drawable.jh, options);

        x = 0;
        y = 0;
        iconWidth = options.outWidth;
        iconHeight = options.outHeight;
        BitmapFactory.decodeResource(this.context.getResources(), R.drawable.jc, options);
        shadowWidth = options.outWidth;
        shadowHeight = options.outHeight;

        endPoint = new Point();
        midPoint = new Point();
        startPoint = new Point();

        // 10 dp and 250 dp converted to pixels; verticalMargin is how far clampY lets the icon
        // pass the top or bottom edge.
        verticalMargin = (int) (10 * DensityUtils.density);
        travelDistance = (int) (250 * DensityUtils.density);
        this.containerWidth = containerWidth;
    }

    /**
     * The two images are drawn by dispatchDraw after translating the canvas, so each is laid out
     * at the origin at its own bitmap size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (iconImage != null)
            iconImage.layout(0, 0, iconWidth, iconHeight);
        if (shadowImage != null)
            shadowImage.layout(0, 0, shadowWidth, shadowHeight);
    }

    public void setPosition(int x, int y) {
        setPositionAndInvalidate(x, y, true);
    }

    public void setPositionAndInvalidate(int x, int y, boolean invalidate) {
        this.x = centerIconX(x);
        this.y = y;

        if (invalidate)
            invalidate();
    }

    /**
     * Turns a container's left edge into the icon's left edge so the icon is centred on the
     * container: x 100 with a 60 px icon and an 80 px container gives 100 - 30 + 40 = 110.
     */
    private int centerIconX(int x) {
        return x - iconWidth / 2 + containerWidth / 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Point curPos;
        switch (state) {
            case 0:
                // The shadow is drawn first, three quarters of an icon height lower, so the icon
                // overlaps it.
                canvas.save();
                canvas.translate(x, y + iconHeight * 0.75f);
                shadowImage.draw(canvas);
                canvas.restore();
                canvas.save();
                canvas.translate(x, y);
                iconImage.draw(canvas);
                canvas.restore();
                break;
            case 1:
                // Progress comes from wall-clock time over a fixed 300 ms flight, so 150 ms
                // elapsed gives about 0.5; the added 0.1 keeps it just above 0 on the first frame.
                final long timeOffset = System.currentTimeMillis() - startTime;
                float progress = (timeOffset + 0.1f) / 300;

                curPos = BezierUtil.calculatePoint(path, progress);
                if (progress < 1.0f) {
                    float curX = curPos.x;
                    float curY = curPos.y;

                    // While in flight the icon may leave the view by up to half its width
                    // horizontally and by verticalMargin vertically.
                    curX = clampX(curX);
                    curY = clampY(curY);

                    canvas.save();
                    canvas.translate(curX, curY + iconHeight * 0.75f);
                    shadowImage.draw(canvas);
                    canvas.restore();
                    canvas.save();
                    canvas.translate(curX, curY);
                    iconImage.draw(canvas);
                    canvas.restore();

                } else {
                    // At or past the end, the icon is snapped to the target, the final position
                    // and edgeSide are sent out, and state returns to 0.
                    x = targetX;
                    y = targetY;

                    canvas.save();
                    canvas.translate(x, y + iconHeight * 0.75f);
                    shadowImage.draw(canvas);
                    canvas.restore();
                    canvas.save();
                    canvas.translate(targetX, targetY);
                    iconImage.draw(canvas);
                    canvas.restore();

                    Message msg = new Message();
                    msg.what = 130006;
                    msg.arg1 = targetX;
                    msg.arg2 = targetY;
                    msg.obj = edgeSide;
                    EarnCallBackManager.getInstance().sendMessage(130000, msg);

                    state = 0;
                }
                // Redraws in both branches, so the frame after arrival is drawn once more, now in
                // state 0.
                invalidate();
                break;
            case 2:
                // While dropping, only the icon is drawn, without its shadow.
                canvas.save();
                canvas.translate(x, y);
                if (iconImage != null) {
                    iconImage.draw(canvas);
                }
                canvas.restore();
                break;

        }
    }

    private float clampX(float curX) {
        // Allows x from -iconWidth/2 to width - iconWidth/2: in a 1080 px view with a 60 px icon,
        // the range is -30 to 1050.
        final int maxOffX = getWidth() - iconWidth;

        //防止圆圈出界
        if (curX < -iconWidth / 2)
            curX = -iconWidth / 2;
        if (curX > maxOffX + iconWidth / 2)
            curX = maxOffX + iconWidth / 2;
        return curX;
    }

    private float clampY(float curY) {
        // Allows y from -verticalMargin to height - iconHeight + verticalMargin.
        final int maxOffY = getHeight() - iconHeight;

        //防止圆圈出界
        float clampedY = curY;
        if (curY < -verticalMargin)
            clampedY = -verticalMargin;
        if (curY > maxOffY + verticalMargin)
            clampedY = maxOffY + verticalMargin;
        return clampedY;
    }

    /**
     * The screen size replaces the view's size in animateFlyTo when
     * DensityUtils.shouldUseScreenSize() is true and the view is wider than it is tall.
     */
    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    public void animateFlyTo(int endX, int endY, int velocityX, int velocityY) {
        // endX and endY are the release point and become the start of the path; only x is centred.
        endX = centerIconX(endX);
        int realWidth = getWidth();
        int realHeight = getHeight();

        if (DensityUtils.shouldUseScreenSize() && realWidth > realHeight) {
            realWidth = screenWidth;
            realHeight = screenHeight;
        }

        int startX = endX;
        int startY = endY;

        // The middle control point is where the velocity would carry the icon in 150 ms, with
        // velocity taken per second: a velocityX of 2000 gives 2000 * 300 / 2 / 1000 = 300 px.
        int offsetX = velocityX * 300 / 2 / 1000;
        int offsetY = velocityY * 300 / 2 / 1000;
        int midX = startX + offsetX;
        int midY = startY + offsetY;
        midPoint.x = midX;
        midPoint.y = midY;

        final int maxOffX = realWidth - iconWidth;
        final int maxOffY = realHeight - iconHeight;


        //计算最短距离的边和位置
        startTime = System.currentTimeMillis();

        state = 1;
        // midX and midY are clamped at 0 only for picking the edge; midPoint keeps the unclamped
        // values.
        if (midX < 0)
            midX = 0;
        if (midY < 0)
            midY = 0;
        // Picks the edge nearest the middle point, with ties going left, right, top, then bottom.
        // With a 1080 x 1920 area and a 60 px icon, maxOffX is 1020 and maxOffY is 1860. A middle
        // point of (100, 900) gives distances of 100, 920, 900 and 960, so the icon flies left to
        // (-60, 900).
        int minTravel = Math.min(maxOffX - midX, midX);
        minTravel = Math.min(minTravel, midY);
        minTravel = Math.min(minTravel, maxOffY - midY);
        if (midX == minTravel) {
            // Left and right targets put the icon one width past the edge, fully out of sight; top
            // and bottom targets keep it inside at y 0 or maxOffY.
            targetX = -iconWidth;
            targetY = midY;
            edgeSide = 1;//left
        } else if (maxOffX - midX == minTravel) {
            targetX = maxOffX + iconWidth;
            targetY = midY;
            edgeSide = 3;//right
        } else if (midY == minTravel) {
            targetX = midX;
            targetY = 0;
            edgeSide = 2;//top
        } else if (maxOffY - midY == minTravel) {
            targetX = midX;
            targetY = maxOffY;
            edgeSide = 4;//bottom
        }

        endPoint.x = targetX;
        endPoint.y = targetY;

        startPoint.x = startX;
        startPoint.y = startY;

        path = new Point[3];
        path[0] = startPoint;
        path[1] = midPoint;
        path[2] = endPoint;

        // Timing is taken again right before the redraw request, so the 300 ms flight is counted
        // from here.
        startTime = System.currentTimeMillis();
        state = 1;
        invalidate();
    }

    public void animateDrop(final int startY) {
        final IntEvaluator evaluator = new IntEvaluator();

        // The drop is centred horizontally in the view and runs y from startY to minus the icon
        // and shadow heights, so both leave past the top.
        x = getWidth() / 2 - iconWidth / 2;

        ValueAnimator dropAnimator = ObjectAnimator.ofFloat(0.0f, 1.0f);
        dropAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percentage = animation.getAnimatedFraction();
                y = evaluator.evaluate(percentage, startY, -iconHeight - shadowHeight);
                invalidate();
            }
        });
        dropAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = 2;
                EarnCallBackManager.getInstance().sendEmptyMessage(130000, 130007);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = 0;
                EarnCallBackManager.getInstance().sendEmptyMessage(130000, 130008);
            }
        });

        state = 2;
        dropAnimator.setDuration(hideDurationMs);
        dropAnimator.start();
    }

    /**
     * While a flight is under way, moves its target to the same edge of the view's new size.
     * Coordinates along the edge are scaled by newHeight / newWidth, which keeps their proportion
     * when the old height equals the new width, as on a rotation: going from 1080 x 1920 to 1920 x
     * 1080, a left-edge targetY of 960 becomes 1080 * 960 / 1920 = 540. The zero checks skip the
     * scaling when the divisor would be 0.
     */
    public void updateEdgePosition() {
        int newWidth = getWidth();
        int newHeight = getHeight();

        if (state == 1) {
            int oldTargetX = targetX, oldTargetY = targetY;

            if (edgeSide == 1) {
                targetX = -iconWidth;
                if (newWidth != 0) {
                    targetY = newHeight * oldTargetY / newWidth;
                }
            } else if (edgeSide == 3) {
                targetX = newWidth;
                if (newWidth != 0) {
                    targetY = newHeight * oldTargetY / newWidth;
                }
            } else if (edgeSide == 2) {
                targetY = 0;
                if (newHeight != 0) {
                    targetX = newWidth * oldTargetX / newHeight;
                }
            } else if (edgeSide == 4) {
                targetY = newHeight - iconHeight;
                if (newHeight != 0) {
                    targetX = newWidth * oldTargetX / newHeight;
                }
            }
        }
    }
}
