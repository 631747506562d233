/*
 * Draws a compass dial whose heading eases toward the value set by setOrientation. Each draw moves
 * currPos up to 5 degrees the shorter way around and wraps it into 0–359. A fixed pointer and tick
 * marks are drawn first, then the canvas is turned by -currPos for the dial arcs and the N, E, S
 * and W letters. currPos persists across draws, so the motion comes from repeated calls.
 */
package com.obrevo.deviceinfo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class CompassWidget extends AbstractWidget {

    int orientation;
    /**
     * -1 marks "not drawn yet"; the first draw jumps straight to the orientation.
     */
    int currPos = -1;

    public CompassWidget(Context context, int leftX, int leftY, int width, int height, float padding) {
        super(context, leftX, leftY, width, height, padding);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void draw(Canvas canvas) {
        if (currPos == -1) {
            currPos = orientation;
        }

        // Trace from 350 to 10: the difference is 340, over 180, so 5 is added, giving 355 and
        // then 360, which wraps to 0. Then 5 is added, and once the difference is 5 or less it
        // snaps to 10.
        int diff = Math.abs(currPos - orientation);
        if (diff > 5) {
            if (currPos < orientation) {
                currPos += (diff > 180 ? -5 : 5);
            } else if (currPos > orientation) {
                currPos += (diff > 180 ? 5 : -5);
            }
        } else {
            currPos = orientation;
        }

        // Only one 5-degree step can pass a bound, so a single adjustment wraps the value.
        if (currPos < 0) {
            currPos += 360;
        }
        if (currPos > 359) {
            currPos -= 360;
        }

        Paint paint = new Paint();

        paint.setTypeface(typeface);
        paint.setColor(activeColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setShadowLayer(7F, 0, 0, activeColor);

        paint.setTextSize(titleSize);

        drawText(canvas, "\u25ba COMPASS", padding, 0, paint);

        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(width / 100f);

        float radius = Math.min(width, height) / 2.5f;

        // Drawing here goes straight to the canvas, so the centre includes the widget offset.
        int xcenter = (int) (leftX + padding / 2 + width / 2);
        int ycenter = (int) (leftY + padding / 4 + height / 2);

        canvas.save();
        canvas.translate(xcenter, ycenter);


        // The pointer triangle sits above the centre and does not rotate, so the heading reads at
        // the top.
        Path path = new Path();

        path.moveTo(0, -radius / 1.5f);
        path.lineTo(-radius / 10f, -radius / 3f);

        path.moveTo(-radius / 10f, -radius / 3f);
        path.lineTo(radius / 10f, -radius / 3f);

        path.moveTo(radius / 10f, -radius / 3f);
        path.lineTo(0, -radius / 1.5f);

        path.close();


        canvas.drawPath(path, paint);


        paint.setStrokeWidth(width / 100f);

        canvas.drawLine(radius / 4, 0, radius / 1.8f, 0, paint);
        canvas.drawLine(-radius / 4, 0, -radius / 1.8f, 0, paint);

        canvas.drawLine(0, radius / 4, 0, radius / 1.8f, paint);

        paint.setStrokeWidth(width / 100f);

        // The dial turns by -currPos, so the current heading's letter comes to the top.
        canvas.rotate(-currPos, 0, 0);

        paint.setColor(disabledColor);

        // Four 60-degree arcs leave 30-degree gaps centred on 0, 90, 180 and 270 degrees, where
        // the letters fall.
        canvas.drawArc(new RectF(-radius, -radius, radius, radius), 15, 60, false, paint);
        canvas.drawArc(new RectF(-radius, -radius, radius, radius), 105, 60, false, paint);
        canvas.drawArc(new RectF(-radius, -radius, radius, radius), 195, 60, false, paint);
        canvas.drawArc(new RectF(-radius, -radius, radius, radius), 285, 60, false, paint);

        Paint p = new Paint();
        p.setColor(activeColor);
        p.setShadowLayer(5F, 0, 0, activeColor);
        p.setTextSize(width / 12f);
        p.setTextAlign(Paint.Align.CENTER);

        // Each letter is drawn at the top, then the canvas turns 90 degrees clockwise for the next
        // one; restore undoes all the turns.
        canvas.drawText("N", 0, -radius + p.getTextSize() / 2, p);
        canvas.rotate(90, 0, 0);
        canvas.drawText("E", 0, -radius + p.getTextSize() / 2, p);
        canvas.rotate(90, 0, 0);
        canvas.drawText("S", 0, -radius + p.getTextSize() / 2, p);
        canvas.rotate(90, 0, 0);
        canvas.drawText("W", 0, -radius + p.getTextSize() / 2, p);

        canvas.restore();
    }
}
