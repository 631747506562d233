/*
 * Draws a framed crosshair and a circle whose position and size follow three integer readings
 * passed in through the setters. Each draw moves cX, cY and cZ half a unit toward those readings,
 * so the circle glides rather than jumps.
 */
package com.obrevo.deviceinfo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class SensorWidget extends AbstractWidget {
    float cX, cY;
    float cZ;


    int sensorX, sensorY, sensorZ;

    public SensorWidget(Context context, int x, int y, int width, int height, float padding) {
        super(context, x, y, width, height, padding);
    }


    public void setSensorX(int x) {
        this.sensorX = x;
    }

    public void setSensorY(int y) {
        this.sensorY = y;
    }

    public void setSensorZ(int z) {
        this.sensorZ = z;
    }


    @Override
    public void draw(Canvas canvas) {

        cX = match(cX, sensorX);
        cY = match(cY, sensorY);
        cZ = match(cZ, sensorZ);


        Paint p = new Paint();
        p.setTypeface(typeface);
        p.setColor(activeColor);
        p.setTextAlign(Paint.Align.LEFT);
        p.setShadowLayer(7, 0, 0, activeColor);
        p.setStrokeWidth(1);

        p.setTextSize(titleSize);
        drawText(canvas, "\u25BA SENSOR", padding, 0, p);

        // The top tenth is left for the title; the frame is h2 tall and h2 / 1.3 wide, e.g. height
        // 200 gives h 20, h2 180 and a width of about 138.5.
        float h = height / 10f;
        float h2 = (height - h);
        int sZ = 12;
        float w = h2 / 1.3f;
        float centerX = width / 2f + (padding / 2);

        float leftX = centerX - w / 2;

        float bottomY = h + h2;


        drawLine(canvas, leftX, h, leftX, bottomY, p);
        drawLine(canvas, leftX, bottomY, leftX + w, bottomY, p);
        drawLine(canvas, leftX + w, bottomY, leftX + w, h, p);
        drawLine(canvas, leftX, h, leftX + w, h, p);
        drawLine(canvas, leftX + w / 2, h, leftX + w / 2, bottomY, p);
        drawLine(canvas, leftX, h + h2 / 2, leftX + w, h + h2 / 2, p);

        float total = height - h;
        float centerY = total / 2;

        // sZ / 3 is integer division giving 4, so each unit moves the circle 4 px; at cX = cY = 0
        // it sits on the crosshair centre.
        float circleY = h + centerY + cY * (sZ / 3), circleX = (leftX + w / 2) - cX * (sZ / 3);

        // sZ / 6 is 2, so the radius shrinks from w / 5 by 2 px per unit of cZ.
        float radius = w / 5 - cZ * (sZ / 6);

        drawCircle(canvas, circleX, circleY, radius, p);
    }

    // moves the current value half a step towards the sensor reading
    private float match(float current, int sensor) {
        // Readings are whole numbers and steps are 0.5, so the value lands exactly on the reading,
        // e.g. from 0 to 3 in six draws.
        if (current < sensor) {
            return current + 0.5f;
        }

        if (current > sensor) {
            return current - 0.5f;
        }

        return current;
    }
}
