/*
 * Tests the About screen under Robolectric. Each setUp builds a fresh About through create, start
 * and resume, then takes the intent its onCreate starts, so later getNextStartedActivity calls see
 * only what the test's clicks start. The tests check that the menu buttons open their screens,
 * that the alarms button is gated behind the overlay permission with a bottom sheet, and that the
 * notification permission is requested and the PermissionRequester's answer reaches its callback.
 */
package com.obrevo.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import permission.PermissionRequester;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private About about;

    @Before
    public void setUp() {
        // Runs the process lifecycle initializer before About is built, so code that reads the
        // process lifecycle finds it ready.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        about = Robolectric.buildActivity(About.class).setup().get();
        // The notification permission request of onCreate (see the last test).
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(about).getNextStartedActivity().getAction());
    }

    /**
     * Gives the class name for an explicit intent and the action for an implicit one. Each call
     * consumes one started intent; a click that starts nothing leaves next null and throws a
     * NullPointerException here.
     */
    private String clickAndReadStarted(int id) {
        about.findViewById(id).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        assertEquals(NightModeActivity.class.getName(), clickAndReadStarted(R.id.night_mode));
        assertEquals(SettingsActivity.class.getName(), clickAndReadStarted(R.id.settings));
        assertEquals(NotificationsActivity.class.getName(), clickAndReadStarted(R.id.notifications));

        // The live wallpaper picker must carry MainActivity as the component to preview.
        about.findViewById(R.id.wallpaper).performClick();
        Intent picker = shadowOf(about).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(about, MainActivity.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // The billing stand-in answers unpaid: nothing is bought and the button stays.
        about.findViewById(R.id.remove_ads).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals(View.VISIBLE, about.findViewById(R.id.remove_ads).getVisibility());
    }

    @Test
    public void alarmsNeedTheOverlayPermission() {
        // Without the overlay permission a click on alarms starts nothing and shows a bottom sheet
        // instead.
        ShadowSettings.setCanDrawOverlays(false);
        about.findViewById(R.id.alarms).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        // Cancel closes the sheet and asks for nothing.
        sheet.findViewById(R.id.cancel).performClick();
        assertFalse(sheet.isShowing());
        assertNull(shadowOf(about).getNextStartedActivity());

        about.findViewById(R.id.alarms).performClick();
        sheet = ShadowDialog.getLatestDialog();
        // OK closes the sheet and opens the system overlay page for this package, the intent
        // PermissionHelper.requestPermission builds.
        sheet.findViewById(R.id.ok).performClick();
        assertFalse(sheet.isShowing());
        Intent request = shadowOf(about).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("package:" + about.getPackageName(), request.getDataString());

        // Once the permission is held, the click goes straight to AlarmsActivity with no sheet.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(AlarmsActivity.class.getName(), clickAndReadStarted(R.id.alarms));
    }

    @Test
    public void notificationPermissionIsRequestedAndAnswered() {
        // The request made by the activity built in setUp.
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        assertEquals("android.permission.POST_NOTIFICATIONS", asked.requestedPermissions[0]);

        // The requester's answer reaches its callback.
        PermissionRequester.PermissionResult[] answer = new PermissionRequester.PermissionResult[1];
        // Only created, so the requester registers its launcher before the activity starts;
        // registering for a result after STARTED throws.
        ActivityController<About> controller = Robolectric.buildActivity(About.class).create();
        About other = controller.get();
        PermissionRequester requester = new PermissionRequester(other,
                new String[]{"android.permission.POST_NOTIFICATIONS"}, result -> answer[0] = result);
        controller.start().resume();
        assertFalse(requester.isGranted());
        requester.request();
        asked = shadowOf(other).getLastRequestedPermission();
        // Delivering the grant to the activity routes it to the launcher callback; granted is true
        // because the result map holds no false value.
        other.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(answer[0].granted);
        // isGranted reads the current permission state, not the callback's answer, so it changes
        // only once the permission itself is granted.
        shadowOf(other).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertTrue(requester.isGranted());
    }
}
