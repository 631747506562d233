/*
 * Draws a device-info screen onto a Canvas and keeps display settings in step with the private
 * "PHONE_BATTERY_INFO" preferences. The constructor registers as a listener and loads every
 * setting once; each later change copies the values into App static fields and drops the cached
 * widgets. drawOn works out a layout from the canvas size, creates the clock, info and battery
 * widgets lazily, and feeds the battery widget the fields filled by batteryReceiver. Errors are
 * logged and never thrown to the caller.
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
import android.os.BatteryManager;
import android.os.Handler;

import com.obrevo.deviceinfo.drawing.BatteryWidget;
import com.obrevo.deviceinfo.drawing.ClockWidget;
import com.obrevo.deviceinfo.drawing.DeviceInfoWidget;
import com.obrevo.Logger;

import java.util.Calendar;

import live.wallpaper.phone.battery.info.R;

public class BatteryInfoRenderer implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * renderer; the battery reads posted in drawOn run there and write the fields that drawOn
     * reads.
     */
    private final Handler handler = new Handler();
    private DeviceInfoWidget infoPainter;
    private ClockWidget clockPainter;
    private BatteryWidget batteryPainter;
    private Context context;
    private Typeface typeface;

    /**
     * This receiver is never registered; drawOn calls it directly with the sticky battery intent.
     * Missing extras read as 0. Temperature arrives in tenths of a degree and integer division
     * truncates it, so 315 becomes 31. A null intent throws inside the try and is only logged.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                plugged = (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        }
    };
    private int level;
    /**
     * Starts at 0, so a first frame drawn at second 0 does not trigger a battery read until the
     * second changes.
     */
    private int lastSecond;

    private int temperature;
    private int voltage;
    private int plugged;

    public BatteryInfoRenderer(Context context, Typeface typeface) {
        this.context = context;
        this.typeface = typeface;
        SharedPreferences prefs = context.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // A null key makes the listener reload every setting and rebuild nothing yet. The is24
        // value that was loaded is then written back.
        onSharedPreferenceChanged(prefs, null);
        prefs.edit().putBoolean("is24", App.is24Hour).apply();
    }

    public void drawOn(Canvas canvas) {

        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setColor(App.textColorLight);
        paint.setTextAlign(Paint.Align.LEFT);

        paint.setShadowLayer(7.0f, 0, 0, App.textColorLight);

        try {

            // refresh the battery state once per second
            int currentSecond = Calendar.getInstance().get(Calendar.SECOND);
            // Only the second-of-minute is compared, so two frames that land on the same second a
            // minute apart skip the read.
            if (currentSecond != lastSecond) {
                handler.post(() -> {
                    try {
                        // Registering a null receiver registers nothing and returns the current
                        // sticky ACTION_BATTERY_CHANGED intent. The context argument is unused, so
                        // null is passed.
                        batteryReceiver.onReceive(null, context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
                    } catch (Throwable ex) {
                        Logger.error(ex);
                    }
                });
                lastSecond = currentSecond;
            }

            int screenHeight = canvas.getHeight();
            int screenWidth = canvas.getWidth();

            canvas.save();
            canvas.drawColor(App.backgroundColorDark);

            float margin, headingTextSize, infoTextSize;
            int clockY, clockX, clockHeight, clockWidth,
                    batteryY, batteryX, batteryHeight, batteryWidth,
                    infoY, infoHeight;

            // sizes follow the smaller screen side
            int wSmall = Math.min(screenWidth, screenHeight);

            // Sizes scale with the short side. For a 1080x1920 canvas: margin is 56.84, heading
            // text 45 and info text 43.2.
            margin = wSmall / 19.0f;
            headingTextSize = wSmall / 24.0f;
            infoTextSize = wSmall / 25.0f;

            // portrait: clock spans the full width
            clockHeight = screenHeight / 6;
            clockWidth = screenWidth;

            clockX = 0;
            // For 1920 height: infoY is 147, infoHeight 274, clockY is 147+274+43=464, clockHeight
            // 320, batteryY is (int)(464+320+62.52)=846. With info hidden, clockY moves up to
            // 147+137=284.
            infoY = screenHeight / 13;

            infoHeight = screenHeight / 7;
            clockY = infoY + infoHeight + (screenWidth / 25);
            if (!App.showInfo) {
                clockY = infoY + (infoHeight / 2);
            }

            // portrait: battery below the clock
            batteryWidth = screenWidth;
            batteryHeight = screenHeight / 7;
            batteryX = 0;
            batteryY = (int) (clockY + clockHeight + margin * 1.1);

            // For a 1920x1080 canvas: batteryX and clockX are 834, clockWidth 640, clockHeight
            // 308, clockY = infoY = 83, batteryY is (int)(83+308+28.42)=419, and the battery is
            // 960x327.
            if (screenWidth > screenHeight) {
                // landscape: clock at the info row, battery below it in the same column
                batteryX = (int) (screenWidth / 2.3);
                clockWidth = screenWidth / 3;

                clockHeight = (int) (screenHeight / 3.5);
                batteryY = (int) (infoY + clockHeight + margin / 2.0f);
                batteryWidth = screenWidth / 2;
                batteryHeight = (int) (screenHeight / 3.3);

                clockX = batteryX;
                clockY = infoY;
            }

            // The clock is gated by showDate, which is loaded from "isDate".
            if (App.showDate) {
                // Position and size are fixed when the widget is created. A new canvas size has no
                // effect on it until resetPainters clears it.
                if (clockPainter == null) {
                    clockPainter = new ClockWidget(context, clockX, clockY, clockWidth, clockHeight, margin);
                    clockPainter.setTypeface(typeface);
                    clockPainter.setTitleTextSize(headingTextSize);
                }
                clockPainter.setColor(App.textColorLight);
                clockPainter.setUse24Hour(App.is24Hour);
                clockPainter.draw(canvas);
            }

            if (App.showInfo) {
                if (infoPainter == null) {
                    infoPainter = new DeviceInfoWidget(context, 0, infoY, screenWidth, infoHeight, margin);
                    infoPainter.setTypeface(typeface);
                    infoPainter.setTextSize(infoTextSize);
                }
                infoPainter.setColor(App.textColorLight);
                infoPainter.draw(canvas);
            }

            if (App.showBattery) {
                if (batteryPainter == null) {
                    batteryPainter = new BatteryWidget(context, batteryX, batteryY, batteryWidth, batteryHeight, margin);
                    batteryPainter.setTypeface(typeface);
                    batteryPainter.setTextSize(infoTextSize);
                    batteryPainter.setTitleTextSize(headingTextSize);
                    // The accent colour is set only on creation, while the charging colour is
                    // refreshed on every frame.
                    batteryPainter.setAccentColor(App.backgroundColorDark);
                }
                batteryPainter.setColor(App.textColorLight);
                batteryPainter.setChargingColor(App.backgroundColorDark);
                batteryPainter.setBatteryLevel(level);
                batteryPainter.setVoltage(voltage);
                batteryPainter.setTemperature(temperature);
                batteryPainter.setPlugged(plugged);
                batteryPainter.draw(canvas);
            }

            paint.setTextSize(headingTextSize);
            paint.setShadowLayer(7.0f, 0, 0, App.textColorLight);

            if (App.showInfo) {
                // The heading baseline sits at infoY, which is also the top edge passed to the
                // info widget.
                canvas.drawText(
                        "► " + App.getCachedString(R.string.device_information),
                        margin, infoY,
                        paint);
            }

            // restore canvas to initial state
            canvas.restore();

        } catch (Throwable throwable) {
            Logger.error(throwable);
        }

    }

    /**
     * Clearing all three widgets makes the next drawOn rebuild them with the current layout,
     * typeface and text sizes.
     */
    public void resetPainters() {
        batteryPainter = null;
        infoPainter = null;
        clockPainter = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Colour and 24-hour settings fall back to the current App values, so a missing key keeps
        // them unchanged. The visibility flags fall back to true.
        App.backgroundColorDark = sharedPreferences.getInt("backgroundColor", App.backgroundColorDark);
        App.textColorLight = sharedPreferences.getInt("activeColor", App.textColorLight);

        App.touchSpeakEnabled = sharedPreferences.getBoolean("talking_time", true);
        App.is24Hour = sharedPreferences.getBoolean("is24", App.is24Hour);
        App.showInfo = sharedPreferences.getBoolean("isInfo", true);
        App.showMemory = sharedPreferences.getBoolean("isMem", true);
        App.showSensor = sharedPreferences.getBoolean("isSensor", true);
        App.showDate = sharedPreferences.getBoolean("isDate", true);
        App.showBattery = sharedPreferences.getBoolean("isBat", true);
        App.showCompass = sharedPreferences.getBoolean("isCompass", true);

        // Feeds the current voice language back through its setter so that the language is applied
        // again.
        App.getInstance().setVoiceLanguage(App.getInstance().getVoiceLanguage());

        // Every preference change causes a full rebuild, whichever key changed.
        resetPainters();

    }

}
