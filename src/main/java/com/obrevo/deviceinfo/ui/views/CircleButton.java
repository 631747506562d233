/*
 * Draws a filled circle behind its image and, while pressed, a translucent ring that grows out
 * from the circle's edge. setPressed switches the fill to a slightly brighter shade and runs one
 * ObjectAnimator that moves animationProgress toward the stroke width, or back to zero on release.
 * Each animator step calls setAnimationProgress, which redraws, and onSizeChanged fixes the centre
 * and radius that onDraw uses.
 */
package com.obrevo.deviceinfo.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import live.wallpaper.phone.battery.info.R;

public class CircleButton extends AppCompatImageView {
    /**
     * Drives the animationProgress property by name through its getter and setter, so those two
     * methods must keep those names.
     */
    private ObjectAnimator animator;
    private int centerX;
    private int centerY;
    private int radius;
    private int strokeWidth;
    private int color = Color.BLACK;
    private int pressedColor;
    private int alpha = 255;
    /**
     * Current ring growth in pixels, from 0, when no ring is drawn, up to strokeWidth.
     */
    private float animationProgress;
    private Paint fillPaint;
    private Paint strokePaint;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Adds amount to each colour channel, capped at 255; for example black (0, 0, 0) with 10
     * becomes (10, 10, 10), and alpha is kept.
     */
    private int adjustBrightness(int color, int amount) {
        return Color.argb(
                Math.min(255, Color.alpha(color)),
                Math.min(255, Color.red(color) + amount),
                Math.min(255, Color.green(color) + amount),
                Math.min(255, Color.blue(color) + amount));
    }

    private void animateRingOut() {
        // Fades from the current ring, so a tap released mid-grow does not jump to full width.
        animator.setFloatValues(animationProgress, 0);
        animator.start();
    }

    private void init(Context context, AttributeSet attrs) {
        setFocusable(true);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setClickable(true);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A default ring width of 4dp in pixels, replaced by the circleStrokeWidth attribute when
        // it is given.
        strokeWidth = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        int color = Color.BLACK;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
            color = a.getColor(R.styleable.CircleButton_circleColor, Color.BLACK);
            alpha = a.getInteger(R.styleable.CircleButton_circleAlpha, 255);
            strokeWidth = (int) a.getDimension(R.styleable.CircleButton_circleStrokeWidth, strokeWidth);
            a.recycle();
        }
        setColor(color);
        strokePaint.setStrokeWidth(strokeWidth);
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The start and end values are set anew before each run by animateRingIn or
        // animateRingOut.
        animator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
        animator.setDuration(duration);
    }

    private void animateRingIn() {
        // Starts from the current progress, so a press during a fade-out carries on from where it
        // is.
        animator.setFloatValues(animationProgress, strokeWidth);
        animator.start();
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is always strokeWidth wide and its centre moves outward with progress; with
        // radius 50 and strokeWidth 12 the fill has radius 38, and at full progress 12 the ring is
        // centred at 44 and spans 38 to 50, reaching the view's edge.
        if (animationProgress > 0) {
            canvas.drawCircle(centerX, centerY,
                    radius - strokeWidth + animationProgress / 2, strokePaint);
        }
        canvas.drawCircle(centerX, centerY, radius - strokeWidth, fillPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // Half the shorter side keeps the circle inside the view; for example 120x80 gives centre
        // (60, 40) and radius 40.
        radius = Math.min(w, h) / 2;

    }

    public void setAnimationProgress(float animationProgress) {
        this.animationProgress = animationProgress;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        pressedColor = adjustBrightness(this.color, 10);
        fillPaint.setColor(this.color);
        fillPaint.setAlpha(alpha);
        strokePaint.setColor(this.color);
        // The ring keeps a fixed alpha of 75 out of 255, while the fill uses the configured alpha.
        strokePaint.setAlpha(75);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (fillPaint != null) {
            // The alpha is set again because setting a colour replaces the paint's alpha too.
            fillPaint.setColor(pressed ? pressedColor : color);
            fillPaint.setAlpha(alpha);
        }
        if (pressed) {
            animateRingIn();
        } else {
            animateRingOut();
        }
    }


}
