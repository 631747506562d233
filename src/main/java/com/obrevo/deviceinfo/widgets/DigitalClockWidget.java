/*
 * Draws a clock from the current Calendar on every call: the hour and minute in large text with a
 * colon that blinks each second, smaller seconds, an AM/PM marker in 12-hour mode, and a centered
 * day/month/weekday line. The only state kept between calls is the 12/24-hour flag set through
 * set24Hour.
 */
package com.obrevo.deviceinfo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.obrevo.deviceinfo.App;

import java.util.Calendar;

import live.wallpaper.phone.battery.info.R;

public class DigitalClockWidget extends AbstractWidget {

    public static final String AM = "AM", PM = "PM";
    private boolean is24 = false;

    public DigitalClockWidget(Context context, int x, int y, int width, int height, float padding) {
        super(context, x, y, width, height, padding);
    }

    public void set24Hour(boolean is24){
        this.is24 = is24;
    }

    @Override
    public void draw(Canvas canvas) {
        Calendar cal = Calendar.getInstance();
        // In 12-hour mode Calendar.HOUR gives 0–11, and noon and midnight read as 0.
        int hour = cal.get(is24?Calendar.HOUR_OF_DAY:Calendar.HOUR), minute = cal.get(Calendar.MINUTE), second = cal.get(Calendar.SECOND);
        // Calendar.MONTH counts from 0, so January gives 0 and is shown as 01.
        int month = cal.get(Calendar.MONTH) + 1, day = cal.get(Calendar.DAY_OF_MONTH), dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        String amPm = cal.get(Calendar.AM_PM)==Calendar.AM?AM:PM;

        if(!is24) {
            // Noon and midnight (HOUR 0) are shown as 12.
            if (hour == 0) {
                hour = 12;
            }
        }

        // The colon is drawn on even seconds and replaced by an empty string on odd ones, which
        // makes it blink.
        String colons = (second % 2 == 0) ? ":" : "";

        Paint p = new Paint();
        p.setTypeface(typeface);
        p.setColor(activeColor);
        p.setTextAlign(Paint.Align.LEFT);
        p.setShadowLayer(7, 0, 0, activeColor);


        p.setTextSize(titleSize);

        drawText(canvas, "\u25BA DATE TIME", padding, 0, p);

        p.setTextSize(width / 4.6f);

        String timeText = normalizeDigitsText(hour);
        // Any hour text containing a 1 gets a leading space, e.g. 10 becomes " 10" and 11 becomes
        // " 1 1".
        if(timeText.contains("1"))
            timeText = " "+timeText;


        float timeY = p.getTextSize() / 1.1f;

        drawText(canvas, timeText, width / 6f, timeY, p);

        drawText(canvas, colons, (int) (width / 2.6), timeY, p);

        drawText(canvas, normalizeDigitsText(minute), (int) (width / 2.3), timeY, p);

        p.setTextSize(width / 8f);

        String secText = normalizeDigitsText(second);

        drawText(canvas, secText, (int) (width / 1.4), timeY, p);

        if(!is24) {
            p.setTextSize(width / 12f);

            // Drawn at x = 30, one AM/PM text height above the time baseline.
            drawText(canvas, amPm, 30, timeY - p.getTextSize(), p);
        }

        p.setTextSize(width / 12f);
        float dateY = timeY + p.getTextSize() * 1.4f;
        String dateText = normalizeDigitsText(day) + " / " + normalizeDigitsText(month) + "  " + dayOfWeekString(dayOfWeek);

        // The text is left-aligned, so subtracting half its measured width centers the date
        // horizontally.
        drawText(canvas, dateText, width / 2f - (p.measureText(dateText) / 2), dateY, p);
    }


    /**
     * Pads values below 10 with a zero (7 gives "07") and spaces 11 out as "1 1"; this applies to
     * minutes, seconds, day and month too.
     */
    private String normalizeDigitsText(int digit) {
        if (digit < 10)
            return "0" + digit;

        if (digit == 11)
            return "1 1";//spaced 11

        return digit + "";
    }

    /**
     * Returns "" for any value that is not one of the seven Calendar day constants.
     */
    private String dayOfWeekString(int dayOfWeek) {

        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return App.getCachedString(R.string.SUNDAY);

            case Calendar.MONDAY:
                return App.getCachedString(R.string.MONDAY);

            case Calendar.TUESDAY:
                return App.getCachedString(R.string.TUESDAY);

            case Calendar.WEDNESDAY:
                return App.getCachedString(R.string.WEDNESDAY);

            case Calendar.THURSDAY:
                return App.getCachedString(R.string.THURSDAY);

            case Calendar.FRIDAY:
                return App.getCachedString(R.string.FRIDAY);

            case Calendar.SATURDAY:
                return App.getCachedString(R.string.SATURDAY);
        }

        return "";
    }
}
