/*
 * Draws a battery panel with a title, level, temperature and voltage rows, and a rounded battery
 * outline with a nub. Inside the outline a bar grows with chargingLevel. While status is above
 * zero a translucent bar sweeps between the level and 100 and a sideways bolt glyph appears. When
 * status is zero and the level is below 20 the bar blinks; from 20 up the percentage is printed
 * inside the bar instead. Values come through setters, and progressLevel and progressStep persist
 * across draw calls, which is what makes repeated draws animate.
 */
package com.obrevo.deviceinfo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.Calendar;

public class BatteryWidget extends AbstractWidget {

    int temperature;
    int chargingLevel;
    int volt;
    /**
     * Read only as above zero, which shows the charging sweep and bolt, or zero, which allows the
     * low-level blink and the percentage.
     */
    int status;
    int iconColor;

    /**
     * Sweep position in percent, moved by progressStep on each draw; the step's sign flips at each
     * bound.
     */
    float progressLevel;
    float progressStep = 0.5f;
    Typeface boltTypeface;

    public BatteryWidget(Context context, int leftX, int leftY, int width, int height, float padding) {
        super(context, leftX, leftY, width, height, padding);

        // The bolt is the "r" glyph of this asset font.
        boltTypeface = Typeface.createFromAsset(context.getAssets(), "lightning.ttf");
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setChargingLevel(int chargingLevel) {
        this.chargingLevel = chargingLevel;
    }

    public void setVolt(int volt) {
        this.volt = volt;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();

        paint.setTypeface(typeface);

        paint.setColor(activeColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setShadowLayer(7F, 0, 0, activeColor);

        // Rows sit at quarters of the height; height 120 puts the three rows at 30, 60 and 90.
        int dy = height / 4;

        // Truncated label column. Width 290 gives 200, and the battery outline ends at labelX - 2 *
        // padding.
        int labelX = (int) (width / 1.45);

        paint.setTextSize(titleSize);
        drawText(canvas, "\u25ba BATTERY", padding, 0, paint);

        paint.setTextSize(textSize);

        drawText(canvas, "level", labelX, dy, paint);
        drawText(canvas, "temp", labelX, dy * 2, paint);
        drawText(canvas, "volt", labelX, dy * 3, paint);

        paint.setTextAlign(Paint.Align.RIGHT);

        // Values are right-aligned to width - padding, opposite the left-aligned labels.
        drawText(canvas, (temperature + " \u00bac"), width - padding, dy * 2, paint);
        drawText(canvas, volt + " mv", width - padding, dy * 3, paint);

        paint.setTextSize((int) (titleSize * 1.4));

        drawText(canvas, chargingLevel + " %", width - padding, dy, paint);

        // Outline stroke scales with width; width 320 gives 4.
        float rectStroke = width / 80f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(rectStroke);

        drawRoundRect(canvas,
                new RectF(padding,
                        padding / 2,
                        labelX - padding * 2,
                        height - padding),
                width / 24f,
                width / 24f, paint);

        paint.setStyle(Paint.Style.FILL);

        // The nub is filled and sits just right of the outline, from labelX - 2 * padding to
        // labelX - 1.5 * padding, about half-height.
        drawRoundRect(canvas,
                new RectF(labelX - padding * 2,
                        (float) height / 2 - padding,
                        labelX - padding * 1.5f,
                        (float) height / 2 + padding / 2f),
                width / 480f,
                width / 480f,
                paint);

        // Inner height of the outline. The bar stroke is this divided by 1.3, centred on centerY.
        float lineStroke = height - padding - padding / 2;
        Paint p = new Paint();
        p.setColor(activeColor);
        p.setStrokeWidth(lineStroke / 1.3f);

        float centerY = (padding / 2) + lineStroke / 2;
        // The bar runs inside the outline, inset by twice the stroke on each side.
        float leftLvl = padding + rectStroke * 2, rightLvl = labelX - padding * 2 - rectStroke * 2;

        // Trace with level 60: progressLevel 0 is below 60, so it becomes 60 and the step flips to
        // -0.5, giving 59.5. The next draw resets it to 60 with step +0.5, and it climbs past 100
        // to 100.5. It is then clamped to 100, the step flips, and it falls back, so the sweep
        // bounces between the level and 100. No sweep is drawn at 95 or above.
        if (status > 0) {
            if (chargingLevel < 95) {
                if (progressLevel < chargingLevel) {
                    progressLevel = chargingLevel;
                    progressStep = progressStep * -1;
                }

                if (progressLevel > 100) {
                    progressLevel = 100;
                    progressStep = progressStep * -1;
                }
                progressLevel += progressStep;
                float progressLength = (rightLvl - leftLvl) * (progressLevel / 100f);
                p.setAlpha(100);
                drawLine(canvas, leftLvl, centerY, leftLvl + progressLength, centerY, p);
            }
        }

        p.setAlpha(255);
        // When not charging and below 20, even seconds draw the bar at alpha 100, so it blinks
        // once per second.
        if (status == 0 && chargingLevel < 20) {
            int sec = Calendar.getInstance().get(Calendar.SECOND);
            if (sec % 2 == 0) {
                p.setAlpha(100);
            }
        }
        float levelLength = (rightLvl - leftLvl) * (chargingLevel / 100f);
        drawLine(canvas, leftLvl, centerY, leftLvl + levelLength, centerY, p);

        if (status > 0) {
            Paint boltPaint = new Paint();
            boltPaint.setTypeface(boltTypeface);
            boltPaint.setTextSize(width / 3f);
            boltPaint.setColor(iconColor);
            // drawBoltIcon draws on the canvas directly, so the widget offset is added here rather
            // than by a helper.
            drawBoltIcon(canvas, leftX + (leftLvl + rightLvl) / 2 + padding, leftY + centerY, boltPaint);
        } else {
            if (chargingLevel >= 20) {
                String amount = chargingLevel + "%";
                Paint ap = new Paint();
                ap.setTypeface(typeface);
                ap.setShadowLayer(10F, 10, 10, disabledColor);
                ap.setTextAlign(Paint.Align.CENTER);
                float measKoef = 10f;
                ap.setTextSize(width / measKoef);
                ap.setColor(iconColor);
                // The text starts at width / 10 and the divisor grows by one until the text fits
                // the filled length; width 300 tries 30, then about 27.3, and so on.
                while (ap.measureText(amount) > levelLength) {
                    measKoef = measKoef + 1;
                    ap.setTextSize(width / measKoef);
                }

                Rect rect = new Rect();
                ap.getTextBounds(amount, 0, amount.length(), rect);

                // The bounds are relative to the baseline, so subtracting their centre puts the
                // text's middle on the bar's centre line.
                drawText(canvas, amount, leftLvl + levelLength / 2, centerY - rect.exactCenterY(), ap);
            }
        }
    }

    /**
     * Moves the origin to the bolt's corner and rotates 90 degrees so the glyph lies sideways;
     * save and restore keep that transform from reaching later drawing.
     */
    private void drawBoltIcon(Canvas canvas, float x, float y, Paint paint) {
        float left = x - paint.getTextSize() / 2;
        float top = y - paint.measureText("r") / 2;
        canvas.save();
        canvas.translate(left, top);
        canvas.rotate(90, 0, 0);
        canvas.drawText("r", 0, 0, paint);
        canvas.restore();
    }
}
