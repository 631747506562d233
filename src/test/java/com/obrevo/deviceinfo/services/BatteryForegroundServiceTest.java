/*
 * Drives the battery foreground service under Robolectric with sticky battery broadcasts. It
 * checks the notification text, an alert tone once per level band, the spoken level, the night
 * screen opened on plugging in, and the stop action. setUp makes every media file last 1000 ms and
 * records the shadow of each new MediaPlayer in tone. It then creates the service and starts it
 * with the start action. Each battery() call idles the main looper for four seconds, so a tone has
 * finished playing before the next assertion.
 */
package com.obrevo.deviceinfo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.speech.tts.TextToSpeech;

import com.obrevo.deviceinfo.NightModeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BatteryForegroundServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BatteryForegroundService> controller;
    /**
     * Stays null until the service creates a MediaPlayer, so a null tone means no alert has been
     * played yet.
     */
    private ShadowMediaPlayer tone;

    @Before
    public void setUp() {
        // MediaInfo takes a duration of 1000 ms and a preparation delay of 0, so a tone completes
        // well within the four-second idle in battery().
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tone = shadow);
        // The controller is kept to read the service's last foreground notification and, later, to
        // send it the stop intent.
        controller = Robolectric.buildService(BatteryForegroundService.class,
                new Intent().setAction(BatteryForegroundService.startForegroundAction)).create().startCommand(0, 1);
    }

    private void battery(int level, int plugged) {
        // The temperature is in tenths of a degree, so 312 shows as 31.2 C. A plugged value of 0
        // means the device is running on battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
    }

    private void setting(String key, boolean on) {
        // commit writes synchronously, so the setting is in place before the next broadcast
        // reaches the service.
        app.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE).edit().putBoolean(key, on).commit();
    }

    @Test
    public void alertsOncePerBandAndKeepsItsNotification() {
        // no band alerts before the level has been above 55
        battery(45, 0);
        battery(60, 0);
        // Rising to 60 creates no player, so the first band alert must come from a later drop.
        assertNull(tone);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Battery level: 60%, Battery temperature: 31.2 C",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The foreground notification must carry the ongoing flag.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        battery(45, 0);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, tone.getState());
        // The state is set back to PAUSED so that a later alert shows up as PLAYBACK_COMPLETED.
        // Staying PAUSED at 40 shows there was no second alert in the band already alerted at 45.
        tone.setState(ShadowMediaPlayer.State.PAUSED);
        battery(40, 0);
        assertEquals(ShadowMediaPlayer.State.PAUSED, tone.getState());
        // the level is spoken only with notifyWithSound
        setting("notifyWithSound", true);
        // Each of these levels falls into a new band and plays the tone. They run after
        // notifyWithSound is on, so only these three are spoken.
        for (int level : new int[]{25, 15, 5}) {
            battery(level, 0);
            assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, tone.getState());
            tone.setState(ShadowMediaPlayer.State.PAUSED);
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The spoken number is not the level sent. Level 25 is spoken as 30, 15 as 20, and 5 as
        // 10.
        assertEquals(Arrays.asList("Battery level is 30 %",
                "Battery level is 20 %", "Battery level is 10 %"), shadowOf(tts).getSpokenTextList());
        assertEquals("Battery level: 5%, Battery temperature: 31.2 C", shadowOf(controller.get())
                .getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pluggingOpensTheNightScreenAndTheStopActionStops() {
        battery(80, 0);
        // Without notifyStartScreenSaver, a change from unplugged to plugged opens no activity.
        battery(80, BatteryManager.BATTERY_PLUGGED_AC);
        assertNull(shadowOf(app).getNextStartedActivity());

        setting("notifyStartScreenSaver", true);
        // The device is unplugged first, so the next broadcast is again a change to plugged.
        battery(80, 0);
        battery(80, BatteryManager.BATTERY_PLUGGED_USB);
        Intent night = shadowOf(app).getNextStartedActivity();
        assertEquals(NightModeActivity.class.getName(), night.getComponent().getClassName());
        // The night screen is built from the started intent, so the test can check below whether
        // it is finishing.
        NightModeActivity screen = Robolectric.buildActivity(NightModeActivity.class, night).setup().get();
        // A repeated plugged broadcast must neither open a second screen nor close the open one.
        battery(80, BatteryManager.BATTERY_PLUGGED_USB);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        // Unplugging must finish the night screen.
        battery(79, 0);
        assertTrue(screen.isFinishing());

        // The stop action arrives as a second start command (startId 2). The service must leave
        // the foreground and stop itself.
        controller.withIntent(new Intent().setAction(BatteryForegroundService.stopForegroundAction)).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
