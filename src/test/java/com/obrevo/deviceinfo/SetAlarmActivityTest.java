/*
 * Drives the alarm editor in create and edit modes against a fresh Room database, then checks the
 * reminder row and the AlarmManager schedule it leaves behind. setUp resets the database and makes
 * Rx and architecture work synchronous through TestSupport. The first test then swaps the io
 * scheduler for a TestScheduler to hold the write back, and the @After method puts the trampoline
 * back. Day buttons are pressed with touch(), and the scheduled ids and next trigger time are read
 * through the AlarmsActivityTest helpers.
 */
package com.obrevo.deviceinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;
import com.obrevo.deviceinfo.reminder.dao.ReminderDao;
import com.obrevo.deviceinfo.reminder.model.Reminder;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetAlarmActivityTest {

    private Application app;
    /**
     * The DAO is read directly, so the checks see what actually reached the table and not what the
     * repository caches or emits.
     */
    private ReminderDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabaseAndSynchronousWork();
        app = RuntimeEnvironment.getApplication();
        // Taken after the reset, so the DAO belongs to this test's database rather than a closed
        // one from an earlier test.
        dao = AppDatabase.getInstance().reminderDao();
    }

    @After
    public void synchronousIoAgain() {
        // The TestScheduler below must not outlive its test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    /** A finger on a day button: SelectableButton toggles on touch down. */
    static void touch(View view) {
        // No ACTION_UP follows, so each call toggles once; two calls on the same button cancel
        // out.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void newUserSavesAnAlarmWithoutALabel() {
        // The database write runs on a background thread that has not run yet when the closed
        // screen is destroyed, as it may on a device.
        TestScheduler io = new TestScheduler();
        // Every request for the io scheduler now gets this TestScheduler, so work subscribed on io
        // waits until triggerActions() is called.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        ActivityController<SetAlarmActivity> controller = Robolectric.buildActivity(SetAlarmActivity.class).setup();
        SetAlarmActivity activity = controller.get();
        TimePicker picker = activity.findViewById(R.id.time_picker);
        picker.setHour(6);
        picker.setMinute(15);
        // Since day1 is labelled Monday, index 0 of the repeat flags is Sunday and index 6 is
        // Saturday.
        assertEquals(activity.getString(R.string.repeat_mon),
                ((TextView) activity.findViewById(R.id.day1).findViewById(R.id.buttonText)).getText().toString());
        // This selects Monday and Friday; Saturday is touched twice, so it ends up off.
        touch(activity.findViewById(R.id.day1));
        touch(activity.findViewById(R.id.day5));
        touch(activity.findViewById(R.id.day6));
        touch(activity.findViewById(R.id.day6));
        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
        // The screen is torn down completely while the write is still queued.
        controller.pause().stop().destroy();
        // The held database write runs only now, after the activity is gone.
        io.triggerActions();

        List<Reminder> all = dao.getAll().blockingFirst();
        assertEquals(1, all.size());
        Reminder saved = all.get(0);
        assertEquals("", saved.getTitle());
        assertEquals(6, saved.getHours());
        assertEquals(15, saved.getMins());
        // Only index 1 (Monday) and index 5 (Friday) are set, because the double touch left day6
        // off.
        assertArrayEquals(new boolean[]{false, true, false, false, false, true, false}, saved.getRepeats());
        assertTrue(saved.isEnabled());
        // The new reminder's id is not fixed, so only its range is checked: 101 to 50100
        // inclusive.
        assertTrue(saved.getId() >= 101 && saved.getId() <= 50100);
        // Exactly one alarm is scheduled and it carries the new id; its trigger reads as 6:15.
        assertEquals(List.of(saved.getId()), AlarmsActivityTest.scheduledIds(app));
        assertEquals("6:15", AlarmsActivityTest.nextTrigger(app));
    }

    @Test
    public void editModeShowsSpeaksAndUpdatesTheSameReminder() {
        // Sunday and Saturday are on, so day0 and day6 must show as selected.
        boolean[] days = {true, false, false, false, false, false, true};
        // The row is seeded through the repository and is written by the time blockingAwait
        // returns.
        AlarmRepository.getInstance().insert(new Reminder(777, "Old", 8, 40, days, true)).blockingAwait();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // openForEdit is called from a plain activity and the recorded intent is reused, so the
        // screen gets exactly the extras a real caller would pass.
        SetAlarmActivity.openForEdit(list, 777);
        Intent intent = shadowOf(list).getNextStartedActivity();
        SetAlarmActivity activity = Robolectric.buildActivity(SetAlarmActivity.class, intent).setup().get();

        TimePicker picker = activity.findViewById(R.id.time_picker);
        assertEquals(8, (int) picker.getCurrentHour());
        assertEquals(40, (int) picker.getCurrentMinute());
        assertTrue(activity.findViewById(R.id.day0).isSelected() && activity.findViewById(R.id.day6).isSelected());
        TextView counter = activity.findViewById(R.id.counter);
        // The counter shows the label length against a limit of 100: "Old" gives (3/100) and
        // "Medicine" gives (8/100). It updates on each text change.
        assertEquals("(3/100)", counter.getText().toString());
        EditText label = activity.findViewById(R.id.alarm_label);
        label.setText("Medicine");
        assertEquals("(8/100)", counter.getText().toString());
        activity.findViewById(R.id.play).performClick();
        // The play button speaks the current label text, not the stored title.
        assertEquals("Medicine", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        picker.setHour(21);
        // Unselecting Sunday leaves only Saturday; the minute stays at 40.
        touch(activity.findViewById(R.id.day0));
        activity.findViewById(R.id.save).performClick();

        assertTrue(activity.isFinishing());
        List<Reminder> all = dao.getAll().blockingFirst();
        // The edit updates row 777 in place, so no second row is added.
        assertEquals(1, all.size());
        assertEquals("Medicine", all.get(0).getTitle());
        assertEquals(21, all.get(0).getHours());
        assertArrayEquals(new boolean[]{false, false, false, false, false, false, true}, all.get(0).getRepeats());
        // The alarm is scheduled again under the same id.
        assertEquals(List.of(777), AlarmsActivityTest.scheduledIds(app));
    }
}
