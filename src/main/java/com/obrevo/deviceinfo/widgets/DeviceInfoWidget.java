/*
 * Builds a fixed list of text lines about the phone, CPU and sensors once in the constructor, then
 * plays them back as a typewriter animation. Each draw call types one more character of the
 * current message. When that message is fully typed and its delay has passed, every message shown
 * so far moves up one line and the next one starts. After the last message finishes, the whole
 * list resets and the sequence repeats.
 */
package com.obrevo.deviceinfo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.obrevo.Logger;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeviceInfoWidget extends  AbstractWidget {

    final String WELCOME_MESSAGE = "WELCOME  TO  DEVICE  INFO  LIVE  WALLPAPER !",
    CPU_INFO = "--- CPU - INFO ---",
    SENSOR_DETAILS = "--- SENSOR  DETAILS ---",
    PHONE_DETAILS = "--- PHONE  DETAILS ---";


    private List<InfoMessage> messages;
    /**
     * msgIndex is the message being typed; every entry before it is finished and already scrolled.
     * numberOfSensors stays 0 if the sensor query fails.
     */
    private int msgIndex = 0, numberOfSensors;



    public DeviceInfoWidget(Context context, int x, int y, int width, int height, float padding) {
        super(context, x, y, width, height, padding);

        messages = new ArrayList<>();


        RandomAccessFile reader = null;
        String cpuInfo = "", max = "", min = "", cur = "";

        // One try covers all four reads, so one failure stops the rest: if the max-frequency file
        // cannot be opened, min, cur and cpuInfo all stay "" as well.
        try {
            reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            max = reader.readLine();
            reader.close();
            reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq", "r");
            min = reader.readLine();
            reader.close();
            reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "r");
            cur = reader.readLine();
            reader.close();
            reader = new RandomAccessFile("/proc/cpuinfo", "r");
            // Only the first line of /proc/cpuinfo is kept; this reader is left open here and is
            // closed in the finally block.
            cpuInfo = reader.readLine();
        } catch (final Throwable ex) {
            Logger.error(ex);
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (final Throwable ex) {
                    Logger.error(ex);
                }
        }


        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            numberOfSensors = sensors.size();
        } catch (final Throwable ex) {
            Logger.error(ex);
        }


        //set info messages !!!

        messages.add(new InfoMessage(WELCOME_MESSAGE, height / 1.4f, 4000));

        float startY = height / 1.2f;

        // Delays are the milliseconds a fully typed line stays before the next one starts, e.g. d
        // * 5 holds the model line for 5000 ms.
        int d = 1000;
        messages.add(new InfoMessage(PHONE_DETAILS, startY, d));
        messages.add(new InfoMessage(("Manufacturer  =  " + Build.MANUFACTURER), startY, d * 2));
        messages.add(new InfoMessage(("Phone  Model  =  " + Build.MODEL), startY, d * 5));
        messages.add(new InfoMessage(("Android  Version  =  " + Build.VERSION.RELEASE), startY, d * 2));
        messages.add(new InfoMessage(("OS  Version  =  " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")"), startY, d * 5));

        // Empty text acts as a blank spacer line: it counts as fully typed, so its hold timer
        // starts on its first draw and it only costs its delay.
        messages.add(new InfoMessage("", startY, d * 2));


        messages.add(new InfoMessage(CPU_INFO, startY, d));
        messages.add(new InfoMessage((cpuInfo), startY, d * 2));
        messages.add(new InfoMessage(("Cpu  Min  Frequency  =  " + min + " khz"), startY, d * 5));
        messages.add(new InfoMessage(("Cpu  Max  Frequency  =  " + max + " khz"), startY, d * 5));
        messages.add(new InfoMessage(("Cpu  Current  Frequency  =  " + cur + " khz"), startY, d * 5));

        messages.add(new InfoMessage("", startY, d * 2));

        messages.add(new InfoMessage(SENSOR_DETAILS, startY, d));
        messages.add(new InfoMessage(("Number  of  Sensors : " + numberOfSensors), startY, d * 3));

        messages.add(new InfoMessage("", startY, d * 2));
    }


    @Override
    public void draw(Canvas canvas) {

        float startY = height / 1.2f;


        Paint p = new Paint();
        p.setTypeface(typeface);
        p.setColor(activeColor);
        p.setTextAlign(Paint.Align.LEFT);
        p.setShadowLayer(0, 0, 0,
                context.getResources().getColor(android.R.color.transparent));
        p.setTextScaleX(0.9f);

        p.setTextSize(textSize);

        float lineHeight = p.getTextSize() * 1.5f;


        if (messages.size() == 0)
            return;

        // restart the sequence once every message has been shown
        if (msgIndex >= messages.size()) {
            msgIndex = 0;

            for (InfoMessage m : messages) {
                m.reset();
            }
        }

        // Only messages up to msgIndex have started; later ones are not drawn yet. The welcome
        // line starts at height / 1.4, above the baseline, so it begins at alpha (1.2 / 1.4) * 255
        // ≈ 218 rather than 255.
        for (int i = 0; i <= msgIndex; i++) {
            InfoMessage m = messages.get(i);
            // Fade follows height. At the baseline (m.msgY == startY) alpha is 255, and halfway up
            // it is about 127.
            p.setAlpha((int) ((m.msgY / startY) * 255));

            // Lines that have scrolled to within half a line of the top are no longer drawn.
            if (m.msgY > (lineHeight / 2))
                drawText(canvas, m.getText(), width / 12f, m.msgY, p);
        }

        InfoMessage m = messages.get(msgIndex);
        m.incrementText();


        // Scrolling happens only on the draw where the hold time has run out, so the current line
        // stays on its row while it is typed and during its delay.
        if (m.isFinished()) {

            for (int i = 0; i <= msgIndex; i++) {
                messages.get(i).moveUp(lineHeight);
            }

            msgIndex++;
        }
    }


    static class InfoMessage {
        private String text;
        private int charIndex = 0;
        private float startY;
        float msgY;
        private long delayStartTime = 0;
        private int delay;

        public InfoMessage(String text, float startY, int delay) {
            this.text = text;
            this.startY = startY;
            this.msgY = startY;
            this.delay = delay;
        }

        /**
         * Returns the typed prefix; while the line is not finished, it adds a "_" cursor on even
         * wall-clock seconds, so the cursor blinks once a second.
         */
        public String getText() {
            String visible = text;

            if (charIndex < text.length()) {
                visible = text.substring(0, charIndex);
            }

            Calendar cal = Calendar.getInstance();

            if (!isFinished() && cal.get(Calendar.SECOND) % 2 == 0) {
                visible = visible + "_";
            }

            return visible;
        }

        /**
         * Once the whole text is shown, the first further call records when the hold started; the
         * zero check keeps later calls from restarting the timer.
         */
        public void incrementText() {
            if (charIndex >= text.length()) {
                if (delayStartTime == 0L)
                    delayStartTime = System.currentTimeMillis();

                return;
            }

            charIndex++;
        }

        public void moveUp(float val) {
            msgY -= val;
        }

        /**
         * False until the hold has started, so a line never finishes while it is still being
         * typed.
         */
        public boolean isFinished() {
            return (delayStartTime > 0) && (System.currentTimeMillis() - delayStartTime) > delay;
        }

        public void reset() {
            msgY = startY;
            charIndex = 0;
            delayStartTime = 0;
        }
    }
}
