/*
 * Draws a full-screen dashboard of clock, device info, battery, memory, sensor and compass panels
 * onto a canvas, and keeps the values those panels show up to date. The constructor registers for
 * orientation and accelerometer events and for changes to the PHONE_BATTERY_INFO preferences. The
 * preference handler copies colours, the 24-hour flag and the panel visibility flags into static
 * App fields, then discards every cached panel. draw works out panel bounds from the canvas size,
 * builds each missing panel once with those bounds, pushes the latest sensor and battery values
 * into it and draws it. Battery values are refreshed through a Handler at most once per clock
 * second, and stopUpdates undoes the registrations.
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

import com.obrevo.deviceinfo.drawing.BatteryWidget;
import com.obrevo.deviceinfo.drawing.CompassWidget;
import com.obrevo.deviceinfo.drawing.ClockWidget;
import com.obrevo.deviceinfo.drawing.DeviceInfoWidget;
import com.obrevo.deviceinfo.drawing.MemoryStorageView;
import com.obrevo.deviceinfo.drawing.SensorView;
import com.obrevo.Logger;

import java.util.Calendar;

import live.wallpaper.phone.battery.info.R;

public class FullInfoRenderer implements SensorEventListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private Typeface typeface;
    private int batteryLevel;
    private int batteryTemperature;
    private int batteryVoltage;
    private int plugType;
    /**
     * Calendar second seen on an earlier draw; when the current second differs, draw posts one
     * battery read.
     */
    private int lastSecond;
    /**
     * Accelerometer readings truncated to whole numbers by onSensorChanged and handed to the
     * sensor panel as targets on each draw.
     */
    private int tiltX;
    private int tiltY;
    private int tiltZ;
    /**
     * Orientation azimuth in whole degrees; stays 0 until the first orientation event arrives.
     */
    private int azimuth = 0;
    private Context context;
    SensorManager sensorManager;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the renderer, so
     * posted battery reads run there, and stopUpdates can clear the queue.
     */
    private final Handler handler = new Handler();

    /**
     * Panels are built lazily in draw with the bounds computed at that moment and then reused; a
     * null field means the next draw rebuilds that panel.
     */
    private ClockWidget dateElement;
    private DeviceInfoWidget infoElement;
    private BatteryWidget batteryElement;
    private MemoryStorageView memoryElement;
    private SensorView sensorElement;
    private CompassWidget compassElement;

    public FullInfoRenderer(Context context, Typeface typeface) {
        this.context = context;
        this.typeface = typeface;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        this.sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        SharedPreferences sharedPreferences = context.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // Called with a null key so the stored settings are loaded into App before the first draw.
        this.onSharedPreferenceChanged(sharedPreferences, null);
        // Writes back the flag that onSharedPreferenceChanged has just resolved, so the is24 key
        // exists in the file from now on.
        sharedPreferences.edit().putBoolean("is24", App.is24Hour).apply();

    }

    /**
     * In 12-hour mode 14:05 gives "02:05 PM". Calendar.HOUR reports 0 in the noon and midnight
     * hours, so 12:30 PM shows as "12:30 PM" and 0:30 as "12:30 AM". In 24-hour mode 14:05 gives
     * "14:05", with no AM/PM. Hours and minutes are zero-padded to two digits.
     */
    public static String formatTime() {
        Calendar c = Calendar.getInstance();

        int minutes = c.get(Calendar.MINUTE);
        String minutesStr;
        if (minutes < 10) {
            minutesStr = "0" + minutes;
        } else {
            minutesStr = minutes + "";
        }

        String ampm = c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

        int hours = c.get(App.is24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
        if (!App.is24Hour && hours == 0) {
            hours = 12;
        }
        String hoursStr;
        if (hours < 10) {
            hoursStr = "0" + hours;
        } else {
            hoursStr = hours + "";
        }

        return hoursStr + ":" + minutesStr + (App.is24Hour ? "" : " " + ampm);
    }

    public void draw(Canvas canvas) {
        try {
            // A new Paint each frame, used only for the section heading drawn after the panels.
            Paint paint = new Paint();
            paint.setTypeface(typeface);
            paint.setColor(App.textColorLight);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setShadowLayer(7, 0, 0, App.textColorLight);



            int currentSecond = Calendar.getInstance().get(Calendar.SECOND);

            // Refresh the battery state once per second from the sticky broadcast
            if (currentSecond != lastSecond) {
                // registerReceiver with a null receiver only returns the sticky
                // ACTION_BATTERY_CHANGED intent, without subscribing. That intent goes straight to
                // batteryReceiver, which copies its extras into the fields used below. Because the
                // read is posted, this frame still draws the previous values.
                handler.post(() -> {
                    try {
                        this.batteryReceiver.onReceive(null, this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
                    } catch (Throwable e) {
                        Logger.error(e);
                    }
                });
                // Updated right after posting, so the many frames inside one second post only a
                // single read.
                lastSecond = currentSecond;
            }


            int height = canvas.getHeight();
            int width = canvas.getWidth();

            // Paired with the restore call at the end of the try block.
            canvas.save();
            canvas.drawColor(App.backgroundColorDark);

            // Padding and text sizes scale with the shorter side: a 1080x1920 canvas gives padding
            // 56.8, title size 45 and body text 43.2.
            float canvasMin = Math.min(width, height);
            float elementPadding = canvasMin / 19;
            float titleSize = canvasMin / 24;
            float elementTextSize = canvasMin / 25;


            // Vertical bands use the full height. At 1920 this gives linePadding 147,
            // sectionHeight 274 and infoBottom 421.
            int linePadding = height / 13;
            int sectionHeight = height / 7;
            int infoBottom = linePadding + sectionHeight;

            // At 1080x1920 the date starts at 43 + 421 = 464, below the info band. With the info
            // panel hidden, it moves up to half a section below linePadding: 137 + 147 = 284.
            int dateTop = width / 25 + infoBottom;
            if (!App.showInfo) {
                dateTop = sectionHeight / 2 + linePadding;
            }
            int dateHeight = height / 6;

            // At 1080x1920, dateHeight is 320, so batteryTop = 464 + 320 + 62.5 = 846 and
            // sensorTop = 846 + 274 + 56.8 = 1176. With the battery hidden, the sensors take the
            // battery's slot.
            int batteryTop = (int) ((dateTop + dateHeight) + 1.1 * elementPadding);
            int batteryHeight = height / 7;
            int sensorTop = (int) (batteryTop + batteryHeight + elementPadding);
            if (!App.showBattery) {
                sensorTop = batteryTop;
            }

            // Continuing the 1080x1920 case: memoryHeight = 1920 - 1176 - 170.5 = 573 and
            // sensorLeft = 1080 / 1.7 = 635. When both sensor panels are hidden, sensorLeft moves
            // to the right edge minus padding, so in portrait the memory panel spans almost the
            // full width.
            int memoryHeight = (int) (height - sensorTop - 3 * elementPadding);
            int sensorLeft = (int) (width / 1.7);
            if (!App.showSensor && !App.showCompass) {
                sensorLeft = (int) (width - elementPadding);
            }
            // At 1080x1920: sensorHeight = 573 / 2.5 = 229, sensorWidth = 445 and compassTop =
            // 1176 + 229 + 73.9 = 1478. Without the sensor panel, the compass takes its slot.
            int sensorHeight = (int) (memoryHeight / 2.5f);
            int sensorWidth = width - sensorLeft;
            int compassTop = (int) ((sensorTop + sensorHeight) + elementPadding * 1.3);
            if (!App.showSensor) {
                compassTop = sensorTop;
            }

            int batteryLeft;
            int memoryTop;
            int memoryWidth;
            int batteryWidth;
            int dateLeft;
            int dateWidth;
            int compassLeft;
            // Square canvases also take this portrait branch.
            if (width <= height) {
                memoryTop = sensorTop;
                compassLeft = sensorLeft;
                batteryLeft = 0;
                dateLeft = 0;
                dateWidth = width;
                batteryWidth = width;
                memoryWidth = sensorLeft;
            } else {
                // Landscape: date and battery side by side, memory on the left, sensors below the battery
                batteryLeft = (int) (width / 2.3);
                dateWidth = width / 3;
                dateHeight = (int) (height / 3.5);
                float halfPadding = elementPadding / 2;
                batteryTop = (int) (linePadding + dateHeight + halfPadding);
                batteryWidth = width / 2;
                batteryHeight = (int) (height / 3.3);
                memoryTop = (int) (infoBottom + 2 * elementPadding);
                memoryHeight = height - memoryTop;
                memoryWidth = (int) (width / 2.5);
                // Sensor and compass are each one sixth of the width, side by side, starting one
                // sixth past batteryLeft and filling the height below the battery. In this branch
                // the memory width does not depend on whether the sensor panels are hidden.
                sensorLeft = width / 6 + batteryLeft;
                sensorTop = (int) (batteryTop + batteryHeight + halfPadding);
                sensorWidth = width / 6;
                compassLeft = sensorLeft + sensorWidth;
                sensorHeight = (int) (height - sensorTop - halfPadding);
                compassTop = sensorTop;
                dateLeft = batteryLeft;
                dateTop = linePadding;
            }

            if (App.showDate) {
                // A panel keeps the bounds it was built with. New bounds, such as after a resize,
                // reach it only once clearElements has nulled it. Colour and data setters run
                // every frame, so those changes need no rebuild.
                if (dateElement == null) {
                    dateElement = new ClockWidget(context, dateLeft, dateTop, dateWidth, dateHeight, elementPadding);
                    dateElement.setTypeface(typeface);
                    dateElement.setTitleTextSize(titleSize);
                }
                dateElement.setColor(App.textColorLight);
                dateElement.setUse24Hour(App.is24Hour);
                dateElement.draw(canvas);
            }

            if (App.showInfo) {
                if (infoElement == null) {
                    infoElement = new DeviceInfoWidget(context, 0, linePadding, width, sectionHeight, elementPadding);
                    infoElement.setTypeface(typeface);
                    infoElement.setTextSize(elementTextSize);
                }
                infoElement.setColor(App.textColorLight);
                infoElement.draw(canvas);
            }

            if (App.showBattery) {
                if (batteryElement == null) {
                    batteryElement = new BatteryWidget(context, batteryLeft, batteryTop, batteryWidth, batteryHeight, elementPadding);
                    batteryElement.setTypeface(typeface);
                    batteryElement.setTextSize(elementTextSize);
                    batteryElement.setTitleTextSize(titleSize);
                    // The accent colour is set only at construction; text and charging colours are
                    // refreshed every frame.
                    batteryElement.setAccentColor(App.backgroundColorNavy);
                }
                batteryElement.setColor(App.textColorLight);
                batteryElement.setChargingColor(App.backgroundColorDark);
                batteryElement.setBatteryLevel(batteryLevel);
                batteryElement.setVoltage(batteryVoltage);
                batteryElement.setTemperature(batteryTemperature);
                batteryElement.setPlugged(plugType);
                batteryElement.draw(canvas);
            }

            if (App.showMemory) {
                if (memoryElement == null) {
                    memoryElement = new MemoryStorageView(context, 0, memoryTop, memoryWidth, memoryHeight, elementPadding);
                    memoryElement.setTypeface(typeface);
                    memoryElement.setAccentColor(App.backgroundColorNavy);
                    memoryElement.setTitleTextSize(titleSize);
                    memoryElement.setTextSize(elementTextSize);
                }
                memoryElement.setColor(App.textColorLight);
                memoryElement.draw(canvas);
            }

            if (App.showSensor) {
                if (sensorElement == null) {
                    sensorElement = new SensorView(context, sensorLeft, sensorTop, sensorWidth, sensorHeight, elementPadding );
                    sensorElement.setTypeface(typeface);
                    sensorElement.setTitleTextSize(titleSize);
                    sensorElement.setTextSize(elementTextSize);
                }

                // Targets are the latest truncated accelerometer values from onSensorChanged.
                sensorElement.setTargetTiltX(tiltX);
                sensorElement.setTargetTiltY(tiltY);
                sensorElement.setTargetTiltZ(tiltZ);
                sensorElement.setColor(App.textColorLight);
                sensorElement.draw(canvas);
            }

            if (App.showCompass) {
                if (compassElement == null) {
                    // The compass reuses the sensor panel's width and height, so the two panels
                    // match in size.
                    compassElement = new CompassWidget(context, compassLeft, compassTop, sensorWidth, sensorHeight, elementPadding );
                    compassElement.setTypeface(typeface);
                    compassElement.setTitleTextSize(titleSize);
                    compassElement.setTextSize(elementTextSize);
                }

                compassElement.setColor(App.textColorLight);
                compassElement.setAccentColor(App.backgroundColorNavy);
                compassElement.setTargetAzimuth(azimuth);
                compassElement.draw(canvas);
            }

            // The heading is drawn with its baseline at linePadding, where the info band starts,
            // so it sits just above that panel.
            paint.setTextSize(titleSize);
            paint.setShadowLayer(7, 0, 0, App.textColorLight);
            if (App.showInfo)
                canvas.drawText("► " + App.getCachedString(R.string.device_information), elementPadding, linePadding, paint);


            canvas.restore();
        } catch (Throwable e) {
            // Any failure while drawing is logged and ends only this frame; the next call to draw
            // starts over.
            Logger.error(e);
        }
    }

    /**
     * Pending battery reads are dropped so none runs after this call, and setting changes no
     * longer reach this renderer.
     */
    public void stopUpdates() {
        try {
            handler.removeCallbacksAndMessages(null);
            this.sensorManager.unregisterListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
            this.sensorManager.unregisterListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
            context.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Drops every cached panel so the next draw rebuilds each visible one with fresh bounds and
     * sizes. Hidden panels stay null until they are shown.
     */
    public void clearElements() {
        dateElement = null;
        infoElement = null;
        batteryElement = null;
        memoryElement = null;
        sensorElement = null;
        compassElement = null;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The int casts truncate toward zero: 9.81 is stored as 9 and -0.7 as 0.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            this.tiltX = (int) sensorEvent.values[0];
            this.tiltY = (int) sensorEvent.values[1];
            this.tiltZ = (int) sensorEvent.values[2];
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // For the orientation sensor, values[0] is the azimuth in degrees, so 123.9 is stored
            // as 123.
            this.azimuth = (int) sensorEvent.values[0];
        }
    }



    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Every key is reread whatever changed, since the key argument is ignored. Missing colour and
     * 24-hour keys keep the current App values; missing visibility keys default to shown.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String s) {
        App.backgroundColorDark = sp.getInt("backgroundColor", App.backgroundColorDark);
        App.textColorLight = sp.getInt("activeColor", App.textColorLight);
        App.touchSpeakEnabled = sp.getBoolean("talking_time", true);
        App.is24Hour = sp.getBoolean("is24", App.is24Hour);

        App.showInfo = sp.getBoolean("isInfo", true);
        App.showMemory = sp.getBoolean("isMem", true);
        App.showSensor = sp.getBoolean("isSensor", true);
        App.showDate = sp.getBoolean("isDate", true);
        App.showBattery = sp.getBoolean("isBat", true);
        App.showCompass = sp.getBoolean("isCompass", true);
        // Passes App's current voice language back to setVoiceLanguage on every settings change.
        App.getInstance().setVoiceLanguage(App.getInstance().getVoiceLanguage());

        // Colours or visibility may have changed, so every panel is rebuilt on the next draw.
        clearElements();
    }

    /**
     * draw also calls this receiver directly, with a null Context, which the method does not use.
     * EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 287 becomes 28 after integer
     * division; a missing extra reads as 0.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                FullInfoRenderer.this.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                FullInfoRenderer.this.batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                FullInfoRenderer.this.batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                FullInfoRenderer.this.plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
    };
}
