/*
 * Holds the position, size, padding, colours, text sizes and typeface shared by the on-canvas
 * widgets, and offers drawing helpers that add the widget's top-left origin to widget-local
 * coordinates. Subclasses implement draw, which is called with the target Canvas, and callers use
 * the setters to restyle a widget before it draws.
 */
package com.obrevo.deviceinfo.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

abstract class BaseWidget {

    protected Context context;

    /**
     * Top-left corner position
     */
    protected int originX;
    protected int originY;

    /**
     * Widget sizes
     */
    protected int width;
    protected int height;

    /**
     * Padding
     */
    protected float padding;

    /**
     * Common colors
     */
    protected int color;
    protected int accentColor;

    /**
     * Text sizes
     */
    protected float textSize = 10f;
    protected float titleTextSize = 10f;

    /**
     * Typeface
     */
    protected Typeface typeface;

    public BaseWidget(Context c, int x, int y, int width, int height, float padding) {
        context = c;
        originX = x;
        originY = y;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * Subclasses draw in local coordinates through the helpers below; code that calls the Canvas
     * directly must add originX and originY itself.
     */
    public abstract void draw(Canvas canvas);

    protected void drawCircle(Canvas canvas, float centerX, float centerY, float radius, Paint paint) {
        canvas.drawCircle(originX + centerX, originY + centerY, radius, paint);
    }

    protected void drawLine(Canvas canvas, float startX, float startY, float stopX, float stopY, Paint paint) {
        canvas.drawLine(originX + startX, originY + startY, originX + stopX, originY + stopY, paint);
    }

    /**
     * Shifts the caller's rect in place before drawing, so afterwards it holds canvas coordinates;
     * passing the same RectF again would add the origin a second time.
     */
    protected void drawRoundRect(Canvas canvas, RectF rect, float rx, float ry, Paint paint) {
        rect.set(originX + rect.left, originY + rect.top, originX + rect.right, originY + rect.bottom);
        canvas.drawRoundRect(rect, rx, ry, paint);
    }

    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.drawText(text, originX + x, originY + y, paint);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTitleTextSize(float size) {
        titleTextSize = size;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
