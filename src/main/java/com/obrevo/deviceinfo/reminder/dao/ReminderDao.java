package com.obrevo.deviceinfo.reminder.dao;

import com.obrevo.deviceinfo.reminder.model.Reminder;

import f.a.b;
import f.a.f_2;

import java.util.List;

/**
 * Reminder rows by id; getById returns the row directly, not wrapped like the other calls.
 */
public interface ReminderDao {

    f_2<List<Reminder>> getAll();

    f_2<Integer> getCount();

    b insert(Reminder reminder);

    b update(Reminder reminder);

    b delete(Reminder reminder);

    Reminder getById(int id);
}
