/*
 * Shows a full-screen night screen that keeps the display on, hides the status and navigation
 * bars, and hides them again each time the system brings them back. The screen records itself in a
 * static field so other code can close it through finishActive. A button leaves for the settings
 * screen, and Back reports a result through ActivityNavigator before the normal back handling
 * runs.
 */
package com.obrevo.deviceinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import util.ActivityNavigator;

public class NightModeActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy or finishActive, so it holds at most the most
     * recently created instance, or null.
     */
    public static NightModeActivity activeInstance;

    /**
     * Does nothing when no instance is recorded; clearing the field right after finish keeps a
     * second call from finishing the same activity again.
     */
    public static void finishActive() {
        if (activeInstance != null) {
            activeInstance.finish();
            activeInstance = null;
        }
    }

    // Re-applies the immersive flags once the system bars become visible again.
    private static void keepImmersiveMode(View decor, int visibility) {
        // While the fullscreen flag is still set the bars are hidden, so flags are re-applied only
        // once the system has cleared it.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) return;
        decor.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    private void openSettings(View view) {
        // ActivityNavigator.navigateBack runs before the settings screen is started.
        ActivityNavigator.navigateBack(this);
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_mode);
        // The screen stays on only while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activeInstance = this;
        // Immersive-sticky lets a swipe show the bars for a moment without clearing the hide
        // flags.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        final View decor = getWindow().getDecorView();
        // The decor view is captured so the listener re-applies flags on the same view it watches.
        decor.setOnSystemUiVisibilityChangeListener(visibility -> keepImmersiveMode(decor, visibility));
        TextView btnSettings = findViewById(R.id.btn_night_mode_settings);
        btnSettings.setOnClickListener(this::openSettings);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activeInstance = null;
    }

    @Override
    public void onBackPressed() {
        // Result code 300 goes to ActivityNavigator before the default back handling closes the
        // activity.
        ActivityNavigator.handleResult(this, 300);
        super.onBackPressed();
    }
}
