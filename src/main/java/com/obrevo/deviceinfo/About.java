/*
 * Shows a menu screen whose buttons open the alarms, night mode, settings and notifications
 * screens, start the live wallpaper picker, or start the remove-ads purchase. Each screen change
 * first calls ActivityNavigator.onNavigate. The alarms button leads to AlarmsActivity only when
 * PermissionHelper reports the permission; without it, a bottom sheet appears whose OK button
 * requests the permission. A successful return from the wallpaper picker is passed to
 * ActivityNavigator.handleResult. On Android 13 and later the screen asks for notification
 * permission when it is created, and each resume shows or hides the remove-ads button.
 */
package com.obrevo.deviceinfo;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obrevo.deviceinfo.view.MenuButton;

import permission.PermissionHelper;
import permission.PermissionRequester;

import util.ActivityNavigator;
import com.obrevo.Logger;

public class About extends AppCompatActivity {

    /**
     * Kept as a field because onResume updates its visibility; it is assigned in onCreate, which
     * always runs before onResume.
     */
    private MenuButton removeAdsButton;

    /**
     * Without the permission the user sees the explanation sheet instead of the alarms screen;
     * that sheet's OK button makes the request.
     */
    private void openAlarms(View view) {
        if (!PermissionHelper.hasPermission(this)) {
            showInfoDialog();
        } else {
            ActivityNavigator.onNavigate(this);
            startActivity(new Intent(this, AlarmsActivity.class));
        }
    }

    private void onWallpaperClick(View view) {
        openLiveWallpaperPicker();
    }

    private void openNightMode(View view) {
        ActivityNavigator.onNavigate(this);
        startActivity(new Intent(this, NightModeActivity.class));
    }

    private void openSettings(View view) {
        ActivityNavigator.onNavigate(this);
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void openNotifications(View view) {
        ActivityNavigator.onNavigate(this);
        startActivity(new Intent(this, NotificationsActivity.class));
    }

    private void removeAds(View view) {
        // The product key is "remove_ads"; once the purchase makes ActivityNavigator.isPremium
        // true, the next onResume hides the button.
        ActivityNavigator.purchase(this, "remove_ads");
    }

    private static void onPermissionResult(PermissionRequester.PermissionResult result) {
    }

    /**
     * ActivityNavigator is told to ignore the next resume before the permission request is made,
     * and the sheet closes last.
     */
    private void onDialogConfirm(BottomSheetDialog dialog, View v) {
        ActivityNavigator.ignoreNextResume();
        PermissionHelper.requestPermission(this);
        dialog.dismiss();
    }

    private static void onDialogCancel(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Asks the system to preview MainActivity of this package as a live wallpaper. Request code
     * 1001 is the one onActivityResult matches. Any failure, such as no activity handling the
     * intent, is only logged.
     */
    private void openLiveWallpaperPicker() {
        try {
            ComponentName componentName = new ComponentName(getPackageName(),
                    MainActivity.class.getName());
            Intent intent = new Intent(
                    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            startActivityForResult(intent, 1001);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    private void showInfoDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        // Inflated without a parent, so the sheet's root layout parameters come from the dialog.
        View sheetView = LayoutInflater.from(this).inflate(R.layout.sheet_info, null, false);
        dialog.setContentView(sheetView);
        dialog.show();
        // Both buttons close the sheet; only OK also requests the permission.
        sheetView.findViewById(R.id.ok).setOnClickListener(v -> onDialogConfirm(dialog, v));
        sheetView.findViewById(R.id.cancel).setOnClickListener(v -> onDialogCancel(dialog, v));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 1001 is forwarded, so a cancelled wallpaper picker does
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    ActivityNavigator.handleResult(this, 300);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When ActivityNavigator refuses, back is consumed and the screen stays.
        if (ActivityNavigator.canGoBack(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int sdk = Build.VERSION.SDK_INT;

        // Portrait is forced on every version except API 26.
        if (sdk != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_about);

        MenuButton wallpaper = findViewById(R.id.wallpaper);
        MenuButton nightMode = findViewById(R.id.night_mode);
        MenuButton settings = findViewById(R.id.settings);
        MenuButton alarms = findViewById(R.id.alarms);
        MenuButton notifications = findViewById(R.id.notifications);
        removeAdsButton = findViewById(R.id.remove_ads);

        alarms.setOnClickListener(this::openAlarms);
        wallpaper.setOnClickListener(this::onWallpaperClick);
        nightMode.setOnClickListener(this::openNightMode);
        settings.setOnClickListener(this::openSettings);
        notifications.setOnClickListener(this::openNotifications);
        removeAdsButton.setOnClickListener(this::removeAds);

        // On API 33 and later, notification permission is requested at once when missing; the
        // result callback does nothing.
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {

            PermissionRequester permissionRequester =
                    new PermissionRequester(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            About::onPermissionResult);

            if (!permissionRequester.isGranted()) {
                permissionRequester.request();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume so that a purchase finished elsewhere hides the button when
        // the user returns.
        removeAdsButton.setVisibility(ActivityNavigator.isPremium() ? View.GONE : View.VISIBLE);
    }
}
