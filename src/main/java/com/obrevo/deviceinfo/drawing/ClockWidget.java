/*
 * Draws a digital clock panel from the current time on each call: a title, hours and minutes,
 * smaller seconds, an AM/PM marker in 12-hour mode, and a centred date line with the weekday name.
 * Positions and sizes are fractions of the widget width, and the colon is drawn only on even
 * seconds, so it blinks when redrawn.
 */
package com.obrevo.deviceinfo.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.obrevo.deviceinfo.App;

import java.util.Calendar;

import live.wallpaper.phone.battery.info.R;

public class ClockWidget extends BaseWidget {

	private boolean use24Hour = false;

	public ClockWidget(Context c, int x, int y, int width, int height, float padding) {
		super(c, x, y, width, height, padding);
	}

	/**
	 * Maps Calendar's weekday constants to cached strings; any other value yields an empty string.
	 */
	private String dayName(int dayOfWeek) {
		switch(dayOfWeek) {
			case Calendar.MONDAY: return App.getCachedString(R.string.MONDAY);
			case Calendar.TUESDAY: return App.getCachedString(R.string.TUESDAY);
			case Calendar.WEDNESDAY: return App.getCachedString(R.string.WEDNESDAY);
			case Calendar.THURSDAY: return App.getCachedString(R.string.THURSDAY);
			case Calendar.FRIDAY: return App.getCachedString(R.string.FRIDAY);
			case Calendar.SATURDAY: return App.getCachedString(R.string.SATURDAY);
			case Calendar.SUNDAY: return App.getCachedString(R.string.SUNDAY);
		}

		return "";
	}

	/**
	 * Pads single digits with a zero, so 7 becomes "07".
	 */
	private String twoDigits(int v) {
		if (v < 10) return "0" + v;

		//11 is drawn with a gap between the digits
		if (v == 11) return "1 1";

		return v + "";
	}

	public void draw(Canvas c) {
		//get time
		Calendar calendar = Calendar.getInstance();

		// Calendar.HOUR runs 0 to 11, so noon and midnight read as 0.
		int hour = calendar.get(use24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Calendar.MONTH counts from 0, so one is added for display.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		String meridian = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

		// In 12-hour mode hour 0 becomes 12, for 12 AM and 12 PM alike.
		if (!use24Hour && hour == 0) hour = 12;

		Paint p = new Paint();
		p.setTypeface(typeface);
		p.setColor(color);
		p.setTextAlign(Paint.Align.LEFT);
		p.setShadowLayer(7f, 0, 0, color);

		p.setTextSize(titleTextSize);
		drawText(c, "\u25ba " + App.getCachedString(R.string.date_time), padding, 0, p);

        //hour
        p.setTextSize(width / 4.6f);

        String hours = twoDigits(hour);
        // Any hour text containing a 1, such as "10", "12" or "01", gets a leading space; "09"
        // does not.
        if (hours.contains("1")) hours = " " + hours;

        float textX = width / 6f;
        float textY = p.getTextSize() / 1.1f;
        drawText(c, hours, textX, textY, p);

        String colon = second % 2 == 0 ? ":" : "";

        drawText(c, colon, (int)(width / 2.6), textY, p);
        drawText(c, twoDigits(minute), (int)(width / 2.3), textY, p);

        p.setTextSize(width / 8f);
        drawText(c, twoDigits(second), (int)(width / 1.4), textY, p);

        //meridian
        if (!use24Hour) {
            p.setTextSize(width / 12f);
            // The x of 30 is a fixed offset from the origin, and the marker sits one text size
            // above the hour baseline.
            drawText(c, meridian, 30, textY - p.getTextSize(), p);
        }

        //set text size for the bottom line
        p.setTextSize(width / 12f);

        //bottom line
        {
            // For the 5th of March this builds "05 / 03  " followed by the weekday name, then
            // centres it by subtracting half its measured width from the middle.
            String v = twoDigits(day) + " / " + twoDigits(month) + "  " + dayName(dayOfWeek);
            float y = textY + p.getTextSize() * 1.4f;
            drawText(c, v, width / 2f - p.measureText(v) / 2, y, p);
        }
	}

	public void setUse24Hour(boolean use24Hour) {
		this.use24Hour = use24Hour;
	}
}
