/*
 * Follows the launch path from the splash screen to the main menu. The splash activity is built
 * and its title checked, then the main looper is idled so it finishes and starts About. The intent
 * it started is used to build About, whose six menu buttons are each checked for visibility and
 * for the label at the same index.
 */
package com.obrevo.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesTheMainMenu() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Phone Battery Info",
                ((TextView) splash.findViewById(R.id.tvAppName)).getText().toString());
        // Idling runs whatever the splash screen posted, so it has finished and started the next
        // screen by the next check.
        ShadowLooper.idleMainLooper();

        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(About.class.getName(), next.getComponent().getClassName());

        About about = Robolectric.buildActivity(About.class, next).setup().get();
        // ids and labels are paired by index, so the two arrays must stay the same length and
        // order.
        int[] ids = {R.id.wallpaper, R.id.night_mode, R.id.alarms, R.id.notifications, R.id.settings, R.id.remove_ads};
        String[] labels = {"LIVE WALLPAPER", "NIGHT MODE", "ALARMS", "NOTIFICATIONS", "SETTINGS", "REMOVE ADS"};
        for (int i = 0; i < ids.length; i++) {
            View button = about.findViewById(ids[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(labels[i], ((TextView) button.findViewById(R.id.buttonText)).getText().toString());
        }
    }
}
