/*
 * Turns accelerometer readings into shake callbacks. start registers for the default accelerometer
 * at UI rate and stop unregisters. onSensorChanged compares the sum of the three axes with the
 * last accepted reading, counts strong movements, then calls OnShakeListener.onShake and resets.
 * setListener must be called before a shake can be detected, because onSensorChanged calls the
 * listener directly.
 */
package com.obrevo.deviceinfo.alarm.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    /**
     * The last reading that counted as a move. reset sets it back to zero, so the next event is
     * compared against 0.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;

    /**
     * Zero means no shake sequence is in progress.
     */
    private long firstShakeTime = 0;

    private long lastShakeTime;

    private int shakeCount = 0;

    private OnShakeListener listener;

    private SensorManager sensorManager;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private void reset() {
        firstShakeTime = 0;
        shakeCount = 0;
        lastShakeTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    public void setListener(OnShakeListener shakeListener) {
        listener = shakeListener;
    }

    public void start() {
        sensorManager.registerListener(this, sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // A shake is at least four strong movements, each within 200 ms of the previous one and all within 400 ms
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Only the sum of the axes is compared, so opposite changes can cancel out, e.g. x +6 and
        // y -6 give a delta of 0. Only a change above 10 counts as a strong move.
        float delta = (x + y + z) - (lastX + lastY + lastZ);
        if (Math.abs(delta) > 10) {
            long now = System.currentTimeMillis();
            // On the first strong move both timestamps start at now, so diff is 0 and the move
            // counts; firstShakeTime keeps the time of that first move.
            if (firstShakeTime == 0) firstShakeTime = lastShakeTime = now;
            long diff = now - lastShakeTime;

            // A move within 200 ms of the previous one counts. A later move resets the sequence
            // and is itself dropped, not treated as a new first move.
            if (diff < 200) {
                lastShakeTime = now;
                shakeCount++;
                lastX = x;
                lastY = y;
                lastZ = z;
                if (shakeCount >= 4) {
                    // Example: moves at 0, 100, 190 and 290 ms each come less than 200 ms apart,
                    // so the count reaches 4 at 290 ms, under 400 ms, and onShake fires. If the
                    // fourth move came at 450 ms, no callback fires, and later moves also fail
                    // this test until a 200 ms gap resets the sequence.
                    if ((now - firstShakeTime) < 400) {
                        listener.onShake();
                        reset();
                    }
                }
            } else {
                reset();
            }
        }
    }

    public interface OnShakeListener {
        void onShake();
    }
}
