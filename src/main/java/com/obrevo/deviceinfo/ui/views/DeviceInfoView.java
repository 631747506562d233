/*
 * Shows the battery information drawn by BatteryInfoRenderer and redraws it continuously; when
 * touch speech is enabled, two quick taps speak the current time aloud.
 */
package com.obrevo.deviceinfo.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.BatteryInfoRenderer;
import com.obrevo.deviceinfo.FullInfoRenderer;

import java.util.Calendar;

class DeviceInfoView extends View {
    /**
     * Created on the first draw and dropped when the view is detached or hidden, so the next draw
     * rebuilds it and loads the font again.
     */
    private BatteryInfoRenderer renderer;
    long lastTapTime;

    public DeviceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        renderer = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer == null) {
            renderer = new BatteryInfoRenderer(getContext(),
                    Typeface.createFromAsset(getContext().getAssets(), "myfont.ttf"));
        }
        renderer.drawOn(canvas);
        // Asking for another redraw from inside onDraw keeps the view redrawing for as long as it
        // is shown.
        postInvalidateDelayed(10);
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the feature is disabled, returning false leaves every touch unconsumed.
        if (!App.touchSpeakEnabled) {
            return false;
        }
        final long currentTime = Calendar.getInstance().getTimeInMillis();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press within 300 ms of the previous one counts as a double tap, e.g. presses at
            // 1000 and 1250 ms speak; lastTapTime changes on every press, so a third quick press
            // speaks again.
            if ((currentTime - lastTapTime) < 300) {
                App.getInstance()
                        .speakWithVolume(FullInfoRenderer.formatTime(), 1.0F);
            }
            lastTapTime = currentTime;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            renderer = null;
        }
    }
}
