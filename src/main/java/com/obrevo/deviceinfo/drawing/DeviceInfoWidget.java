/*
 * Shows device details as a teletype-style list: the constructor reads CPU frequency files, the
 * first line of /proc/cpuinfo and the sensor count once, then builds a fixed list of lines. Each
 * draw call types one more character of the current line, holds the line for its hold time once it
 * is complete, then scrolls every shown line up and starts the next. Lines fade as they rise, and
 * after the last line expires the list rewinds and replays. currentLine and each InfoLine's
 * counters carry this state between calls.
 */
package com.obrevo.deviceinfo.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.obrevo.deviceinfo.App;
import com.obrevo.Logger;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import live.wallpaper.phone.battery.info.R;

public class DeviceInfoWidget extends BaseWidget {

	private int currentLine = 0;

	private List<InfoLine> lines = new ArrayList<>();

	private int sensorCount;

	public DeviceInfoWidget(Context c, int x, int y, int width, int height, float padding) {
		super(c, x, y, width, height, padding);

		String cpuMaxFreq = "";
		String cpuMinFreq = "";
		String cpuCurrentFreq = "";
		String cpuString = "";

		RandomAccessFile reader = null;
		// info about CPU
		try {
			reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
			cpuMaxFreq = reader.readLine();
			reader.close();
			reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq", "r");
			cpuMinFreq = reader.readLine();
			reader.close();
			reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "r");
			cpuCurrentFreq = reader.readLine();
			reader.close();
			reader = new RandomAccessFile("/proc/cpuinfo", "r");
			cpuString = reader.readLine();
		}
		catch (Throwable e) {
			Logger.error(e);
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (Throwable e) {
					Logger.error(e);
				}
			}
		}

		//sensors
		try {
			// On failure sensorCount stays 0, and that value is shown.
			SensorManager sensorMgr = (SensorManager)c.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> availableSensors = sensorMgr.getSensorList(Sensor.TYPE_ALL);
			sensorCount = availableSensors.size();
		}
		catch (Throwable e) {
			Logger.error(e);
		}

		float startY = height / 1.2f;
		// Every line starts at the same baseline, height / 1.2, and the last argument is its hold
		// time in milliseconds; empty lines act as pauses.
		lines.add(new InfoLine("--- " + App.getCachedString(R.string.phone_details) + " ---", startY, 1000));
		lines.add(new InfoLine(App.getCachedString(R.string.manufacturer) + "  =  " + Build.MANUFACTURER, startY, 2000));
		lines.add(new InfoLine(App.getCachedString(R.string.model) + "  =  " + Build.MODEL, startY, 5000));
		lines.add(new InfoLine(App.getCachedString(R.string.android_version) + "  =  " + Build.VERSION.RELEASE, startY, 2000));
		lines.add(new InfoLine(App.getCachedString(R.string.os_version) + "  =  " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")", startY, 5000));
		lines.add(new InfoLine("", startY, 2000));

		lines.add(new InfoLine("--- " + App.getCachedString(R.string.cpu_info) + " ---", startY, 1000));
		lines.add(new InfoLine(cpuString, startY, 2000));
		lines.add(new InfoLine(App.getCachedString(R.string.cpu_min_freq) + "  =  " + cpuMinFreq + " khz", startY, 5000));
		lines.add(new InfoLine(App.getCachedString(R.string.cpu_max_freq) + "  =  " + cpuMaxFreq + " khz", startY, 5000));
		lines.add(new InfoLine(App.getCachedString(R.string.cpu_current_freq) + "  =  " + cpuCurrentFreq + " khz", startY, 5000));
		lines.add(new InfoLine("", startY, 2000));

		lines.add(new InfoLine("--- " + App.getCachedString(R.string.sensor_details) + " ---", startY, 1000));
		lines.add(new InfoLine(App.getCachedString(R.string.number_of_sensors) + " : " + sensorCount, startY, 3000));
		lines.add(new InfoLine("", startY, 2000));
	}

	public void draw(Canvas c) {
		float startY = height / 1.2f;

		Paint p = new Paint();
		p.setTypeface(typeface);
		p.setColor(color);
		p.setTextAlign(Paint.Align.LEFT);
		// A shadow radius of 0 turns the shadow layer off.
		p.setShadowLayer(0f, 0f, 0f, context.getResources().getColor(android.R.color.transparent));
		p.setTextScaleX(0.9f);
		p.setTextSize(textSize);

		float step = p.getTextSize() * 1.5f;

		if (lines.size() == 0) return;

		//check if we should rewind it
		if (currentLine >= lines.size()) {
			currentLine = 0;

			//tidy up lines
			for (InfoLine l : lines) {
				l.reset();
			}
		}

		//draw from the current line until top
		for (int i = 0; i <= currentLine; i++) {
			InfoLine l = lines.get(i);

			// Alpha scales with height: with startY 100, a line at y 40 gets 102, so higher lines
			// are dimmer; lines at or above half a step from the top are skipped.
			p.setAlpha((int) (l.y / startY * 255f));

			if (l.y > step / 2) {
				drawText(c, l.getText(), width / 12f, l.y, p);
			}
		}

		//get current line
		InfoLine l = lines.get(currentLine);
		l.advance();

		//check for completed line
		if (l.isExpired()) {
			//then scroll all the lines up by one step
			for (int i = 0; i <= currentLine; i++) {
				lines.get(i).moveUp(step);
			}

			currentLine += 1;
		}
	}

	/**
	 * One line of the scroll: charCount tracks how much is typed, finishedAt stays 0 until the
	 * text is complete, and y is shifted by moveUp until reset.
	 */
	static class InfoLine {
		private String text;
		private int charCount = 0;

		float y;
		private float startY;

		private long finishedAt = 0;
		private int holdTime;

		public InfoLine(String text, float startY, int holdTime) {
			this.text = text;
			this.y = this.startY = startY;
			this.holdTime = holdTime;
		}

		public String getText() {
			String text = this.text;
			if (charCount < text.length()) {
				text = text.substring(0, charCount);
			}

			Calendar c = Calendar.getInstance();
			// A trailing underscore acts as a cursor on even seconds until the hold time has run
			// out.
			if (!isExpired() && c.get(Calendar.SECOND) % 2 == 0) {
				text += "_";
			}

			return text;
		}

		public void advance() {
			if (charCount >= text.length()) {
				// An empty string completes on its first advance, so it only waits out its hold
				// time.
				if (finishedAt == 0) finishedAt = System.currentTimeMillis();
			}
			else {
				charCount++;
			}
		}

		public boolean isExpired() {
			// Stays false until the line is fully typed, then turns true once more than holdTime
			// milliseconds have passed.
			return finishedAt > 0 && (System.currentTimeMillis() - finishedAt > holdTime);
		}

		public void moveUp(float amount) {
			y -= amount;
		}

		public void reset() {
			y = startY;
			charCount = 0;
			finishedAt = 0;
		}
	}

}
