/*
 * Draws a FullInfoRenderer over and over. The renderer is created on the first draw with a font
 * from the assets, and it is stopped and dropped on detach, so a reattached view builds a fresh
 * one. Layout changes clear the renderer's elements, and a quick double tap asks App to speak the
 * time when that option is on.
 */
package com.obrevo.deviceinfo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.FullInfoRenderer;

import java.util.Calendar;

class DeviceInfoView extends View {

    private FullInfoRenderer renderer;
    /**
     * Time of the previous ACTION_DOWN in milliseconds; starting at 0 keeps the first tap from
     * counting as a double tap.
     */
    long lastTapTime;

    View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (renderer != null)
                renderer.clearElements();
        }
    };

    public DeviceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.stopUpdates();
            renderer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer == null) {
            Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "myfont.ttf");
            renderer = new FullInfoRenderer(getContext(), typeFace);
            // Removing before adding keeps a single registration, even though a new renderer is
            // built after each reattach.
            removeOnLayoutChangeListener(layoutChangeListener);
            addOnLayoutChangeListener(layoutChangeListener);
        }
        renderer.draw(canvas);
        // Both calls ask for another onDraw, so each draw requests the next one.
        postInvalidateDelayed(10);
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!App.touchSpeakEnabled) {
            return false;
        }
        final long tapTime = Calendar.getInstance().getTimeInMillis();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Downs at 1000 and 1250 ms speak the time (250 < 300), while downs at 1000 and 1300
            // do not; lastTapTime moves on every down, so three quick taps speak twice.
            if (tapTime - lastTapTime < 300) {
                App.getInstance().speakTime();
            }
            lastTapTime = tapTime;
        }
        return super.onTouchEvent(event);
    }

}
