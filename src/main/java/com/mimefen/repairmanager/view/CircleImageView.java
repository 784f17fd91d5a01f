/*
 * Clips an ImageView's drawing to the largest centred circle and draws a stroke ring just inside
 * its edge. The colour and width setters redraw at once.
 */
package com.mimefen.repairmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture is clipped to a circle, with a border ring round it. */
public class CircleImageView extends ImageView {

	/**
	 * Reset and refilled on every draw instead of allocating a new path.
	 */
	private final Path clip = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke width starts at 0, which Paint draws as a hairline.
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.BLACK);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// For example, a 100×60 view gives cx 50, cy 30 and radius 30.
		float radius = Math.min(cx, cy);
		clip.reset();
		clip.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore limit the clip to the picture, so the ring is drawn without it.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		// Pulling in by half the stroke keeps the whole ring inside the circle: width 4 on radius
		// 30 strokes from 26 to 30.
		canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
	}
}
