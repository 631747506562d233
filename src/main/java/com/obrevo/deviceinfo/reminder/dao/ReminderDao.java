/*
 * Declares reactive access to stored reminders: list and count as Flowable streams, writes as
 * Completable, and a blocking lookup by id.
 */
package com.obrevo.deviceinfo.reminder.dao;

import com.obrevo.deviceinfo.reminder.model.Reminder;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.List;

public interface ReminderDao {

    Flowable<List<Reminder>> getAll();

    Flowable<Integer> getCount();

    Completable insert(Reminder reminder);

    Completable update(Reminder reminder);

    Completable delete(Reminder reminder);

    Reminder getById(int id);
}
