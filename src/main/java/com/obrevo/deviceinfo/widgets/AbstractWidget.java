/*
 * Base for widgets drawn on a shared Canvas at an offset of leftX and leftY. Subclasses implement
 * draw in local coordinates and use the protected helpers, which add the offset. Colours, typeface
 * and sizes are set through the setters before draw reads them.
 */
package com.obrevo.deviceinfo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

abstract class AbstractWidget {

    protected Context context;
    protected int leftX;
    protected int leftY;
    protected int width;
    protected int height;
    protected float padding;
    protected int activeColor;
    protected int disabledColor;
    protected Typeface typeface;
    /**
     * Both sizes stay at 10 until a setter changes them.
     */
    protected float textSize = 10f;
    protected float titleSize = 10f;

    public AbstractWidget(Context context, int leftX, int leftY, int width, int height, float padding) {
        this.context = context;
        this.leftX = leftX;
        this.leftY = leftY;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    public abstract void draw(Canvas canvas);

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
    }

    public void setDisabledColor(int disabledColor) {
        this.disabledColor = disabledColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    /**
     * The helpers add the widget offset, so a subclass passes local coordinates; for example x 5
     * with leftX 100 draws at 105.
     */
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.drawText(text, leftX + x, leftY + y, paint);
    }

    protected void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        canvas.drawLine(leftX + x1, leftY + y1, leftX + x2, leftY + y2, paint);
    }

    protected void drawCircle(Canvas canvas, float cx, float cy, float radius, Paint paint) {
        canvas.drawCircle(leftX + cx, leftY + cy, radius, paint);
    }

    /**
     * The given rect is moved in place, so passing the same RectF again would shift it a second
     * time.
     */
    protected void drawRoundRect(Canvas canvas, RectF rect, float rx, float ry, Paint paint) {
        rect.set(leftX + rect.left, leftY + rect.top, leftX + rect.right, leftY + rect.bottom);
        canvas.drawRoundRect(rect, rx, ry, paint);
    }
}
