/*
 * Eases a float toward its target: each call moves it by the remaining gap times
 * sqrt(elapsed/duration), and each step is at least 0.1 toward the target. From 0 toward 10 with
 * 400 ms, a call at 100 ms gives 5, and a call at 200 ms from 5 gives about 8.54. Once the
 * duration has passed, or the value is within 0.1 of the target, it returns the target.
 */
package com.obrevo.deviceinfo.ui.views.animation;

public class FloatEaseAnimation extends AnimatedValue<Float> {

    public FloatEaseAnimation(float value) {
        super(value);
    }

    @Override
    public Float computeValue(long time, long maxTime) {
        float delta = getTargetValue() - getCurrentValue();
        long dt = System.currentTimeMillis() - time;
        float dt_norm = (float) Math.sqrt((double) dt / (double) maxTime);
        float x = delta * dt_norm;
        float v = getCurrentValue();
        boolean val_ok = Math.abs(getTargetValue() - getCurrentValue()) > 0.1f;
        boolean time_ok = System.currentTimeMillis() - time < maxTime;
        if (val_ok && time_ok) {
            if (getTargetValue() < getCurrentValue()) x = Math.min(x, -0.1f);
            else x = Math.max(x, 0.1f);
            v += x;
            return v;
        } else return getTargetValue();
    }
}
