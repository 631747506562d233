/*
 * Draws a battery panel: a title, labelled rows for level, temperature and voltage on the right,
 * and an outlined battery on the left whose fill bar tracks the level. Each draw call reads the
 * fields set through the setters, and animOffset persists between calls, so repeated draws animate
 * a charging sweep. While plugged in, a bolt glyph from an asset font is drawn over the bar; when
 * unplugged at 20 percent or more, the level is printed centred in the fill.
 */
package com.obrevo.deviceinfo.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.obrevo.deviceinfo.App;

import java.util.Calendar;

import live.wallpaper.phone.battery.info.R;

public class BatteryWidget extends BaseWidget {

	int chargingColor;

	int batteryLevel;
	int plugged;
	int temperature;
	int voltage;

	float animOffset;
	float animStep = 0.5f;

	//typefaces
	Typeface boltTypeface;

	public BatteryWidget(Context c, int x, int y, int width, int height, float padding) {
		super(c, x, y, width, height, padding);

        boltTypeface = Typeface.createFromAsset(c.getAssets(), "lightning.ttf");
	}

	/**
	 * Works in absolute canvas coordinates, so callers pass positions with the origin already
	 * added; it moves to half a text size left and half the glyph width up, then rotates the glyph
	 * a quarter turn.
	 */
	private void drawBolt(Canvas c, float x, float y, Paint p) {
		float dx = x - p.getTextSize() / 2;
		float dy = y - p.measureText("r") / 2;
		c.save();
		c.translate(dx, dy);
		c.rotate(90f, 0, 0);
		c.drawText("r", 0, 0, p);
		c.restore();
	}

	public void draw(Canvas c) {
		Paint p = new Paint();
		p.setTypeface(typeface);
		p.setColor(color);
		p.setTextAlign(Paint.Align.LEFT);
		p.setShadowLayer(7f, 0f, 0f, color);

		// Splits the height into four rows; with a height of 200 the labels land at baselines 50,
		// 100 and 150, and the values are right-aligned at width minus padding on the same rows.
		int rowHeight = height / 4;

		int textX = (int) (width / 1.45);

		int rowCursor = 0;

		p.setTextSize(titleTextSize);
		drawText(c, "\u25ba " + App.getCachedString(R.string.battery), padding, 0, p);

		p.setTextSize(textSize);
		drawText(c, App.getCachedString(R.string.level), textX, rowCursor += rowHeight, p);
		drawText(c, App.getCachedString(R.string.temp), textX, rowCursor += rowHeight, p);
		drawText(c, App.getCachedString(R.string.volt), textX, rowCursor += rowHeight, p);

		p.setTextAlign(Paint.Align.RIGHT);

		rowCursor = rowHeight * 2;
        drawText(c, temperature + " \u00bac", width - padding, rowCursor, p);

		rowCursor += rowHeight;
        drawText(c, voltage + " mv", width - padding, rowCursor, p);

		rowCursor = rowHeight;
		p.setTextSize((int) (titleTextSize * 1.4));
        drawText(c, batteryLevel + " %", width - padding, rowCursor, p);

		float strokeWidth = width / 80f;

		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(strokeWidth);
		RectF r = new RectF(padding, padding / 2, textX - padding * 2, height - padding);
		drawRoundRect(c, r, width / 24f, width / 24f, p);

		p.setStyle(Paint.Style.FILL);
		r = new RectF(textX - padding * 2, height / 2f - padding, textX - 1.5f * padding, height / 2f + padding / 2);
		drawRoundRect(c, r, width / 480f, width / 480f, p);

		// lineHeight is the outline's height and centerY its middle, so the fill line, a thick
		// stroke of lineHeight / 1.3, sits centred inside the outline; left and right are inset by
		// two stroke widths.
		float lineHeight = (height - padding) - padding / 2;
		float centerY = padding / 2 + lineHeight / 2;

		Paint lightingLine = new Paint();
		lightingLine.setColor(color);
		lightingLine.setStrokeWidth(lineHeight / 1.3f);

        float left = padding + strokeWidth * 2;
        float right = textX - padding * 2 - strokeWidth * 2;

		// While charging below 95 percent, animOffset bounces between the level and 100 in
		// half-percent steps, reversing animStep at each bound, and a translucent line is drawn
		// out to it.
		if (plugged > 0 && batteryLevel < 95) {
			if (animOffset < batteryLevel) {
				animOffset = batteryLevel;
				animStep *= -1;
			}

			if (animOffset > 100f) {
				animOffset = 100;
				animStep *= -1;
			}

			animOffset += animStep;
            float offset = animOffset / 100f * (right - left);

			lightingLine.setAlpha(100);
            drawLine(c, left, centerY, left + offset, centerY, lightingLine);
		}

		lightingLine.setAlpha(255);

		// Unplugged below 20 percent, the fill drops to alpha 100 on even seconds, so it blinks
		// across redraws.
		if (plugged == 0 && batteryLevel < 20) {
			int second = Calendar.getInstance().get(Calendar.SECOND);
			if (second % 2 == 0) {
				lightingLine.setAlpha(100);
			}
		}

        float offset = batteryLevel / 100f * (right - left);
        drawLine(c, left, centerY, left + offset, centerY, lightingLine);

		if (plugged > 0) {
			Paint boltPaint = new Paint();
			boltPaint.setTypeface(boltTypeface);
			boltPaint.setTextSize(width / 3f);
			boltPaint.setColor(chargingColor);

			drawBolt(c, originX + (right + left) / 2 + padding, originY + centerY, boltPaint);
		}
		else if (batteryLevel >= 20) {
			String text = batteryLevel + "%";

			Paint chargePaint = new Paint();
			chargePaint.setTypeface(typeface);
			chargePaint.setShadowLayer(10f, 10f, 10f, accentColor);
			chargePaint.setTextAlign(Paint.Align.CENTER);

			float l = 10f;
			chargePaint.setTextSize(width / l);
			chargePaint.setColor(chargingColor);
			// Raises the divisor by one at a time from 10, shrinking the text to width / l until
			// the label fits within the filled length.
			while (chargePaint.measureText(text) > offset) {
				l += 1f;
				chargePaint.setTextSize(width / l);
			}

			Rect rect = new Rect();
			chargePaint.getTextBounds(text, 0, text.length(), rect);
            // Subtracting the bounds' exact centre puts the text's vertical middle on centerY.
            drawText(c, text, left + offset / 2, centerY - rect.exactCenterY(), chargePaint);
		}
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public void setChargingColor(int chargingColor) {
		this.chargingColor = chargingColor;
	}

	public void setPlugged(int plugged) {
		this.plugged = plugged;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}
}
