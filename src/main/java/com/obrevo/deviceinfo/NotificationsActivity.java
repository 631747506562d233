/*
 * Hosts a framework PreferenceFragment that edits notification settings kept in the
 * "PHONE_BATTERY_INFO" preferences file, under a toolbar that shows an up arrow and an empty
 * title. While the fragment lives, every change to that file calls App.updateBatteryService, so
 * the battery service picks up the new values. Back and the up arrow both go through
 * ActivityNavigator.navigateBack before the normal back handling.
 */
package com.obrevo.deviceinfo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import util.ActivityNavigator;

public class NotificationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header colour is applied to the status bar through BaseActivity's setStatusBarColor
        // before the layout is set.
        int color = getResources().getColor(R.color.settings_header_background);
        setStatusBarColor(color);

        setContentView(R.layout.activity_notifications);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is empty, so the toolbar shows only the up arrow.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        PreferenceFragment preferenceFragment = new NotificationsPreferenceFragment();
        // Uses the framework fragment manager because PreferenceFragment comes from
        // android.preference, not androidx.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, preferenceFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        ActivityNavigator.navigateBack(this);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The up arrow is routed to onBackPressed; true is returned for every item, so no item
        // reaches the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    public static class NotificationsPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Naming the file before addPreferencesFromResource makes the screen read and write
            // "PHONE_BATTERY_INFO", the same file the listener watches, instead of the default
            // preferences file.
            getPreferenceManager().setSharedPreferencesName("PHONE_BATTERY_INFO");
            addPreferencesFromResource(R.xml.prefs_notifications);
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PHONE_BATTERY_INFO", MODE_PRIVATE);
            // The fragment itself is the listener, so callbacks come until it is destroyed.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            // Unregisters from the same file before super.onDestroy, so no change callbacks arrive
            // after the fragment is destroyed.
            getActivity().getSharedPreferences("PHONE_BATTERY_INFO", MODE_PRIVATE)
                    .unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The key is not checked, so a change to any key in the file updates the battery
            // service.
            App.getInstance().updateBatteryService();
        }
    }
}
