/*
 * Draws one horizontal dashed line across the full width of the view, using a stroke paint built
 * once in the constructors and reused by every onDraw.
 */
package com.veltatro.luckycash.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.utils.DensityUtils;

public class DashedLineView extends View {
	private Paint paint;

	public DashedLineView(Context context) {
		super(context);
		initPaint();
	}

	public DashedLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.eh));
		paint.setStrokeWidth(20);

		// Dashes are 2 dp long with 4 dp gaps, converted to pixels, and the pattern starts 1 pixel
		// into the first dash.
		DashPathEffect pathEffect = new DashPathEffect(new float[] { DensityUtils.dpToPx(2f), DensityUtils.dpToPx(4f) }, 1);
		paint.setPathEffect(pathEffect);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path path = new Path();
		// The path runs at y = 5 with a stroke 20 pixels wide centred on it, so only the part of
		// the stroke inside the view's bounds shows.
		path.moveTo(0, 5);
		path.lineTo(getWidth(), 5);
		canvas.drawPath(path, paint);
	}

}
