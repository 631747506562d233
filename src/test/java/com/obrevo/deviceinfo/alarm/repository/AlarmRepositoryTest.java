/*
 * Round-trips one reminder through AlarmRepository's insert, update and delete, and reads each
 * result back through the DAO directly. TestSupport makes Room and Rx work synchronous, so every
 * blockingAwait returns after its write. The getAll subscription has therefore received each
 * emitted list by the time the assertions read it.
 */
package com.obrevo.deviceinfo.alarm.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.obrevo.deviceinfo.TestSupport;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;
import com.obrevo.deviceinfo.reminder.dao.ReminderDao;
import com.obrevo.deviceinfo.reminder.model.Reminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmRepositoryTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabaseAndSynchronousWork();
    }

    @Test
    public void reminderRoundTripsThroughTheDatabase() {
        AlarmRepository repository = AlarmRepository.getInstance();
        ReminderDao dao = AppDatabase.getInstance().reminderDao();
        List<Integer> listSizes = new ArrayList<>();
        // The subscription is made before the insert, so the first list recorded is the empty
        // table.
        repository.getAll().subscribe(list -> listSizes.add(list.size()));
        boolean[] days = {true, false, true, false, false, false, true};
        Reminder reminder = new Reminder(4242, "Take the pills", 7, 30, days, true);
        // The snooze time is set after construction, which checks that it is stored as its own
        // column.
        reminder.setSnoozeTime(1234567L);
        repository.insert(reminder).blockingAwait();

        Reminder stored = dao.getById(4242);
        assertEquals("Take the pills", stored.getTitle());
        assertEquals(7, stored.getHours());
        assertEquals(30, stored.getMins());
        // The boolean repeat flags come back from storage in the same order.
        assertArrayEquals(days, stored.getRepeats());
        assertEquals(1234567L, stored.getSnoozeTime());
        List<Reminder> all = dao.getAll().blockingFirst();
        assertEquals(1, all.size());
        assertEquals(Integer.valueOf(4242), all.get(0).getId());
        assertEquals(Integer.valueOf(1), dao.getCount().blockingFirst());

        stored.setTitle("Walk the dog");
        stored.setEnabled(false);
        // Seven false flags mean the reminder has no repeat days left.
        stored.setRepeats(new boolean[7]);
        repository.update(stored).blockingAwait();
        Reminder updated = dao.getById(4242);
        assertEquals("Walk the dog", updated.getTitle());
        assertFalse(updated.isEnabled());
        assertFalse(updated.hasRepeatDays());

        repository.delete(updated).blockingAwait();
        assertNull(dao.getById(4242));
        assertEquals(Integer.valueOf(0), dao.getCount().blockingFirst());
        // The list the screens observe followed each change: empty, one reminder, empty again.
        assertEquals(0, (int) listSizes.get(0));
        assertEquals(1, (int) listSizes.get(1));
        // The last entry is checked instead of index 2, because the update may emit lists in
        // between.
        assertEquals(0, (int) listSizes.get(listSizes.size() - 1));
    }
}
