/*
 * Tests the alarm ringing screen under Robolectric. Each test stores a reminder due this minute,
 * sends the alarm broadcast for its id and builds AlarmClockActivity from the intent that
 * broadcast starts. The screen is then driven by touch drags, volume keys, accelerometer events
 * and screen-off broadcasts, while advancing the main looper's clock fires its timers. Results are
 * read from the last media player's state, the spoken text, the countdown view, the stored
 * reminder and AlarmManager's scheduled alarms. Tests change App's static settings freely, and the
 * After method puts them back, since they outlive one test.
 */
package com.obrevo.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;
import com.obrevo.deviceinfo.reminder.model.Reminder;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = AlarmClockActivityTest.AppWithSavedSettings.class)
public class AlarmClockActivityTest {

    /**
     * Written to preferences with a 10 minute snooze by AppWithSavedSettings; the countdown of
     * "10:00" in the first test comes from that saved value.
     */
    static final String RINGTONE = "content://media/internal/audio/media/12";

    /** The app as it starts after alarm settings were saved in an earlier run. */
    public static class AppWithSavedSettings extends App {
        @Override
        public void onCreate() {
            // commit writes synchronously, so the values are in place before super.onCreate runs.
            getSharedPreferences("PHONE_BATTERY_INFO", MODE_PRIVATE).edit()
                    .putString("alarmRingtone", RINGTONE).putInt("snoozeDuration", 10).commit();
            super.onCreate();
        }
    }

    private Application app;
    private ActivityController<AlarmClockActivity> controller;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabaseAndSynchronousWork();
        app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // Each media source reports a length of 3,600,000 ms, an hour, so a ringtone keeps playing
        // through any test; one test shortens it to 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Collects each player created, so ringtoneState can read the one made by the screen
        // opened last.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives the sensor manager an accelerometer for shake() to send readings from.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * The default zone when the test object is built, restored after each test so a zone change
     * made during a test does not carry over.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreAppSettings() {
        TimeZone.setDefault(zone);
        // App keeps its settings in static fields, which outlive one test.
        App.snoozeDuration = 5;
        App.alarmRingtone = null;
        App.automaticDismiss = 0L;
        App.automaticSnooze = 0L;
        App.dismissByVolume = false;
        App.dismissShaking = true;
        App.dismissPowerButton = false;
        App.snoozeVolumeButtons = true;
        App.snoozeShaking = false;
        App.snoozePowerButton = true;
    }

    private AlarmClockActivity ring(int id) {
        // No repeat days, so the reminder rings once.
        return ring(id, new boolean[7]);
    }

    /** Stores a reminder for the current minute, lets it go off, and starts its ringing screen. */
    private AlarmClockActivity ring(int id, boolean[] days) {
        // Hour and minute of now, so the reminder is due in the current minute.
        Calendar now = Calendar.getInstance();
        Reminder reminder = new Reminder(id, "Take the pills", now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), days, true);
        AlarmRepository.getInstance().insert(reminder).blockingAwait();
        // The broadcast's receiver runs only when the main looper is idled; the activity it starts
        // is then read from the application and built with setup.
        app.sendBroadcast(new Intent("com.obrevo.action.deviceinfo").putExtra("id", id));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(AlarmClockActivity.class, started).setup();
        return controller.get();
    }

    /** A finger put on the view's centre, moved to {@code toFraction} of its width, and lifted. */
    private static void drag(Activity activity, View view, float toFraction) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, because the events are dispatched to the activity's window. For a
        // view at x 40 and width 400, toFraction 0 moves the finger from 240 to 40, a 200 px drag
        // to the left.
        float y = at[1] + view.getHeight() / 2f;
        float from = at[0] + view.getWidth() / 2f;
        float to = at[0] + view.getWidth() * toFraction;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // A halfway move and a move to the target, each 50 ms apart, before the finger is lifted
        // there.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
        // Runs the work the gesture posted, such as a snooze or a finish.
        ShadowLooper.idleMainLooper();
    }

    private static boolean snoozed(Activity activity) {
        // A visible countdown is the tests' sign that the alarm is snoozed.
        return activity.findViewById(R.id.countdown).getVisibility() == View.VISIBLE;
    }

    private ShadowMediaPlayer.State ringtoneState() {
        return shadowOf(players.get(players.size() - 1)).getState();
    }

    @Test
    public void ringsThenSlideLeftSnoozesAndTheDismissButtonCloses() {
        AlarmClockActivity activity = ring(7);

        // Ringing means the ringtone plays and the vibrator was started for 500 ms.
        assertEquals(ShadowMediaPlayer.State.STARTED, ringtoneState());
        assertEquals(500L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        ShadowLooper.idleMainLooper(63, TimeUnit.SECONDS);
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        // After 63 seconds of looper time the reminder's title has been spoken exactly twice.
        assertEquals(2, spoken.stream().filter("Take the pills"::equals).count());
        TextView countdown = activity.findViewById(R.id.countdown);
        assertFalse(snoozed(activity));
        // The dismiss button stays hidden while the alarm rings.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dismiss).getVisibility());

        long before = System.currentTimeMillis();
        // Slide to the left end: the snooze.
        drag(activity, activity.findViewById(R.id.slide_action), 0f);
        long after = System.currentTimeMillis();

        assertNotEquals(ShadowMediaPlayer.State.STARTED, ringtoneState());
        // Ten minutes from the saved snoozeDuration, counting down once a second.
        assertEquals("10:00", countdown.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("09:59", countdown.getText().toString());
        long snoozeTime = AppDatabase.getInstance().reminderDao().getById(7).getSnoozeTime();
        // The snooze time is the drag's moment plus 600,000 ms, so it must fall between before and
        // after, each plus ten minutes.
        assertTrue(snoozeTime >= before + 600000 && snoozeTime <= after + 600000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(snoozeTime, alarm.getTriggerAtMs());
        // The scheduled alarm carries id 7, so the same reminder rings again.
        assertEquals(7, shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0));
        assertFalse(activity.isFinishing());

        View dismiss = activity.findViewById(R.id.dismiss);
        assertEquals(View.VISIBLE, dismiss.getVisibility());
        // Toward 0.5 of its width is the centre, so the finger does not move: a press on the
        // dismiss button.
        drag(activity, dismiss, 0.5f);
        assertTrue(activity.isFinishing());
        // Dismissing clears the stored snooze time.
        assertEquals(0L, AppDatabase.getInstance().reminderDao().getById(7).getSnoozeTime());
    }

    @Test
    public void slideRightDismissesAndTheTimersActAsAppSays() {
        AlarmClockActivity activity = ring(1);
        // Back does not close the ringing screen, as the next assertion shows.
        activity.onBackPressed();
        View slide = activity.findViewById(R.id.slide_action);
        // Three tenths of the width stops short of the left end, so the handle springs back with
        // no snooze and no dismiss.
        drag(activity, slide, 0.3f);
        assertFalse(activity.isFinishing() || snoozed(activity));
        drag(activity, slide, 1f);
        assertTrue(activity.isFinishing());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, ringtoneState());

        // With a 60,000 ms automatic snooze, the screen is still ringing at 59 seconds and snoozed
        // at 60.
        App.automaticSnooze = 60000;
        activity = ring(2);
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(snoozed(activity));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(snoozed(activity));

        App.automaticSnooze = 0;
        // Likewise a 120,000 ms automatic dismiss closes the screen at 120 seconds, not before.
        App.automaticDismiss = 120000;
        activity = ring(3);
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    private static void pressVolume(Activity activity) {
        // A full press of volume down, key down then key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    private void shake() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Four readings alternating an x of 15 and 0, the pattern this test counts as a shake.
        for (int i = 0; i < 4; i++) {
            float x = i % 2 == 0 ? 15f : 0f;
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0f, 0f}).build());
        }
    }

    /** The screen turned off; the ringing screen hears it from 3 seconds after it opened. */
    private void pressPower() {
        // A screen-off broadcast is what a power button press produces.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void volumeShakeAndPowerButtonActAsAppSays() {
        // With the settings reset in the After method, volume snoozes, shaking dismisses, and the
        // power button snoozes only from 3 seconds on.
        AlarmClockActivity activity = ring(1);
        pressVolume(activity);
        assertTrue(snoozed(activity) && !activity.isFinishing());
        activity = ring(2);
        shake();
        assertTrue(activity.isFinishing());
        activity = ring(3);
        pressPower();
        assertFalse(snoozed(activity));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        pressPower();
        assertTrue(snoozed(activity) && !activity.isFinishing());

        // Every input is swapped: volume dismisses, shaking snoozes, power dismisses.
        App.snoozeVolumeButtons = false;
        App.dismissByVolume = true;
        App.dismissShaking = false;
        App.snoozeShaking = true;
        App.snoozePowerButton = false;
        App.dismissPowerButton = true;
        activity = ring(4);
        pressVolume(activity);
        assertTrue(activity.isFinishing());
        activity = ring(5);
        shake();
        assertTrue(snoozed(activity) && !activity.isFinishing());
        activity = ring(6);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        pressPower();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void snoozeOfARepeatingReminderOutlastsTheRescheduleAtBoot() {
        // Lists reach their subscribers later on the main thread, as on a device.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> AndroidSchedulers.from(Looper.getMainLooper()));
        // The boot broadcast schedules stored reminders again, and with the handler above its list
        // arrives only after the looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        boolean[] everyDay = {true, true, true, true, true, true, true};
        AlarmClockActivity activity = ring(8, everyDay);

        drag(activity, activity.findViewById(R.id.slide_action), 0f);

        long snoozeTime = AppDatabase.getInstance().reminderDao().getById(8).getSnoozeTime();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm remains, at the snooze time, so the reminder's regular alarm did not
        // replace the snooze.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(snoozeTime, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void dismissingASnoozedRepeatingAlarmRestoresItsRegularTime() throws Exception {
        boolean[] everyDay = {true, true, true, true, true, true, true};
        AlarmClockActivity activity = ring(9, everyDay);
        drag(activity, activity.findViewById(R.id.slide_action), 0f);
        drag(activity, activity.findViewById(R.id.dismiss), 0.5f);

        assertTrue(activity.isFinishing());
        Reminder reminder = AppDatabase.getInstance().reminderDao().getById(9);
        // For a reminder that repeats daily and was due this minute, its next regular time is
        // tomorrow at the same minute, and that is the only alarm left.
        assertEquals(0L, reminder.getSnoozeTime());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(reminder.getTomorrowCalendar().getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void theOpenRingingScreenRestartsForTheNextAlarm() throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, AlarmClockActivity.class), 0);
        // A single instance screen receives a new alarm through onNewIntent, which
        // controller.newIntent delivers.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_INSTANCE, info.launchMode);
        AlarmClockActivity activity = ring(1);
        drag(activity, activity.findViewById(R.id.slide_action), 0f);

        controller.newIntent(new Intent(app, AlarmClockActivity.class).putExtra("extra_reminder_id", 2));

        // The open screen finishes and starts itself again with the new reminder's id.
        assertTrue(activity.isFinishing());
        Intent restarted = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmClockActivity.class.getName(), restarted.getComponent().getClassName());
        assertEquals(2, restarted.getIntExtra("extra_reminder_id", 0));
    }

    @Test
    public void aRingtoneThatHasEndedIsReleasedOnDismiss() {
        // A 500 ms ringtone has completed after 700 ms; dismissing must still release its player,
        // the END state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AlarmClockActivity activity = ring(1);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, ringtoneState());

        drag(activity, activity.findViewById(R.id.slide_action), 1f);

        assertEquals(ShadowMediaPlayer.State.END, ringtoneState());
    }

    @Test
    public void aMissingAlarmStillClosesByItself() {
        // No reminder 99 is stored, yet the screen must close after the 60 second automatic
        // dismiss.
        App.automaticDismiss = 60000;
        Intent intent = new Intent(app, AlarmClockActivity.class).putExtra("extra_reminder_id", 99);
        AlarmClockActivity activity = Robolectric.buildActivity(AlarmClockActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenClosedWhileRingingStopsListening() {
        ring(1);
        // Three seconds pass, so a power press would now be heard, before the screen is replaced
        // and destroyed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        controller.newIntent(new Intent(app, AlarmClockActivity.class).putExtra("extra_reminder_id", 2));
        controller.pause().stop().destroy();

        pressPower();
        // After the destroy, a power press neither snoozes reminder 1 nor finds any sensor
        // listener left.
        assertEquals(0L, AppDatabase.getInstance().reminderDao().getById(1).getSnoozeTime());
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    @Test
    public void theTimeIsSpokenInTheChosenFormat() {
        TestSupport.localTimeNow(0, 30);
        App.is24Hour = false;
        ring(1);
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        // At 00:30 in 12 hour format the time is spoken as 12:3x AM; the last digit may vary,
        // since the clock can move on.
        assertTrue(spoken.toString(), spoken.get(0).matches("12:3\\d AM"));

        TestSupport.localTimeNow(14, 30);
        App.is24Hour = true;
        ring(2);
        spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        // At 14:30 in 24 hour format the last spoken text is 14:3x.
        assertTrue(spoken.toString(), spoken.get(spoken.size() - 1).matches("14:3\\d"));
    }
}
