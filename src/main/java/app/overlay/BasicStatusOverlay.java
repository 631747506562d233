/*
 * Draws a full-canvas status screen with an optional clock, device-info block and battery widget,
 * laid out from the canvas size on each draw call. Battery data is polled rather than pushed: draw
 * posts a refresh to the handler whenever the clock second changes. The refresh reads the sticky
 * battery-changed broadcast into fields, and the next draw hands those fields to the battery
 * widget. Widgets are built lazily on their first draw and keep that first geometry. A preference
 * change rewrites the shared App display settings and drops all widgets, so the next draw rebuilds
 * them.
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
import android.os.BatteryManager;
import android.os.Handler;

import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.R;

import com.obrevo.Logger;
import com.obrevo.deviceinfo.widgets.BatteryWidget;
import com.obrevo.deviceinfo.widgets.DeviceInfoWidget;
import com.obrevo.deviceinfo.widgets.DigitalClockWidget;


import java.util.Calendar;

public class BasicStatusOverlay implements SharedPreferences.OnSharedPreferenceChangeListener {
    private DigitalClockWidget clockView;
    private DeviceInfoWidget infoView;
    private BatteryWidget batteryView;
    private Typeface typeface;
    /**
     * Second-of-minute recorded at the last posted refresh. It starts at 0, so a first draw during
     * second 0 posts nothing until the second changes.
     */
    private int lastSecond;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the overlay, so
     * refreshBattery runs there rather than inside draw.
     */
    private final Handler handler = new Handler();
    private Context context;
    /**
     * Latest battery readings, all 0 until the first refresh. Temperature holds whole degrees.
     */
    private int batteryLevel;
    private int batteryTemperature;
    private int batteryVoltage;
    private int batteryPlugged;

    /**
     * Never registered as a live receiver. refreshBattery calls onReceive directly with the sticky
     * intent, and any missing extra falls back to 0.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                BasicStatusOverlay.this.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division
                // truncates, so 287 becomes 28.
                BasicStatusOverlay.this.batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                BasicStatusOverlay.this.batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                BasicStatusOverlay.this.batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            } catch (Throwable th) {
                Logger.error(th);
            }
        }
    };

    public BasicStatusOverlay(Context context, Typeface font) {
        this.context = context;
        this.typeface = font;
        SharedPreferences pref = context.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE);
        // Registered before the manual call below, so later edits also reset the widgets.
        pref.registerOnSharedPreferenceChangeListener(this);
        // A null key works because the handler ignores the key: it loads every setting at once and
        // clears any existing widgets.
        onSharedPreferenceChanged(pref, null);
        // Writes is24 back so the stored value matches App.is24Hour. When it differs, this apply
        // notifies the listener again, which reloads settings and resets widgets.
        pref.edit().putBoolean("is24", App.is24Hour).apply();
    }

    private void refreshBattery() {
        try {
            // A null receiver makes registerReceiver only return the current sticky
            // ACTION_BATTERY_CHANGED intent without registering anything. onReceive never reads
            // its context argument.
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
            // Limits battery polling to one post per change of the clock second, however often
            // draw runs.
            if (sec != lastSecond) {
                handler.post(this::refreshBattery);
                lastSecond = sec;
            }
            int height = canvas.getHeight();
            int width = canvas.getWidth();
            canvas.save();
            canvas.drawColor(App.backgroundColorDark);

            // Sizes scale with the shorter side so text fits both orientations. For example, a
            // 1080x1920 portrait canvas gives margin 56.8, size 45 and lSize 43.2.
            int m = Math.min(width, height);

            float margin = m / 19f;
            float size = m / 24f;
            float lSize = m / 25f;

            int currentY = height / 13;
            int infoViewHeight = height / 7;
            // Portrait layout puts the clock below the info block plus a width/25 gap. With height
            // 1920 and width 1080: currentY is 147, infoViewHeight is 274, and currentYOffset is
            // 147+274+43=464.
            int currentYOffset = currentY + infoViewHeight + width / 25;
            // Without the info block, the clock moves up to half the info height below currentY.
            if (!App.showInfo)
                currentYOffset = currentY + infoViewHeight / 2;

            int clockHeight = height / 6;
            // The battery sits under the clock with a 1.1-margin gap. Continuing the example,
            // 464+320+62.5 truncates to 846.
            int batteryViewY = (int) (currentYOffset + clockHeight + margin * 1.1);
            int batteryViewHeight = height / 7;

            int clockViewX = 0;
            int clockViewWidth = width;

            int batteryViewX = 0;
            int batteryViewWidth = width;

            // landscape: clock and battery side by side below the info line
            if (width > height) {
                clockViewWidth = width / 3;
                clockHeight = (int) (height / 3.5);
                batteryViewHeight = (int) (height / 3.3);
                batteryViewWidth = width / 2;

                // Clock and battery both start at width/2.3, leaving the left part for the info
                // line. A width of 1920 gives x 834.
                batteryViewX = clockViewX = (int) (width / 2.3);

                // The battery goes half a margin under the clock, and the clock itself moves up to
                // currentY.
                batteryViewY = (int) (currentY + clockHeight + margin / 2f);
                currentYOffset = currentY;
            }

            if (App.showDate) {
                // Built only when null, so the first draw's geometry sticks until resetViews.
                // Colours and the 24-hour flag are reapplied every frame.
                if (null == clockView) {
                    clockView = new DigitalClockWidget(context, clockViewX, currentYOffset, clockViewWidth, clockHeight, margin);
                    clockView.setTypeface(typeface);
                    clockView.setTitleSize(size);
                }
                clockView.setActiveColor(App.textColorLight);
                clockView.set24Hour(App.is24Hour);

                clockView.draw(canvas);
            }
            if (App.showInfo) {
                if (null == infoView) {
                    infoView = new DeviceInfoWidget(context, 0, currentY, width, infoViewHeight, margin);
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
                // Pushes the readings stored by the most recent refresh.
                batteryView.setChargingLevel(batteryLevel);
                batteryView.setVolt(batteryVoltage);
                batteryView.setTemperature(batteryTemperature);
                batteryView.setStatus(batteryPlugged);

                batteryView.draw(canvas);
            }

            paint.setTextSize(size);
            paint.setShadowLayer(7, 0, 0, App.textColorLight);

            // The title is drawn after the widgets so it sits on top. Its baseline is currentY,
            // the same y as the info widget's top.
            if (App.showInfo)
                canvas.drawText("\u25BA " + App.getCachedString(R.string.phone_battery_info), margin, currentY, paint);

            canvas.restore();
        } catch (Throwable th) {
            Logger.error(th);
        }
    }


    /**
     * The next draw recreates each enabled widget, using the layout computed from that frame's
     * canvas.
     */
    public void resetViews() {
        clockView = null;
        infoView = null;
        batteryView = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {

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

        // Widgets keep construction-time sizes and fonts, so they are discarded to pick up the new
        // flags and layout.
        resetViews();
    }
}
