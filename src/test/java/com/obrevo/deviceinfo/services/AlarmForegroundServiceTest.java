/*
 * Checks under Robolectric that the alarm foreground service keeps one notification, id 101,
 * naming the soonest enabled alarm, and that it changes or goes away as stored reminders are
 * disabled. Three weekly reminders are stored and the nearest enabled one is scheduled. The
 * service is then started with the intent that scheduling started. After each repository update,
 * the test reads the notification again without restarting the service. Every write ends in
 * blockingAwait, so it has finished before the assertions that follow it.
 */
package com.obrevo.deviceinfo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obrevo.deviceinfo.AlarmsActivity;
import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.R;
import com.obrevo.deviceinfo.TestSupport;
import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.reminder.model.Reminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlarmForegroundServiceTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the only reminders the test sees are the three that stored()
        // inserts.
        TestSupport.freshDatabaseAndSynchronousWork();
    }

    /** A 07:30 reminder repeating only on the day {@code days} days from today. */
    private static Reminder stored(int id, int days, boolean enabled) {
        boolean[] repeats = new boolean[7];
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index from 0
        // to 6, and the modulo wraps past Saturday. For example, on a Friday the index is 5, and
        // with days 3 it becomes 8 % 7 = 1, which is Monday.
        repeats[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 + days) % 7] = true;
        Reminder reminder = new Reminder(id, "Reminder " + id, 7, 30, repeats, enabled);
        // Blocks until the insert completes, so the reminder is stored before the service reads
        // the alarms.
        AlarmRepository.getInstance().insert(reminder).blockingAwait();
        return reminder;
    }

    private static String weekday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        // Gives the full English weekday name, such as Monday, whatever the default locale is, to
        // build the expected notification text.
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(day.getTime());
    }

    @Test
    public void keepsOneNotificationOfTheNextAlarmAndRemovesItWhenNoneIsActive() {
        Application app = RuntimeEnvironment.getApplication();
        // The expected text uses the 24-hour form 07:30, so the flag is set before the service
        // formats the time.
        App.is24Hour = true;
        Reminder later = stored(1, 3, true);
        Reminder next = stored(2, 2, true);
        // This disabled reminder is the soonest, one day away, so the notification must skip it
        // and show the reminder two days away.
        stored(3, 1, false);
        next.scheduleAlarm(app);
        // Takes the intent from the service that scheduling started, so the service below runs
        // with exactly what scheduling gave it.
        Intent start = shadowOf(app).getNextStartedService();

        Robolectric.buildService(AlarmForegroundService.class, start).create().startCommand(0, 1);

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one notification is expected, even though two reminders are enabled.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(101);
        assertEquals("Next alarm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(weekday(2) + " 07:30", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_alert_48dp, notification.getSmallIcon().getResId());
        assertEquals(AlarmsActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Disabling the shown alarm must replace its text with the three-day reminder in the same
        // notification id, not add a second one.
        next.setEnabled(false);
        AlarmRepository.getInstance().update(next).blockingAwait();
        assertEquals(1, notifications.size());
        assertEquals(weekday(3) + " 07:30",
                notifications.getNotification(101).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // With no enabled reminder left, the notification must be removed entirely.
        later.setEnabled(false);
        AlarmRepository.getInstance().update(later).blockingAwait();
        assertEquals(0, notifications.size());
        assertNull(notifications.getNotification(101));
    }
}
