/*
 * Wraps the reminder DAO of the app-wide database in RxJava streams, so callers never touch the
 * database on their own thread. Writes (insert, update, delete) return Completables that run and
 * complete on the io scheduler. Reads (getAll, hasAlarms) query on io and deliver on the Android
 * main thread, ready for UI code. The class holds no data of its own: each call fetches the DAO
 * again from AppDatabase.getInstance(), and getInstance hands out one lazily created object.
 */
package com.obrevo.deviceinfo.alarm.repository;

import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AlarmRepository {

    private static AlarmRepository instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AlarmRepository getInstance() {
        if (instance == null) {
            instance = new AlarmRepository();
        }

        return instance;
    }

    /**
     * Nothing runs until the Completable is subscribed. Completion is delivered on an io thread,
     * so a subscriber that touches views must switch threads itself; update and delete below
     * follow the same pattern.
     */
    public Completable insert(Reminder reminder) {
        return AppDatabase.getInstance().reminderDao().insert(reminder)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * distinctUntilChanged drops any emission that equals the previous list by List.equals, so
     * observers are not notified again when the DAO re-emits identical contents.
     */
    public Flowable<List<Reminder>> getAll() {
        return AppDatabase.getInstance().reminderDao().getAll()
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Maps the row count to whether any reminder exists, e.g. 0 gives false and 3 gives true.
     * Counting runs on io and the Boolean arrives on the main thread.
     */
    public Flowable<Boolean> hasAlarms() {
        return AppDatabase.getInstance().reminderDao().getCount()
                .subscribeOn(Schedulers.io())
                .flatMap(count -> Flowable.just(count > 0))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable update(Reminder reminder) {
        return AppDatabase.getInstance().reminderDao().update(reminder)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    public Completable delete(Reminder reminder) {
        return AppDatabase.getInstance().reminderDao().delete(reminder)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }
}
