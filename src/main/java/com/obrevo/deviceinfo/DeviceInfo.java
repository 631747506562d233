/*
 * Draws a device dashboard onto a Canvas: clock, device info, battery, memory, accelerometer and
 * compass panels. Sensor callbacks and a battery receiver cache the latest readings in fields.
 * Preference changes copy settings into static App fields and call reset so the panels are
 * rebuilt. Each draw computes a layout from the canvas size, creates any enabled panel it lacks
 * with that layout, feeds it the cached readings and draws it. onDestroy must be called to
 * unregister the sensor and preference listeners.
 */
package com.obrevo.deviceinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Handler;

import com.obrevo.Logger;
import com.obrevo.deviceinfo.widgets.BatteryWidget;
import com.obrevo.deviceinfo.widgets.CompassWidget;
import com.obrevo.deviceinfo.widgets.DeviceInfoWidget;
import com.obrevo.deviceinfo.widgets.DigitalClockWidget;
import com.obrevo.deviceinfo.widgets.MemoryWidget;
import com.obrevo.deviceinfo.widgets.SensorWidget;

import java.util.Calendar;

public class DeviceInfo implements SensorEventListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private BatteryWidget batteryWidget;
    /**
     * Battery readings from batteryInfoReceiver: level as reported, voltage as reported,
     * temperature in whole degrees and the EXTRA_PLUGGED value as status (0 when not plugged in).
     */
    private int battLevel;
    private int battVolt;
    private int battStatus;
    private int battTemp;

    private CompassWidget compassWidget;
    /**
     * Azimuth in degrees from the orientation sensor's first value, truncated to int.
     */
    private int orientation = 0;

    private MemoryWidget memoryWidget;

    private SensorWidget sensorWidget;
    /**
     * Accelerometer axes, truncated to int, e.g. 9.81 becomes 9.
     */
    private int sensorx;
    private int sensory;
    private int sensorz;

    private DigitalClockWidget clockWidget;

    private DeviceInfoWidget deviceInfoWidget;

    private Context context;
    private Typeface typeface;


    SensorManager sensorManager;

    /**
     * Second-of-minute at the last battery refresh; it starts at 0, so a first draw at second 0
     * skips the refresh until the second changes.
     */
    private int lastSecond;
    /**
     * The no-argument Handler uses the constructing thread's Looper, so posted battery refreshes
     * run on that thread.
     */
    private final Handler mHandler = new Handler();

    public DeviceInfo(Context context, Typeface typeface) {
        this.context = context;
        this.typeface = typeface;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        SharedPreferences preferences = context.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Called once with a null key to load every setting at startup; the method ignores the
        // key.
        onSharedPreferenceChanged(preferences, null);
    }

    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setColor(App.textColorLight);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setShadowLayer(7.0f, 0.0f, 0.0f, App.textColorLight);

        int second;

        try {
            second = Calendar.getInstance().get(Calendar.SECOND);
            // Example: draws at 12:00:05.1 and 12:00:05.6 cause one refresh; the next one happens
            // at the first draw in second 06.
            if (second != lastSecond) {
                mHandler.post(() -> {
                    try {
                        // Passing a null receiver returns the sticky battery intent without
                        // registering anything; it is fed straight into onReceive, which ignores
                        // its context argument.
                        batteryInfoReceiver.onReceive(null, context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
                    } catch (Throwable throwable) {
                        Logger.error(throwable);
                    }
                });
                lastSecond = second;
            }


            int height = canvas.getHeight();
            int width = canvas.getWidth();

            canvas.save();
            canvas.drawColor(App.backgroundColorDark);

            // Sizes are derived from the shorter side of the canvas
            float sWidth = Math.min(width, height);
            float minPadding = sWidth / 19.0F;
            float titleSize = sWidth / 24.0F;
            float textSize = sWidth / 25.0F;

            // Portrait trace for 1080x1920: borderTop 147, infoHeight 274, infoBottom 421,
            // clockTop 43 + 421 = 464, clockHeight 320, battTop 846, sensorTop 1176, memHeight
            // 573.
            int borderTop = height / 13;
            int infoHeight = height / 7;
            int infoBottom = borderTop + infoHeight;
            int clockTop = width / 25 + infoBottom;
            // With the info panel hidden, the clock moves up to sit half an info band below
            // borderTop.
            if (!App.showInfo) clockTop = infoHeight / 2 + borderTop;
            int clockHeight = height / 6;

            int battTop = (int) ((clockTop + clockHeight) + 1.1D * minPadding);
            int battHeight = height / 7;

            // Top of the row below the battery; memory and sensor widgets start here in portrait
            int sensorTop = (int) (battTop + battHeight + minPadding);
            // With the battery hidden, the sensor and memory row moves up into the battery's
            // place.
            if (!App.showBattery) sensorTop = battTop;
            int memHeight = (int) (height - sensorTop - 3.0F * minPadding);

            int sensorLeft = (int) (width / 1.7D);
            // With neither sensor nor compass, sensorLeft is pushed to the right edge, so memory
            // (width sensorLeft in portrait) fills almost the full width.
            if (!App.showSensor && !App.showCompass) {
                sensorLeft = (int) (width - minPadding);
            }
            // Portrait trace continued: sensorLeft 635, sensorHeight 229, sensorWidth 445,
            // compassTop 1176 + 229 + 73.9, giving 1478.
            int sensorHeight = (int) (memHeight / 2.5F);
            int sensorWidth = width - sensorLeft;

            int compassTop = (int) ((sensorTop + sensorHeight) + minPadding * 1.3D);
            // With the sensor hidden, the compass takes its slot.
            if (!App.showSensor) compassTop = sensorTop;

            int battLeft;
            int battWidth;
            int clockLeft;
            int clockWidth;
            int memTop;
            int memWidth;
            int compassLeft;

            // Landscape overwrites most of the portrait values. Example 1920x1080: battLeft 834,
            // sensorLeft 320 + 834 = 1154, sensorWidth 320, compassLeft 1474.
            if (width > height) {
                // Landscape: memory on the left, clock and battery in the middle, sensor and compass on the right
                battLeft = (int) (width / 2.3D);
                clockWidth = width / 3;
                clockHeight = (int) (height / 3.5D);
                float halfPadding = minPadding / 2.0F;
                battTop = (int) (borderTop + clockHeight + halfPadding);
                battWidth = width / 2;
                battHeight = (int) (height / 3.3D);
                memTop = (int) (infoBottom + 2.0F * minPadding);
                memHeight = height - memTop;
                memWidth = (int) (width / 2.5D);
                sensorLeft = width / 6 + battLeft;
                sensorTop = (int) (battTop + battHeight + halfPadding);
                sensorWidth = width / 6;
                compassLeft = sensorLeft + sensorWidth;
                sensorHeight = (int) (height - sensorTop - halfPadding);
                compassTop = sensorTop;
                clockLeft = battLeft;
                clockTop = borderTop;
            } else {
                // In portrait, memory shares the sensor row, to the left of sensorLeft, and the
                // compass sits in the sensor's column below it.
                memTop = sensorTop;
                compassLeft = sensorLeft;
                battLeft = 0;
                clockLeft = 0;
                clockWidth = width;
                battWidth = width;
                memWidth = sensorLeft;
            }

            // Each panel keeps the bounds from the draw that created it; a new canvas size or
            // orientation takes effect only after reset. Colors and readings are set on every
            // frame.
            if (App.showDate) {
                if (clockWidget == null) {
                    clockWidget = new DigitalClockWidget(context, clockLeft, clockTop, clockWidth, clockHeight, minPadding);
                    clockWidget.setTypeface(typeface);
                    clockWidget.setTitleSize(titleSize);
                }
                clockWidget.setActiveColor(App.textColorLight);
                clockWidget.set24Hour(App.is24Hour);
                clockWidget.draw(canvas);
            }
            if (App.showInfo) {
                if (deviceInfoWidget == null) {
                    deviceInfoWidget = new DeviceInfoWidget(context, 0, borderTop, width, infoHeight, minPadding);
                    deviceInfoWidget.setTypeface(typeface);
                    deviceInfoWidget.setTextSize(textSize);
                }
                deviceInfoWidget.setActiveColor(App.textColorLight);
                deviceInfoWidget.draw(canvas);
            }
            if (App.showBattery) {
                if (batteryWidget == null) {
                    batteryWidget = new BatteryWidget(context, battLeft, battTop, battWidth, battHeight, minPadding);
                    batteryWidget.setTypeface(typeface);
                    batteryWidget.setTextSize(textSize);
                    batteryWidget.setTitleSize(titleSize);
                    // The disabled color is applied only when the panel is created, so a change to
                    // it needs a reset.
                    batteryWidget.setDisabledColor(App.backgroundColorNavy);
                }
                batteryWidget.setActiveColor(App.textColorLight);
                batteryWidget.setIconColor(App.backgroundColorDark);
                batteryWidget.setChargingLevel(battLevel);
                batteryWidget.setVolt(battVolt);
                batteryWidget.setTemperature(battTemp);
                batteryWidget.setStatus(battStatus);
                batteryWidget.draw(canvas);
            }
            if (App.showMemory) {
                if (memoryWidget == null) {
                    memoryWidget = new MemoryWidget(context, 0, memTop, memWidth, memHeight, minPadding);
                    memoryWidget.setTypeface(typeface);
                    memoryWidget.setDisabledColor(App.backgroundColorNavy);
                    memoryWidget.setTitleSize(titleSize);
                    memoryWidget.setTextSize(textSize);
                }
                memoryWidget.setActiveColor(App.textColorLight);
                memoryWidget.draw(canvas);
            }

            if (App.showSensor) {
                if (sensorWidget == null) {
                    sensorWidget = new SensorWidget(context, sensorLeft, sensorTop, sensorWidth, sensorHeight, minPadding);
                    sensorWidget.setTypeface(typeface);
                    sensorWidget.setTitleSize(titleSize);
                    sensorWidget.setTextSize(textSize);
                }
                sensorWidget.setSensorX(sensorx);
                sensorWidget.setSensorY(sensory);
                sensorWidget.setSensorZ(sensorz);
                sensorWidget.setActiveColor(App.textColorLight);
                sensorWidget.draw(canvas);
            }

            if (App.showCompass) {
                if (compassWidget == null) {
                    compassWidget = new CompassWidget(context, compassLeft, compassTop, sensorWidth, sensorHeight, minPadding);
                    compassWidget.setTypeface(typeface);
                    compassWidget.setTitleSize(titleSize);
                    compassWidget.setTextSize(textSize);
                }
                compassWidget.setActiveColor(App.textColorLight);
                compassWidget.setDisabledColor(App.backgroundColorNavy);
                compassWidget.setOrientation(orientation);
                compassWidget.draw(canvas);
            }

            paint.setTextSize(titleSize);
            paint.setShadowLayer(7.0f, 0.0f, 0.0f, App.textColorLight);
            if (App.showInfo) {
                // The heading's baseline is at borderTop, so it sits just above the info panel.
                canvas.drawText("\u25ba Device Information", minPadding, borderTop, paint);
            }
            canvas.restore();
        } catch (Throwable throwable) {
            Logger.error(throwable);
        }
    }

    /**
     * Dropping the panels makes the next draw rebuild each enabled one with the current layout,
     * font and sizes.
     */
    public void reset() {
        clockWidget = null;
        deviceInfoWidget = null;
        batteryWidget = null;
        memoryWidget = null;
        sensorWidget = null;
        compassWidget = null;
    }

    public void onDestroy() {
        try {
            // Removes any battery refresh still queued by draw before the listeners are detached.
            mHandler.removeCallbacksAndMessages(null);
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
            context.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    private final BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                battLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius; integer division turns 285
                // into 28.
                battTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                battVolt = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                battStatus = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            } catch (Throwable throwable) {
                Logger.error(throwable);
            }
        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Colors fall back to the current App values and the switches default to true, so missing
        // keys keep every panel on.
        App.backgroundColorDark = sharedPreferences.getInt("backgroundColor", App.backgroundColorDark);
        App.textColorLight = sharedPreferences.getInt("activeColor", App.textColorLight);
        App.touchSpeakEnabled = sharedPreferences.getBoolean("talking_time", true);
        App.is24Hour = sharedPreferences.getBoolean("is24", true);
        App.showInfo = sharedPreferences.getBoolean("isInfo", true);
        App.showMemory = sharedPreferences.getBoolean("isMem", true);
        App.showSensor = sharedPreferences.getBoolean("isSensor", true);
        App.showDate = sharedPreferences.getBoolean("isDate", true);
        App.showBattery = sharedPreferences.getBoolean("isBat", true);
        App.showCompass = sharedPreferences.getBoolean("isCompass", true);

        // Re-applies the current voice language through App after settings change.
        App.getInstance().setVoiceLanguage(App.getInstance().getVoiceLanguage());
        // Panels are rebuilt so settings applied only at creation take effect on the next draw.
        reset();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the two registered sensor types are handled; any other event leaves the fields
        // unchanged.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            sensorx = (int) event.values[0];
            sensory = (int) event.values[1];
            sensorz = (int) event.values[2];
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            orientation = (int) event.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
