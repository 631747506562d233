/*
 * Draws a compass panel whose ring turns toward a target heading set through setTargetAzimuth.
 * Each draw call moves the displayed azimuth at most 5 degrees the shorter way round, so repeated
 * redraws animate the turn. A fixed north arrow and tick marks are drawn first; the canvas is then
 * rotated by the negative azimuth, so the four arcs and the N, E, S, W letters move opposite the
 * heading.
 */
package com.obrevo.deviceinfo.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.obrevo.deviceinfo.App;

import live.wallpaper.phone.battery.info.R;

public class CompassWidget extends BaseWidget {

	/**
	 * -1 marks that no heading has been shown yet; the first draw jumps straight to the target.
	 */
	int azimuth = -1;
	int targetAzimuth;

	public CompassWidget(Context c, int x, int y, int width, int height, float padding) {
		super(c, x, y, width, height, padding);
	}

	public void draw(Canvas c) {
		//rotate to target azimuth
		if (azimuth == -1) {
			azimuth = targetAzimuth;
		}

		int speed = 5;

		// Example: from 350 toward 10 the difference is 340, so the step stays +5 and wraps
		// through 355 and 0, then 5, then snaps to 10 once within 5 degrees.
		int diff = Math.abs(azimuth - targetAzimuth);
		if (diff > speed) {
			if (azimuth < targetAzimuth) {
				//go forward
				if (diff > 180) speed = -speed;
				azimuth += speed;
			}
			else if (azimuth > targetAzimuth) {
				//go back
				if (diff <= 180) speed = -speed;
				azimuth += speed;
			}
		}
		else {
			azimuth = targetAzimuth;
		}

		if (azimuth < 0) azimuth += 360;
		if (azimuth > 359) azimuth -= 360;

		Paint p = new Paint();
		p.setTypeface(typeface);
		p.setColor(color);
		p.setTextAlign(Paint.Align.LEFT);
		p.setShadowLayer(7f, 0, 0, color);
		p.setTextSize(titleTextSize);
		drawText(c, "\u25ba " + App.getCachedString(R.string.compass), padding, 0, p);

		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(width / 100f);
		float radius = Math.min(width, height) / 2.5f;

		c.save();
        // Canvas calls here bypass the base helpers, so the origin is added by hand; the centre is
        // shifted right by half the padding and down by a quarter of it.
        c.translate((int) (originX + padding / 2 + width / 2), (int) (originY + padding / 4 + height / 2));

		Path north = new Path();
		north.moveTo(0, -radius / 1.5f);
		north.lineTo(-radius / 10f, -radius / 3f);
		north.moveTo(-radius / 10f, -radius / 3f);
		north.lineTo(radius / 10f, -radius / 3f);
		north.moveTo(radius / 10f, -radius / 3f);
		north.lineTo(0, -radius / 1.5f);
		north.close();

		c.drawPath(north, p);

		p.setStrokeWidth(width / 100f);
		c.drawLine(radius / 4f, 0, radius / 1.8f, 0, p);
		c.drawLine(-radius / 4f, 0, -radius / 1.8f, 0, p);
		c.drawLine(0, radius / 4f, 0, radius / 1.8f, p);

		p.setStrokeWidth(width / 100f);
		c.rotate(-azimuth, 0, 0);

		p.setColor(accentColor);
		RectF rectF = new RectF(-radius, -radius, +radius, +radius);

		// Four 60-degree arcs start at 15, 105, 195 and 285 degrees, clockwise from the positive x
		// axis, leaving 30-degree gaps centred on the four letters.
		int segmentWidth = 60;
		int gapWidth = 30;
		int seg1 = gapWidth / 2;
		int seg2 = 90 + gapWidth / 2;
		int seg3 = 180 + gapWidth / 2;
		int seg4 = 270 + gapWidth / 2;

		c.drawArc(rectF, seg1, segmentWidth, false, p);
		c.drawArc(new RectF(-radius, -radius, +radius, +radius), seg2, segmentWidth, false, p);
		c.drawArc(new RectF(-radius, -radius, +radius, +radius), seg3, segmentWidth, false, p);
		c.drawArc(new RectF(-radius, -radius, +radius, +radius), seg4, segmentWidth, false, p);

		Paint textPaint = new Paint();
		textPaint.setColor(color);
		textPaint.setShadowLayer(5f, 0, 0, color);
		textPaint.setTextSize(width / 12f);
		textPaint.setTextAlign(Paint.Align.CENTER);

		c.drawText("N", 0, -radius + textPaint.getTextSize() / 2, textPaint);
		c.rotate(90f, 0, 0);
		c.drawText("E", 0, -radius + textPaint.getTextSize() / 2, textPaint);
		c.rotate(90f, 0, 0);
		c.drawText("S", 0, -radius + textPaint.getTextSize() / 2, textPaint);
		c.rotate(90f, 0, 0);
		c.drawText("W", 0, -radius + textPaint.getTextSize() / 2, textPaint);

		c.restore();
	}

	public void setTargetAzimuth(int targetAzimuth) {
		this.targetAzimuth = targetAzimuth;
	}
}
