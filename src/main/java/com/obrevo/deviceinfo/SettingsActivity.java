/*
 * Hosts VoiceSettingsFragment in settings_container, adding it only on a fresh start, because
 * after recreation the fragment manager restores it. Back calls ActivityNavigator.navigateBack
 * only when the fragment back stack is empty, that is, when Back leaves the activity instead of
 * popping a nested fragment.
 */
package com.obrevo.deviceinfo;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.overlay.VoiceSettingsFragment;

import util.ActivityNavigator;

/**
 * This activity allows the user to view and modify application settings.
 * It uses the fragment-based approach.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // With back-stack entries left, Back only pops a fragment, so navigation is not reported.
        if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            ActivityNavigator.navigateBack(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_settings);

        // Skipped on recreation, when a second fragment would be placed over the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_container, new VoiceSettingsFragment())
                    .commit();
        }
    }
}
