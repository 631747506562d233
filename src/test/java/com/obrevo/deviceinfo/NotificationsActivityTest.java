/*
 * Checks that each battery alert switch on the notifications screen is stored in the
 * PHONE_BATTERY_INFO preferences and starts BatteryForegroundService with its foreground action.
 * It also checks that the service is stopped only when the last switch goes off. Switches are
 * clicked through the preference ListView, as a user would, using the click helper. The shadow
 * application's queues of started and stopped services are drained as the test goes, so each
 * assertion sees only the intents from the step before it.
 */
package com.obrevo.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.obrevo.deviceinfo.services.BatteryForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    @Test
    public void alertSwitchesStartAndStopTheBatteryService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Opening the screen with every alert off starts no service.
        assertNull(shadowApp.getNextStartedService());
        // the app's foreground re-sync (all off) may already have stopped it once
        while (shadowApp.getNextStoppedService() != null) {
        }

        // The keys are switched on in this order; the last one, the screen saver switch, is the
        // one the second loop leaves on.
        String[] keys = {"notify50", "notify30", "notify20", "notify10", "notifyStartScreenSaver"};
        for (String key : keys) {
            click(list, fragment.findPreference(key));
            assertTrue(key, app.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE).getBoolean(key, false));
            // Every switch turned on starts the service again, so one started intent is queued per
            // key.
            Intent started = shadowApp.getNextStartedService();
            assertEquals(key, BatteryForegroundService.class.getName(), started.getComponent().getClassName());
            assertEquals(BatteryForegroundService.startForegroundAction, started.getAction());
        }
        // while one alert is still on, switching the others off keeps the service
        for (int i = 0; i < keys.length - 1; i++) {
            // This turns off the 50, 30, 20 and 10 alerts in turn; the screen saver switch still
            // keeps the service wanted.
            click(list, fragment.findPreference(keys[i]));
            assertNull(shadowApp.getNextStoppedService());
        }
        // Now all five are off, and only at this point is a stop request queued.
        click(list, fragment.findPreference("notifyStartScreenSaver"));
        assertEquals(BatteryForegroundService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Finds the row whose adapter item is the very same preference object (an identity compare)
     * and clicks it by position. The test fails if the preference is not listed.
     */
    private static void click(ListView list, Object preference) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // No row view is passed; the position doubles as the row id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("not listed: " + preference);
    }
}
