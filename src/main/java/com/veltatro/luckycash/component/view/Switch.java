package com.veltatro.luckycash.component.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's own on/off switch: a rounded track with a round thumb. It takes no touches itself;
 * its row flips it with toggle() (animated) or setCheckedImmediately().
 */
public class Switch extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int trackOnColor = 0xFF4CAF50;
    private int trackOffColor = 0xFFBDBDBD;
    private int thumbOnColor = 0xFFFFFFFF;
    private int thumbOffColor = 0xFFFFFFFF;
    private boolean checked;
    /** The thumb's place, 0 at the off end and 1 at the on end. */
    private float position;
    private OnCheckedChangeListener listener;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setColors(int trackOnColor, int trackOffColor, int thumbOnColor, int thumbOffColor) {
        this.trackOnColor = trackOnColor;
        this.trackOffColor = trackOffColor;
        this.thumbOnColor = thumbOnColor;
        this.thumbOffColor = thumbOffColor;
        invalidate();
    }

    /** Flips the state, sliding the thumb across. */
    public void toggle() {
        setChecked(!checked);
        ValueAnimator animator = ValueAnimator.ofFloat(position, checked ? 1 : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Sets the state with the thumb already at its end. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        position = checked ? 1 : 0;
        invalidate();
    }

    private void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(checked ? trackOnColor : trackOffColor);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(checked ? thumbOnColor : thumbOffColor);
        canvas.drawCircle(radius + position * (getWidth() - 2 * radius), radius, radius * 0.8f, paint);
    }
}
