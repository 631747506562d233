/*
 * Draws a rounded track with optional icons at its two ends and a white round handle, and turns a
 * horizontal drag of that handle into one listener call. The field offset is the only state shared
 * by touch handling and drawing: onTouchEvent sets it during a drag, clamped to plus or minus
 * maxOffset, and onDraw paints the handle there. On release the offset picks the callback and is
 * then reset to zero, so the handle is redrawn at the centre after every gesture. All sizes derive
 * from the view's height, whose half is the track's corner radius.
 */
package com.obrevo.deviceinfo.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A track with a handle in its centre. Dragging the handle to the left end calls onSlideLeft,
 * to the right end onSlideRight; a shorter drag springs back.
 */
public class SlideActionView extends View {

    public interface Listener {
        void onSlideLeft();

        void onSlideRight();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable leftIcon;
    private Drawable rightIcon;
    private Listener listener;
    /**
     * Handle's shift from the centre in pixels, negative to the left; zero whenever no drag is in
     * progress.
     */
    private float offset;
    /**
     * The handle follows the finger's movement from this x, not the finger itself, so touching the
     * handle off its centre does not make it jump.
     */
    private float downX;
    private boolean dragging;

    public SlideActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.argb(60, 255, 255, 255));
        handlePaint.setColor(Color.WHITE);
    }

    public void setLeftIcon(Drawable icon) {
        leftIcon = icon;
        invalidate();
    }

    public void setRightIcon(Drawable icon) {
        rightIcon = icon;
        invalidate();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Half the height, so the track's ends are semicircles and the handle fills the track's
     * height.
     */
    private float radius() {
        return getHeight() / 2f;
    }

    /**
     * How far the handle travels from the centre before it reaches a side.
     */
    private float maxOffset() {
        // For example, width 400 and height 80 give 200 - 40 = 160: the handle's centre stops 40
        // px from each end, where its circle meets the track's end.
        return getWidth() / 2f - radius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, trackPaint);
        // With height 80, r is 40 and the inset 20, so the left icon gets bounds (20, 20, 60, 60),
        // a 40 px square centred in the end semicircle.
        int inset = (int) (r / 2);
        if (leftIcon != null) {
            leftIcon.setBounds(inset, inset, (int) (2 * r) - inset, getHeight() - inset);
            leftIcon.draw(canvas);
        }
        if (rightIcon != null) {
            rightIcon.setBounds(getWidth() - (int) (2 * r) + inset, inset, getWidth() - inset, getHeight() - inset);
            rightIcon.draw(canvas);
        }
        // Drawn at 90% of the radius so a thin ring of track shows around the handle.
        canvas.drawCircle(getWidth() / 2f + offset, r, r * 0.9f, handlePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle starts a drag.
                dragging = Math.abs(event.getX() - getWidth() / 2f) <= radius();
                downX = event.getX();
                // A false answer to ACTION_DOWN means the view receives no more events of that
                // gesture.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Example with maxOffset 160: a finger moved 200 px left gives -200, clamped
                    // to -160.
                    offset = Math.max(-maxOffset(), Math.min(maxOffset(), event.getX() - downX));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only ACTION_UP can fire a callback; a cancelled gesture only springs back. The
                // handle must sit exactly at an end, which the clamp makes reachable.
                if (dragging && listener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (offset <= -maxOffset()) {
                        listener.onSlideLeft();
                    } else if (offset >= maxOffset()) {
                        listener.onSlideRight();
                    }
                }
                dragging = false;
                offset = 0;
                invalidate();
                // Up and cancel are consumed even when no drag was running.
                return true;
        }
        return false;
    }
}
