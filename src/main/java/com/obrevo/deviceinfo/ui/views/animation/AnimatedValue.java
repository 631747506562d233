/*
 * Holds a current value and a target value. setTargetValue stamps the start time, and each later
 * advance call either moves the current value by the subclass's computeValue, measured from that
 * start time, or snaps it to the target.
 */
package com.obrevo.deviceinfo.ui.views.animation;

public abstract class AnimatedValue<T> {

    private T currentValue;
    private T targetValue;
    private long startTime;

    public AnimatedValue(T value) {
        this.currentValue = value;
        this.targetValue = value;
    }

    public T getTargetValue() {
        return targetValue;
    }

    public boolean isAtTarget() {
        return currentValue == targetValue;
    }

    public void animate(boolean visible) {
        // Uses a fixed 400 ms duration; false snaps straight to the target.
        advance(visible, 400);
    }

    public void advance(boolean animate, long duration) {
        this.currentValue = animate ? interpolate(duration) : targetValue;
    }

    public T interpolate(long duration) {
        return computeValue(startTime, duration);
    }

    abstract T computeValue(long startTime, long duration);

    public void setTargetValue(T value) {
        this.targetValue = value;
        this.startTime = System.currentTimeMillis();
    }

    public T getCurrentValue() {
        return currentValue;
    }
}
