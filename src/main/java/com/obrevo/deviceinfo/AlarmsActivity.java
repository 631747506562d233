/*
 * Lists saved alarms and routes the user to alarm creation or settings. onCreate sets up a
 * RecyclerView whose adapter shares the alarms list, then subscribes to the repository; every
 * emitted list is sorted and copied into that shared list. On newer systems it also asks for
 * notification permission and sends the user to the exact-alarm settings screen when exact alarms
 * are not allowed. When they are allowed, it opens SetAlarmActivity at once if no alarm exists.
 * Subscriptions are kept through addDisposable.
 */
package com.obrevo.deviceinfo;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.reminders.adapter.ReminderAdapter;
import com.obrevo.deviceinfo.reminders.adapter.decoration.BottomSpaceDecoration;

import permission.PermissionRequester;

import util.ActivityNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmsActivity extends BaseActivity {

	/**
	 * The adapter holds this same list, so it is only cleared and refilled, never replaced.
	 */
	private final ArrayList<Reminder> alarms = new ArrayList<>();

	private ReminderAdapter adapter;

	private void openSetAlarm() {
		ActivityNavigator.onLeaveScreen(this);
		startActivity(new Intent(this, SetAlarmActivity.class));
	}

	/**
	 * Sorts the given list itself by Reminder's natural order before copying it.
	 */
	private void showAlarms(List<Reminder> list) throws Exception {
		Collections.sort(list);
		// Refilling in place keeps the adapter's reference valid, and notifyDataSetChanged then
		// redraws every row; the throws clause lets this method serve as the subscribe callback.
		alarms.clear();
		alarms.addAll(list);
		adapter.notifyDataSetChanged();
	}

	private void openSettings(View v) {
		startActivity(new Intent(this, AlarmSettingsActivity.class));
	}

	private void onAddAlarmClicked(View v) {
		openSetAlarm();
	}

	private static void onNotificationPermission(PermissionRequester.PermissionResult result) {
		// The result of the notification permission request is not used.
	}

	private void mainActivityFeatures() {
		// The runtime notification permission exists only from API 33, so older systems skip the
		// request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			PermissionRequester notificationPermission = new PermissionRequester(
					this,
					new String[]{
							Manifest.permission.POST_NOTIFICATIONS
					},
					AlarmsActivity::onNotificationPermission
			);

			if (!notificationPermission.isGranted()) {
				notificationPermission.request();
			}
		}
		AlarmManager alarmManager = ContextCompat.getSystemService(this, AlarmManager.class);
		// canSchedule stays false when no AlarmManager is available. Below API 31 exact alarms
		// need no grant, so the value is true there; from API 31 it follows
		// canScheduleExactAlarms. With no AlarmManager below API 31, neither the settings screen
		// nor the alarm check happens.
		boolean canSchedule = false;
		if (alarmManager != null) {
			canSchedule = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !canSchedule) {
			final Intent i = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
			i.setData(Uri.fromParts("package", getPackageName(), null));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		if (canSchedule) {
			// first(true) takes the first emitted value, or true if the source completes without
			// one, so an empty source counts as having alarms and causes no redirect.
			addDisposable(AlarmRepository.getInstance().hasAlarms()
					.first(true)
					.subscribe(this::onHasAlarms)
			);
		}
	}

	private void onHasAlarms(Boolean hasAlarms) throws Exception {
		// With no alarms the user goes straight to creating one. Otherwise entering is reported,
		// unless the activity was opened with a "notification" extra set to true.
		if (!hasAlarms) {
			openSetAlarm();
		} else {
			if (!getIntent().getBooleanExtra("notification", false)) {
				ActivityNavigator.onEnterScreen(this);
			}
		}
	}

	private void loadAlarms() {
		addDisposable(AlarmRepository.getInstance().getAll()
				.subscribe(this::showAlarms)
		);
	}

	@Override
	public void onBackPressed() {
		ActivityNavigator.onLeaveScreen(this);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor(getResources().getColor(R.color.button_blue));

		setContentView(R.layout.activity_alarms);

		SharedPreferences pref = this.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE);

		// A saved "is24" preference overrides the 24-hour flag App took from the system; if the
		// key is absent, the flag is unchanged.
		App.is24Hour = pref.getBoolean("is24", App.is24Hour);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		RecyclerView list = findViewById(R.id.alarm_list);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.addItemDecoration(new BottomSpaceDecoration());
		list.setItemAnimator(new DefaultItemAnimator());
		// The adapter must exist before loadAlarms, because showAlarms calls notifyDataSetChanged
		// on it and the subscription may deliver a list at once.
		adapter = new ReminderAdapter(getSupportFragmentManager(), alarms);
		list.setAdapter(adapter);
		findViewById(R.id.settings_button).setOnClickListener(this::openSettings);
		findViewById(R.id.add_alarm_button).setOnClickListener(this::onAddAlarmClicked);
		loadAlarms();
		mainActivityFeatures();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull  MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				break;
			}
		}
		return true;
	}
}
