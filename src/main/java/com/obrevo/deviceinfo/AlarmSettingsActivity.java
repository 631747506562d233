/*
 * Hosts a preference screen for alarm dismiss, snooze and slow-wake options. The activity only
 * sets up the toolbar and places AlarmSettingsFragment into R.id.content. The fragment binds the
 * XML preferences to the "PHONE_BATTERY_INFO" file and listens for changes to it. Each change is
 * first handed to App, which copies the values into its static fields, and then the dismiss,
 * snooze and snooze-duration summaries are rebuilt from those fields.
 */
package com.obrevo.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obrevo.deviceinfo.ui.preference.MinutesPickerPreference;
import com.obrevo.deviceinfo.ui.preference.SlowWakeIntervalPreference;

import base.BaseActivity;

import util.ActivityNavigator;

public class AlarmSettingsActivity extends BaseActivity {


	@Override
	public void onBackPressed() {
		// Leaving the screen is reported to ActivityNavigator only when the support fragment back
		// stack is empty, and before the default back handling runs.
		if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
			ActivityNavigator.onLeaveScreen(this);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor(getResources().getColor(R.color.button_blue));
		setContentView(R.layout.activity_alarm_settings);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		AlarmSettingsFragment settingsFragment = new AlarmSettingsFragment();
		getFragmentManager()
			.beginTransaction()
			.replace(R.id.content, settingsFragment)
			.commit();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull  MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:{
				onBackPressed();
				break;
			}
		}
		// Every menu item is reported as handled; only the home (up) arrow has an action, which
		// behaves like the back button.
		return true;
	}

	public static class AlarmSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

		private DialogPreference dismissedByPreference;
		private DialogPreference snoozedByPreference;
		private MinutesPickerPreference snoozeDurationPreference;

		/**
		 * Listener body for the slow-wake interval: choosing any interval ticks the slow-wake
		 * checkbox, and returning true lets the chosen value be saved.
		 */
		private static boolean forceChecked(CheckBoxPreference preference, Preference pref, Object newValue) {
			preference.setChecked(true);
			return true;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Points the XML preferences at the same file App reads its settings from, so edits
			// made here reach App's listener.
			getPreferenceManager().setSharedPreferencesName("PHONE_BATTERY_INFO");
			addPreferencesFromResource(R.xml.alarm_settings);
			SharedPreferences preferences = getActivity().getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE);
			preferences.registerOnSharedPreferenceChangeListener(this);
			// Runs once with a null key to load the current values into App. The summary fields
			// are still null at this point, so the null checks skip them, and the summaries are
			// set just below instead.
			onSharedPreferenceChanged(preferences, null);
			dismissedByPreference = (DialogPreference) findPreference("dismissedBy");
			dismissedByPreference.setSummary(App.getDismissSummary());
			snoozedByPreference = (DialogPreference) findPreference("snoozedBy");
			snoozedByPreference.setSummary(App.getSnoozeSummary());
			snoozeDurationPreference = (MinutesPickerPreference) findPreference("snoozeDuration");
			snoozeDurationPreference.setSummary(App.getSnoozeDurationSummary());
			CheckBoxPreference cb = (CheckBoxPreference)findPreference("slowWake");
			SlowWakeIntervalPreference swi = (SlowWakeIntervalPreference)findPreference("slowWakeMillis");
			// cb is captured by the lambda, so it must be looked up before the listener is
			// attached.
			swi.setOnPreferenceChangeListener((pref, newValue) -> forceChecked(cb, pref, newValue));
		}

		@Override
		public void onDestroy() {
			// Removes the listener added in onCreate, so a destroyed fragment stops receiving
			// changes.
			getActivity().getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE)
				.unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// App is updated directly first so the summaries below are built from the new values,
			// rather than relying on App's own listener having already run.
			App.getInstance().onSharedPreferenceChanged(prefs, key);
			if (dismissedByPreference != null) {
				dismissedByPreference.setSummary(App.getDismissSummary());
			}
			if (snoozedByPreference != null) {
				snoozedByPreference.setSummary(App.getSnoozeSummary());
			}
			if (snoozeDurationPreference != null) {
				snoozeDurationPreference.setSummary(App.getSnoozeDurationSummary());
			}
		}
	}
}
