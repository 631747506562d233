/*
 * Draws a full-canvas status screen with clock, device info, battery, memory, accelerometer and
 * compass widgets, each shown only when its App flag is set. Three inputs feed one draw path.
 * Sensor callbacks store integer accelerometer axes and an azimuth. A handler-posted poll of the
 * sticky battery broadcast stores battery readings once per change of the clock second. Preference
 * changes rewrite the shared App flags and drop every widget. draw computes a portrait or
 * landscape layout from the canvas size, lazily builds each enabled widget with it, and pushes the
 * latest stored readings in. stop clears pending handler work and detaches both sensor listeners.
 */
package app.overlay;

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

import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.R;

import com.obrevo.Logger;
import com.obrevo.deviceinfo.widgets.BatteryWidget;
import com.obrevo.deviceinfo.widgets.CompassWidget;
import com.obrevo.deviceinfo.widgets.DeviceInfoWidget;
import com.obrevo.deviceinfo.widgets.DigitalClockWidget;
import com.obrevo.deviceinfo.widgets.MemoryWidget;
import com.obrevo.deviceinfo.widgets.SensorWidget;


import java.util.Calendar;

public class StatusOverlay implements SensorEventListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private DigitalClockWidget clockView;
    private DeviceInfoWidget infoView;
    private BatteryWidget batteryView;
    private MemoryWidget memoryView;
    private SensorWidget sensorView;
    private CompassWidget compassView;


    /**
     * Accelerometer axes truncated toward zero, written by onSensorChanged and read by each draw.
     */
    private int accelX;
    private int accelY;
    private int accelZ;
    /**
     * Degrees from the orientation sensor's first value, truncated, and 0 until the first event.
     */
    private int azimuth = 0;
    private Context context;
    private int batteryLevel;
    private int batteryTemperature;
    private int batteryVoltage;
    private int batteryPlugged;
    private Typeface typeface;
    /**
     * Second-of-minute recorded at the last posted battery refresh, starting at 0.
     */
    private int lastSecond;
    private final Handler handler = new Handler();

    /**
     * Called directly by refreshBattery with the sticky intent, never registered. A missing extra
     * yields 0.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                StatusOverlay.this.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // Tenths of a degree Celsius become whole degrees by truncation, so 315 becomes
                // 31.
                StatusOverlay.this.batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                StatusOverlay.this.batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                StatusOverlay.this.batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            } catch (Throwable th) {
                Logger.error(th);
            }
        }
    };
    /**
     * Kept so stop can unregister the same two sensors registered here.
     */
    SensorManager sensorManager;

    public StatusOverlay(Context context, Typeface font) {
        this.context = context;
        this.typeface = font;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Both listeners use this object. onSensorChanged tells the two sensors apart by their
        // type.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        SharedPreferences pref = context.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE);
        pref.registerOnSharedPreferenceChangeListener(this);
        // A null key is fine because the handler ignores it. The call loads every setting and
        // clears the widgets.
        onSharedPreferenceChanged(pref, null);
        // Writes is24 back so storage matches App.is24Hour. A differing value notifies the
        // listener again.
        pref.edit().putBoolean("is24", App.is24Hour).apply();
    }

    /**
     * Builds a zero-padded hour:minute plus an AM/PM suffix. The suffix is appended even in
     * 24-hour mode, so 14:05 gives "14:05 PM" with is24Hour set and "02:05 PM" without.
     */
    public static String formatTime() {
        Calendar cal = Calendar.getInstance();

        int minute = cal.get(Calendar.MINUTE);
        String m = minute < 10 ? ("0" + minute) : (minute + "");

        String ampm = cal.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

        // HOUR_OF_DAY ranges 0-23 and HOUR ranges 0-11, so only 12-hour mode needs the fix below.
        int h = cal.get(App.is24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
        // Calendar.HOUR reports twelve o'clock as 0
        if (!App.is24Hour && h == 0)
            h = 12;
        // Pads single digits, so 9 becomes "09". Two-digit hours pass through unchanged.
        String hour = h < 10 ? ("0" + h) : (h + "");
        return hour + ':' + m + " " + ampm;
    }

    private void refreshBattery() {
        try {
            // A null receiver only fetches the current sticky battery intent, so there is nothing
            // to unregister later.
            batteryReceiver.onReceive(null, context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        } catch (Throwable th) {
            Logger.error(th);
        }
    }

    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setColor(App.textColorLight);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setShadowLayer(7, 0, 0, App.textColorLight);
        try {
            Calendar rightNow = Calendar.getInstance();
            int sec = rightNow.get(Calendar.SECOND);
            // Posts at most one refresh per change of the clock second, however many frames are
            // drawn.
            if (sec != lastSecond) {
                handler.post(this::refreshBattery);
                lastSecond = sec;
            }
            int cHeight = canvas.getHeight();
            int cWidth = canvas.getWidth();
            canvas.save();
            canvas.drawColor(App.backgroundColorDark);
            // Sizes follow the shorter side. For a 1080x1920 canvas, margin is 56.8, size 45 and
            // lSize 43.2.
            int minDimension = Math.min(cWidth, cHeight);

            float margin = minDimension / 19f;
            float size = minDimension / 24f;
            float lSize = minDimension / 25f;
            int currentY = cHeight / 13;
            int infoViewHeight = cHeight / 7;
            // Portrait clock y is the info block bottom plus width/25. For 1080x1920 that is
            // 147+274+43=464.
            int clockYOffset = currentY + infoViewHeight + cWidth / 25;
            if (!App.showInfo)
                clockYOffset = currentY + infoViewHeight / 2;

            int clockHeight = cHeight / 6;

            // The battery sits under the clock with a 1.1-margin gap: 464+320+62.5 truncates to
            // 846.
            int batteryViewY = (int) (clockYOffset + clockHeight + margin * 1.1);
            int batteryViewHeight = cHeight / 7;

            // The memory and sensor row starts one margin below the battery. When the battery is
            // hidden, the row takes the battery's slot.
            int sensorViewY = (int) (batteryViewY + batteryViewHeight + margin);

            if (!App.showBattery)
                sensorViewY = batteryViewY;

            // Memory fills what is left minus three margins. In the example, sensorViewY is
            // 846+274+56.8, truncated to 1176, and memoryViewHeight is 1920-1176-170.5, truncated
            // to 573.
            int memoryViewHeight = (int) (cHeight - sensorViewY - margin * 3);
            // The right column starts at width/1.7, which is 635 for width 1080. With neither
            // sensor nor compass shown it shrinks to one margin, 1023, so memory spans almost the
            // full width.
            int sensorViewX = (int) (cWidth / 1.7);
            if (!App.showSensor && !App.showCompass) sensorViewX = (int) (cWidth - margin);

            // Sensor and compass each get memoryViewHeight/2.5, which is 229 in the example, and
            // both use sensorViewWidth.
            int sensorViewHeight = (int) (memoryViewHeight / 2.5f);
            int sensorViewWidth = cWidth - sensorViewX;

            // The compass stacks under the sensor with a 1.3-margin gap. It moves up into the
            // sensor slot when the sensor is hidden.
            int compassViewY = (int) (sensorViewY + sensorViewHeight + margin * 1.3);

            if (!App.showSensor)
                compassViewY = sensorViewY;

            int memoryViewY = sensorViewY;
            int memoryViewX = 0;
            // Memory takes the left column, ending where the sensor column begins.
            int memoryViewWidth = sensorViewX;

            int clockViewX = 0;
            int clockViewWidth = cWidth;
            int batteryViewX = 0;
            int batteryViewWidth = cWidth;
            int compassViewX = sensorViewX;

            // landscape: clock and battery side by side, sensor and compass next to each other below the battery
            if (cWidth > cHeight) {
                clockViewWidth = cWidth / 3;
                clockHeight = (int) (cHeight / 3.5);
                batteryViewHeight = (int) (cHeight / 3.3);
                batteryViewWidth = cWidth / 2;

                // In landscape, clock and battery start at cWidth/2.3 and memory takes the left
                // part. Sensor and compass sit side by side at cWidth/6 each, so compassViewY
                // ignores showSensor.
                int landscapeX = (int) (cWidth / 2.3);
                clockViewX = landscapeX;
                batteryViewX = landscapeX;

                // In landscape the clock starts at the info line's y instead of below the info
                // block.
                clockYOffset = currentY;
                batteryViewY = (int) (currentY + clockHeight + margin / 2f);

                // Memory starts two margins below the info block and runs to the bottom edge.
                memoryViewY = (int) (currentY + infoViewHeight + margin * 2);
                memoryViewWidth = (int) (cWidth / 2.5);
                // The sensor column starts width/6 right of landscapeX, and the compass follows
                // right after it. For width 1920: landscapeX is 834, sensorViewX is 1154 and
                // compassViewX is 1474.
                sensorViewX = cWidth / 6 + landscapeX;
                sensorViewWidth = cWidth / 6;
                compassViewX = sensorViewX + sensorViewWidth;

                // Sensor and compass start half a margin under the battery and extend to half a
                // margin above the bottom.
                sensorViewY = (int) (batteryViewY + batteryViewHeight + margin / 2f);

                sensorViewHeight = (int) (cHeight - sensorViewY - margin / 2f);
                memoryViewHeight = cHeight - memoryViewY;

                compassViewY = sensorViewY;
            }

            if (App.showDate) {
                // Built only when null, so geometry from the first draw persists until resetViews.
                // Colour and 24-hour mode are reapplied every frame.
                if (null == clockView) {
                    clockView = new DigitalClockWidget(context, clockViewX, clockYOffset, clockViewWidth, clockHeight, margin);
                    clockView.setTypeface(typeface);
                    clockView.setTitleSize(size);
                }
                clockView.setActiveColor(App.textColorLight);
                clockView.set24Hour(App.is24Hour);

                clockView.draw(canvas);
            }
            if (App.showInfo) {
                if (null == infoView) {
                    // The info block always spans the full canvas width at currentY, in both
                    // orientations.
                    infoView = new DeviceInfoWidget(context, 0, currentY, cWidth, infoViewHeight, margin);
                    infoView.setTypeface(typeface);
                    infoView.setTextSize(lSize);
                }
                infoView.setActiveColor(App.textColorLight);
                infoView.draw(canvas);
            }
            if (App.showBattery) {
                if (null == batteryView) {
                    batteryView = new BatteryWidget(context, batteryViewX, batteryViewY, batteryViewWidth, batteryViewHeight, margin);
                    batteryView.setTypeface(typeface);
                    batteryView.setTextSize(lSize);
                    batteryView.setTitleSize(size);
                    batteryView.setDisabledColor(App.backgroundColorNavy);
                }
                batteryView.setActiveColor(App.textColorLight);
                batteryView.setIconColor(App.backgroundColorDark);
                // Feeds the values stored by the latest battery refresh.
                batteryView.setChargingLevel(batteryLevel);
                batteryView.setVolt(batteryVoltage);
                batteryView.setTemperature(batteryTemperature);
                batteryView.setStatus(batteryPlugged);

                batteryView.draw(canvas);
            }
            if (App.showMemory) {
                if (null == memoryView) {
                    memoryView = new MemoryWidget(context, memoryViewX, memoryViewY, memoryViewWidth, memoryViewHeight, margin);
                    memoryView.setTypeface(typeface);
                    memoryView.setDisabledColor(App.backgroundColorNavy);
                    memoryView.setTitleSize(size);
                    memoryView.setTextSize(lSize);
                }
                memoryView.setActiveColor(App.textColorLight);
                memoryView.draw(canvas);
            }
            if (App.showSensor) {
                if (null == sensorView) {
                    sensorView = new SensorWidget(context, sensorViewX, sensorViewY, sensorViewWidth, sensorViewHeight, margin);
                    sensorView.setTypeface(typeface);
                    sensorView.setTitleSize(size);
                    sensorView.setTextSize(lSize);
                }
                // Axes are pushed each frame because the widget is long-lived while the readings
                // keep changing.
                sensorView.setSensorX(accelX);
                sensorView.setSensorY(accelY);
                sensorView.setSensorZ(accelZ);
                sensorView.setActiveColor(App.textColorLight);
                sensorView.draw(canvas);
            }
            if (App.showCompass) {
                if (null == compassView) {
                    // Reuses the sensor widget's width and height so the compass slot matches it.
                    compassView = new CompassWidget(context, compassViewX, compassViewY, sensorViewWidth, sensorViewHeight, margin);
                    compassView.setTypeface(typeface);
                    compassView.setTitleSize(size);
                    compassView.setTextSize(lSize);
                }
                compassView.setActiveColor(App.textColorLight);
                compassView.setDisabledColor(App.backgroundColorNavy);
                compassView.setOrientation(azimuth);
                compassView.draw(canvas);
            }

            paint.setTextSize(size);
            paint.setShadowLayer(7, 0, 0, App.textColorLight);

            // The title is drawn last so it overlays the info widget. Its baseline is currentY.
            if (App.showInfo)
                canvas.drawText("\u25BA " + App.getCachedString(R.string.phone_battery_info), margin, currentY, paint);

            canvas.restore();
        } catch (Throwable th) {
            Logger.error(th);
        }
    }

    /**
     * Drops queued battery refreshes and detaches both sensors. Any failure is only logged.
     */
    public void stop() {
        try {
            handler.removeCallbacksAndMessages(null);
            this.sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
            this.sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        } catch (Throwable th) {
            Logger.error(th);
        }
    }

    /**
     * Forces the next draw to rebuild every enabled widget with freshly computed layout.
     */
    public void resetViews() {
        clockView = null;
        infoView = null;
        batteryView = null;
        memoryView = null;
        sensorView = null;
        compassView = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0..2] are the accelerometer's x, y and z. For the orientation sensor, values[0]
        // is azimuth in degrees. All are truncated to int.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            this.accelX = (int) event.values[0];
            this.accelY = (int) event.values[1];
            this.accelZ = (int) event.values[2];
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            this.azimuth = (int) event.values[0];
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        // Reloads all display settings regardless of key. Colours and 24-hour mode default to
        // their current App values, and visibility flags default to true.
        App.backgroundColorDark = pref.getInt("backgroundColor", App.backgroundColorDark);
        App.textColorLight = pref.getInt("activeColor", App.textColorLight);
        App.touchSpeakEnabled = pref.getBoolean("talking_time", true);
        App.is24Hour = pref.getBoolean("is24", App.is24Hour);
        App.showInfo = pref.getBoolean("isInfo", true);
        App.showMemory = pref.getBoolean("isMem", true);
        App.showSensor = pref.getBoolean("isSensor", true);
        App.showDate = pref.getBoolean("isDate", true);
        App.showBattery = pref.getBoolean("isBat", true);
        App.showCompass = pref.getBoolean("isCompass", true);

        // Reapplies the stored voice language on every preference change.
        App.getInstance().setVoiceLanguage(App.getInstance().getVoiceLanguage());


        // Widgets keep construction-time geometry, so they are discarded to reflect the new flags.
        resetViews();
    }
}
