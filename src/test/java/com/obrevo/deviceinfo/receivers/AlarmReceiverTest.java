/*
 * Tests the alarm and boot broadcast receivers against a fresh database and Robolectric's
 * AlarmManager. stored() saves reminders through the repository. Broadcasts are sent either by
 * firing the PendingIntent that AlarmManager holds or through deliverAlarm(). Results are read
 * from the started activity, the reminder rows and scheduledById(). onlyDay builds repeat flags
 * relative to today's weekday, so the outcome does not depend on the day the test runs.
 */
package com.obrevo.deviceinfo.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obrevo.deviceinfo.AlarmClockActivity;
import com.obrevo.deviceinfo.TestSupport;
import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;
import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.services.BatteryForegroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabaseAndSynchronousWork();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Repeat flags with only the day {@code offset} days from today set (0 = today). */
    static boolean[] onlyDay(int offset) {
        boolean[] days = new boolean[7];
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives index 0 for
        // Sunday. For example, Friday (6) with offset 3 gives (5 + 3) % 7 = 1, which is Monday.
        days[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 + offset) % 7] = true;
        return days;
    }

    private Reminder stored(int id, int hours, boolean[] days, boolean enabled, long snoozeTime) {
        // Every reminder rings at minute 30 of the given hour.
        Reminder reminder = new Reminder(id, "Reminder " + id, hours, 30, days, enabled);
        reminder.setSnoozeTime(snoozeTime);
        AlarmRepository.getInstance().insert(reminder).blockingAwait();
        return reminder;
    }

    /** The broadcast AlarmManager holds, by the reminder id it carries, with its trigger time. */
    private Map<Integer, Long> scheduledById() {
        // Entries are keyed by id, so two alarms with the same id would collapse into one. The
        // action check fails if any other broadcast is scheduled.
        Map<Integer, Long> result = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("com.obrevo.action.deviceinfo", intent.getAction());
            // The value is -1 when the intent carries no id.
            result.put(intent.getIntExtra("id", -1), alarm.getTriggerAtMs());
        }
        return result;
    }

    private Intent deliverAlarm(int id) {
        // Sends the same action and id extra that a scheduled alarm carries, then idles so the
        // receiver runs. Returns null when nothing rang, and consumes the started-activity queue.
        app.sendBroadcast(new Intent("com.obrevo.action.deviceinfo").putExtra("id", id));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void scheduledAlarmGoesOffAndStartsTheRingingScreen() throws Exception {
        // A one-shot reminder with no repeat days, enabled, at 6:30.
        Reminder reminder = stored(7, 6, new boolean[7], true, 0);
        reminder.scheduleAlarm(app);

        // What AlarmManager does at the alarm time: it sends the broadcast it holds.
        alarms.getNextScheduledAlarm().operation.send();
        // The receiver runs only once the main looper idles.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("extra_reminder_id", 0));
        // The activity is started outside any activity, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A one-shot reminder is turned off once it went off.
        Reminder after = AppDatabase.getInstance().reminderDao().getById(7);
        assertFalse(after.isEnabled());
        assertEquals(0L, after.getSnoozeTime());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmBroadcastRingsOnlyForDueOrSnoozedRemindersAndMovesRepeatingOnes() {
        // The snooze is one second in the past, so it counts as due.
        long snooze = System.currentTimeMillis() - 1000;
        // The cases: 1 repeats today; 2 repeats three days from now; 3 is the same as 2 but
        // snoozed; 4 is a disabled one-shot with a snooze; 5 is a disabled one-shot without one.
        Reminder dueToday = stored(1, 5, onlyDay(0), true, 0);
        stored(2, 5, onlyDay(3), true, 0);
        stored(3, 5, onlyDay(3), true, snooze);
        stored(4, 5, new boolean[7], false, snooze);
        stored(5, 5, new boolean[7], false, 0);

        assertEquals(1, deliverAlarm(1).getIntExtra("extra_reminder_id", 0));
        // Reminder 2 is not due today and has no snooze, so nothing starts.
        assertNull(deliverAlarm(2));
        assertEquals(3, deliverAlarm(3).getIntExtra("extra_reminder_id", 0));
        assertEquals(4, deliverAlarm(4).getIntExtra("extra_reminder_id", 0));
        assertNull(deliverAlarm(5));
        // An id with no row starts nothing.
        assertNull(deliverAlarm(99));

        // Repeating reminders move to their next time, whether or not they rang; one-shots do not.
        Map<Integer, Long> scheduled = scheduledById();
        // Only the three repeating reminders, 1 to 3, are scheduled again; the one-shots 4 and 5
        // get no alarm.
        assertEquals(3, scheduled.size());
        // The expected time comes from reminder 1's own helpers: today at 5:30 if that time has
        // not passed yet, otherwise tomorrow. Reminders 2 and 3 are expected at that same instant.
        long next = dueToday.isBeforeAlarmToday() ? dueToday.getTodayCalendar().getTimeInMillis()
                : dueToday.getTomorrowCalendar().getTimeInMillis();
        assertEquals(next, (long) scheduled.get(1));
        assertEquals(next, (long) scheduled.get(2));
        assertEquals(next, (long) scheduled.get(3));
        for (int id = 1; id <= 5; id++) {
            Reminder after = AppDatabase.getInstance().reminderDao().getById(id);
            assertEquals(0L, after.getSnoozeTime());
            // Every snooze is cleared, reminders 1 to 3 stay enabled, and 4 and 5 end up off.
            assertEquals(id <= 3, after.isEnabled());
        }
    }

    @Test
    public void bootReschedulesEveryReminderAndRefreshesTheBatteryService() {
        // One enabled one-shot at 5:30, one enabled reminder repeating two days from now at 23:30,
        // and one disabled reminder.
        stored(1, 5, new boolean[7], true, 0);
        stored(2, 23, onlyDay(2), true, 0);
        stored(3, 5, new boolean[7], false, 0);
        // commit() writes synchronously, so the receiver sees notify50 switched on.
        app.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE).edit()
                .putBoolean("notify50", true).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        Map<Integer, Long> scheduled = scheduledById();
        // Only the two enabled reminders are scheduled.
        assertEquals(2, scheduled.size());
        long now = System.currentTimeMillis();
        for (long at : scheduled.values()) {
            // Each alarm falls within the next 24 hours, at the next 5:30 or 23:30 after now.
            assertTrue(at > now && at <= now + 24 * 3600 * 1000L);
        }
        List<String> services = new ArrayList<>();
        // Drains the whole started-service queue, because the boot broadcast may start other
        // services as well.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        // With notify50 on, the boot broadcast starts the battery service.
        assertTrue(services.contains(BatteryForegroundService.class.getName()));
    }
}
