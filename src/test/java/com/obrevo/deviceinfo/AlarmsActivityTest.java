/*
 * Exercises the alarm list screen and checks its rows, switches, deletes and edit dialogs against
 * the database and the alarms handed to AlarmManager. Reminders are inserted through
 * AlarmRepository and read back through ReminderDao. scheduledIds and nextTrigger read
 * Robolectric's shadow AlarmManager, so each test can see what was scheduled or cancelled. The row
 * helper lays the RecyclerView out before searching its children by title, because rows exist only
 * after layout. Tests call it again after each change to get the rebound row. setUp runs first and
 * allows exact alarms, which the empty-list test then revokes to reach the system page.
 */
package com.obrevo.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;
import com.obrevo.deviceinfo.reminder.dao.ReminderDao;
import com.obrevo.deviceinfo.reminder.model.Reminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmsActivityTest {

    private Application app;
    private ReminderDao dao;

    /**
     * Runs before each test. Setting up the ProcessLifecycleOwnerInitializer provider gives the
     * process lifecycle owner its start-up call before any activity is built.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabaseAndSynchronousWork();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // What a targetSdk 30 app is answered on Android 12 and later.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The DAO taken here reads the same database the repository writes, so test reads see the
        // screen's changes.
        dao = AppDatabase.getInstance().reminderDao();
    }

    /** Scheduled alarms by reminder id (the extra of their broadcast). */
    static List<Integer> scheduledIds(Context context) {
        // Each scheduled PendingIntent's saved Intent carries the reminder id as the int extra
        // "id", and -1 is recorded when it is absent. Duplicates are kept, so a reminder scheduled
        // twice appears twice.
        List<Integer> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            ids.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1));
        }
        return ids;
    }

    /** Hour and minute the next alarm rings at, e.g. "9:45". */
    static String nextTrigger(Context context) {
        Calendar trigger = Calendar.getInstance();
        // The trigger time is wall-clock millis, turned into local hour and minute. Minutes are
        // not zero-padded, so 9:05 would read "9:5".
        trigger.setTimeInMillis(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().triggerAtTime);
        return trigger.get(Calendar.HOUR_OF_DAY) + ":" + trigger.get(Calendar.MINUTE);
    }

    private static String text(View view, int id) {
        // Trimmed because labels can carry outer spaces, as the day names compared with trim()
        // show.
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    private static String started(Activity activity) {
        // Pops the next started intent, so successive calls return successive starts. It throws
        // NullPointerException when nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Lays the list out and returns the row showing the title. */
    private static View row(RecyclerView list, String title) {
        // A fixed 1080x1920 layout makes the RecyclerView create and bind its visible children.
        // Returning null when no child shows the title is how a deleted row is checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.txt_title))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void insert(int id, String title, int hours, int mins, boolean[] repeats, boolean enabled, long snooze) {
        // blockingAwait waits for the insert to complete, so the reminder is in the database
        // before the test goes on.
        Reminder reminder = new Reminder(id, title, hours, mins, repeats, enabled);
        reminder.setSnoozeTime(snooze);
        AlarmRepository.getInstance().insert(reminder).blockingAwait();
    }

    @Test
    public void listShowsRemindersTogglesAndDeletes() {
        // is24 false selects the 12-hour display, giving "06:30 PM" for 18:30.
        app.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE).edit().putBoolean("is24", false).commit();
        // Pills is enabled, snoozed one minute ahead and repeats on no day. Gym is disabled and
        // repeats only at index 1, shown as Monday.
        insert(501, "Pills", 7, 5, new boolean[7], true, System.currentTimeMillis() + 60000);
        insert(502, "Gym", 18, 30, new boolean[]{false, true, false, false, false, false, false}, false, 0);
        // Only Pills is scheduled before the screen opens, so the later id list shows what the
        // switches changed.
        dao.getById(501).scheduleAlarm(app);

        AlarmsActivity activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.alarm_list);
        View gym = row(list, "Gym");
        assertEquals("06:30 PM", text(gym, R.id.txt_time));
        assertEquals(activity.getString(R.string.MONDAY).trim(), text(gym, R.id.txt_repeat));
        // Enabled reminders come first.
        assertEquals("Pills", text(list.getChildAt(0), R.id.txt_title));

        // The switch enables (schedules) one and disables (cancels) the other, clearing its snooze.
        gym.findViewById(R.id.sw_enable).performClick();
        row(list, "Pills").findViewById(R.id.sw_enable).performClick();
        // Each switch click has reached the database with no looper idle in between.
        assertTrue(dao.getById(502).isEnabled());
        assertFalse(dao.getById(501).isEnabled());
        assertEquals(0, dao.getById(501).getSnoozeTime());
        // Exactly one alarm is left: 502 was scheduled by its switch, and 501 was cancelled.
        assertEquals(List.of(502), scheduledIds(app));

        // Delete asks first, then removes the reminder and cancels its alarm.
        row(list, "Gym").findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirm_delete), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete has run once the looper is idled after the positive click.
        ShadowLooper.idleMainLooper();
        assertNull(dao.getById(502));
        assertTrue(scheduledIds(app).isEmpty());
        // row lays the list out again, so the deleted reminder's row is gone from the children.
        assertNull(row(list, "Gym"));

        // The row opens the editor on its reminder, the buttons open the editor and the settings.
        row(list, "Pills").performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetAlarmActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the reminder id under "extra_reminder_id", and -1 would mean it was
        // missing.
        assertEquals(501, edit.getIntExtra("extra_reminder_id", -1));
        activity.findViewById(R.id.add_alarm_button).performClick();
        assertEquals(SetAlarmActivity.class.getName(), started(activity));
        activity.findViewById(R.id.settings_button).performClick();
        assertEquals(AlarmSettingsActivity.class.getName(), started(activity));
        // The toolbar's home item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /** The view of the editor dialog a row opened. */
    private static View dialogView(AlarmsActivity activity) {
        // Idles first so the dialog fragment has been added. The last fragment in the support
        // manager is taken as the dialog, since it was the one added most recently.
        ShadowLooper.idleMainLooper();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    @Test
    public void rowDialogsSaveAndReschedule() {
        insert(601, "Old", 6, 0, new boolean[7], true, 0);
        // The controller is kept so the activity can be recreated while the time dialog is
        // showing.
        ActivityController<AlarmsActivity> controller = Robolectric.buildActivity(AlarmsActivity.class).setup();
        row(controller.get().findViewById(R.id.alarm_list), "Old").findViewById(R.id.txt_time).performClick();
        ShadowLooper.idleMainLooper();
        // A rotation re-creates the screen with the dialog open on it.
        AlarmsActivity activity = controller.recreate().get();
        // The list is looked up again on the new activity, because the old views belong to the
        // destroyed one.
        RecyclerView list = activity.findViewById(R.id.alarm_list);
        View time = dialogView(activity);
        TimePicker picker = time.findViewById(R.id.dialog_time_picker);
        picker.setHour(9);
        picker.setMinute(45);
        // OK saves the new time and reschedules with no idle, so the database and nextTrigger
        // already show 9:45.
        time.findViewById(R.id.ok).performClick();
        assertEquals(9, dao.getById(601).getHours());
        assertEquals(45, dao.getById(601).getMins());
        assertEquals("9:45", nextTrigger(app));

        row(list, "Old").findViewById(R.id.txt_title).performClick();
        View title = dialogView(activity);
        ((EditText) title.findViewById(R.id.alarm_label)).setText("New");
        title.findViewById(R.id.ok).performClick();
        assertEquals("New", dao.getById(601).getTitle());

        row(list, "New").findViewById(R.id.txt_repeat).performClick();
        View repeat = dialogView(activity);
        // day3 is index 3 of the repeats array, which the row then shows as Wednesday.
        SetAlarmActivityTest.touch(repeat.findViewById(R.id.day3));
        repeat.findViewById(R.id.ok).performClick();
        assertTrue(dao.getById(601).getRepeats()[3]);
        assertEquals(activity.getString(R.string.WEDNESDAY).trim(), text(row(list, "New"), R.id.txt_repeat));
        // After three edits, 601 is still scheduled exactly once, so rescheduling replaced its
        // alarm rather than adding one.
        assertEquals(List.of(601), scheduledIds(app));
    }

    @Test
    public void emptyListOpensTheEditorOnceExactAlarmsAreAllowed() {
        // With no reminders, the screen starts the editor straight away.
        AlarmsActivity activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(SetAlarmActivity.class.getName(), started(activity));

        // Where exact alarms are not allowed, the system page to allow them opens instead.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // A new activity is built so the start-up check runs again with exact alarms refused.
        activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", page.getAction());
        // The page is aimed at this package through a "package:" data URI.
        assertEquals("package:" + activity.getPackageName(), page.getDataString());
        // Nothing else was started, so the editor did not open as well.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rebuiltRowsLeaveOtherRemindersAlone() {
        // The times come from the current clock, so the snooze end, 3 × 3,600,000 ms ahead, lies
        // in the future.
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        long snoozedUntil = now.getTimeInMillis() + 3 * 3600_000L;
        insert(701, "Pills", hour, minute, new boolean[7], true, snoozedUntil);
        // % 24 wraps late hours: at hour 23, Walk gets 0 and Call gets 1.
        insert(702, "Walk", (hour + 1) % 24, minute, new boolean[7], false, 0);
        insert(703, "Call", (hour + 2) % 24, minute, new boolean[7], false, 0);
        AlarmsActivity activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.alarm_list);

        // Enabling "Call" puts it above the snoozed "Pills", whose row is rebuilt from the one that
        // showed the disabled "Walk": the snooze of "Pills" must stay.
        row(list, "Call").findViewById(R.id.sw_enable).performClick();
        // Once enabled, Call is moved to the top row.
        assertEquals(row(list, "Call"), list.getChildAt(0));
        // Compared with the exact millis inserted, so a rebind that wrote a cleared or stale
        // snooze fails here.
        assertEquals(snoozedUntil, dao.getById(701).getSnoozeTime());
        // Walk, whose old row was reused, stays disabled.
        assertFalse(dao.getById(702).isEnabled());
    }
}
