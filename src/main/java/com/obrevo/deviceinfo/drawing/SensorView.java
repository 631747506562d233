/*
 * Draws a square-ish grid and a circle whose position and size follow device tilt. The setters
 * store integer targets, and each draw() first moves the float tilt values half a unit toward
 * their targets through approach(). This eases the circle over several frames instead of jumping.
 * The X and Y tilt shift the circle's centre, and the Z tilt shrinks or grows its radius.
 */
package com.obrevo.deviceinfo.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.obrevo.deviceinfo.App;

import live.wallpaper.phone.battery.info.R;

public class SensorView extends BaseWidget {

    /**
     * Each axis keeps an integer target from its setter and a float current value that draw()
     * moves toward the target.
     */
    int targetTiltX;
    float tiltX;

    int targetTiltY;
    float tiltY;

    int targetTiltZ;
    float tiltZ;

    public SensorView(Context context, int x, int y, int width, int height, float padding) {
        super(context, x, y, width, height, padding);
    }

    /**
     * Steps exactly 0.5 per call. Because targets are integers and 0.5 is exact in float, the
     * value lands on the target instead of oscillating. For example, going from 0 to 3 takes six
     * draws.
     */
    private float approach(float value, int target) {
        if (value < target) return value + 0.5f;
        else if (value > target) return value - 0.5f;
        return value;
    }

    @Override
    public void draw(Canvas canvas) {
        tiltX = approach(tiltX, targetTiltX);
        tiltY = approach(tiltY, targetTiltY);
        tiltZ = approach(tiltZ, targetTiltZ);

        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setShadowLayer(7, 0, 0, color);
        paint.setStrokeWidth(1f);

        paint.setTextSize(titleTextSize);
        drawText(canvas, "\u25ba " + App.getCachedString(R.string.sensor), padding, 0, paint);

        // The grid is gridHeight tall and side wide (side = gridHeight / 1.3), centred
        // horizontally with an extra padding/2 shift.
        float topPadding = height / 10.0f;
        // For height 200: topPadding 20, gridHeight 180, side about 138.5, and the grid bottom at
        // 200.
        float gridHeight = (height - topPadding) ;
        float side = gridHeight / 1.3f;
        float xPos = padding / 2f + width / 2f - side / 2;
        float yPos = topPadding + gridHeight;

        // draw main grid lines
        drawLine(canvas, xPos, topPadding, xPos, yPos, paint); //left
        drawLine(canvas, xPos, yPos, xPos + side, yPos, paint); //bottom
        drawLine(canvas, xPos + side, yPos, xPos + side, topPadding, paint); //right
        drawLine(canvas, xPos, topPadding, xPos + side, topPadding, paint); //top

        // draw center grid lines
        drawLine(canvas, xPos + side / 2.0f, topPadding, xPos + side / 2.0f, yPos, paint); //vertical
        drawLine(canvas, xPos, topPadding + (gridHeight / 2.0f), xPos + side, topPadding + (gridHeight / 2.0f), paint); //horizontal

        // Each X unit moves the centre 4 px left of the grid centre. Each Y unit moves it 4 px
        // down.
        float cPosX = xPos + side / 2.0f - tiltX * 4;
        float cPosY = topPadding + gridHeight / 2.0f + tiltY * 4;

        // The base radius is a fifth of the grid width, and each Z unit takes 2 px off it.
        drawCircle(canvas, cPosX, cPosY,  side / 5.0f - tiltZ * 2,  paint);

    }

    public void setTargetTiltX(int targetTiltX) {
        this.targetTiltX = targetTiltX;
    }

    public void setTargetTiltY(int targetTiltY) {
        this.targetTiltY = targetTiltY;
    }

    public void setTargetTiltZ(int targetTiltZ) {
        this.targetTiltZ = targetTiltZ;
    }

}
