package com.obrevo.deviceinfo.alarm.repository;

import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;

import f.a.f_2;

import java.util.List;

public class AlarmRepository {

    private static AlarmRepository instance;

    /**
     * Created lazily on first call; every caller then shares this one instance.
     */
    public static AlarmRepository getInstance() {
        if (instance == null) {
            instance = new AlarmRepository();
        }

        return instance;
    }

    /**
     * All writes go through the reminder DAO of the shared AppDatabase instance.
     */
    public f.a.b insert(Reminder reminder) {
        return AppDatabase.getInstance().reminderDao().insert(reminder)
                .g(f.a.z.a.b())
                .c(f.a.z.a.b());
    }

    public f_2<List<Reminder>> getAll() {
        return AppDatabase.getInstance().reminderDao().getAll()
                .d()
                .t(f.a.z.a.b())
                .n(f.a.t.b.a.a());
    }

    /**
     * Maps the stored row count to a flag: zero reminders gives false, one or more gives true.
     */
    public f_2<Boolean> hasAlarms() {
        return AppDatabase.getInstance().reminderDao().getCount()
                .t(f.a.z.a.b())
                .i(count -> f_2.m(count > 0))
                .n(f.a.t.b.a.a());
    }

    public f.a.b update(Reminder reminder) {
        return AppDatabase.getInstance().reminderDao().update(reminder)
                .g(f.a.z.a.b())
                .c(f.a.z.a.b());
    }

    public f.a.b delete(Reminder reminder) {
        return AppDatabase.getInstance().reminderDao().delete(reminder)
                .g(f.a.z.a.b())
                .c(f.a.z.a.b());
    }
}
