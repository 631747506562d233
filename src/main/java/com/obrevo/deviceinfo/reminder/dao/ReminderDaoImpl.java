/*
 * Implements reminder storage on a Room database, turning Reminder objects into rows of the
 * reminder table and back. Three statement adapters built in the constructor bind a reminder's
 * fields by position for insert, delete and update. Each write method wraps its adapter call in a
 * transaction inside a Completable, so nothing runs until it is subscribed. getAll and getCount
 * return RxRoom Flowables that rerun their query whenever the reminder table changes, while
 * getById queries at once on the calling thread. The repeats array passes through one shared
 * BooleanArrayConverter as a string in both directions, and the enabled flag is stored as 1 or 0.
 */
package com.obrevo.deviceinfo.reminder.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.module.data.room.BooleanArrayConverter;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ReminderDaoImpl implements ReminderDao {
    /**
     * Binds all seven columns for INSERT OR REPLACE, so inserting a reminder whose id already
     * exists replaces that row instead of failing.
     */
    private final EntityInsertionAdapter<Reminder> insertAdapter;

    /**
     * One converter instance serves the insert and update binders and both row readers, so the
     * repeats column is written and read in the same string form.
     */
    private final BooleanArrayConverter weekdayConverter = new BooleanArrayConverter();

    /**
     * Database that every adapter, query and transaction in this class runs against.
     */
    private final RoomDatabase __db;

    /**
     * Deletes by id alone; the other fields of the passed reminder are never bound.
     */
    private final EntityDeletionOrUpdateAdapter<Reminder> deleteAdapter;

    /**
     * Rewrites every column of the row whose id matches, id included; under UPDATE OR ABORT a
     * constraint conflict aborts the statement.
     */
    private final EntityDeletionOrUpdateAdapter<Reminder> updateAdapter;


    /**
     * The adapters are built once here; each createQuery supplies the SQL and each bind fills its
     * 1-based placeholders in the order the columns appear in that SQL.
     */
    public ReminderDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.insertAdapter = new EntityInsertionAdapter<Reminder>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `reminder` (`id`,`title`,`hours`,`mins`,`repeats`,`isEnable`,`snoozeTime`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Reminder value) {
                // A null id is bound as SQL NULL rather than a number; title and repeats get the
                // same null check below.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }

                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTitle());
                }
                // hours, mins and snoozeTime are primitives, so they are bound directly with no
                // null check.
                statement.bindLong(3, value.getHours());
                statement.bindLong(4, value.getMins());
                // repeats is stored as the converter's string form; if the converter returns null,
                // the column gets NULL.
                final String repeatsJson = weekdayConverter.toJson(value.getRepeats());
                if (repeatsJson == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, repeatsJson);
                }

                // Stored as 1 for enabled and 0 for disabled; the readers map any nonzero value
                // back to true.
                final int _tmp = value.isEnabled() ? 1 : 0;
                statement.bindLong(6, _tmp);
                statement.bindLong(7, value.getSnoozeTime());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Reminder>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `reminder` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Reminder value) {
                // With a null id the WHERE clause compares against NULL, which is never true in
                // SQL, so no row is deleted.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Reminder>(__db) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 7 carry the new values and placeholder 8 is the WHERE id, so
                // the reminder's id is bound twice.
                return "UPDATE OR ABORT `reminder` SET `id` = ?,`title` = ?,`hours` = ?,`mins` = ?,`repeats` = ?,`isEnable` = ?,`snoozeTime` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Reminder value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }

                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTitle());
                }
                statement.bindLong(3, value.getHours());
                statement.bindLong(4, value.getMins());
                final String repeatsJson = weekdayConverter.toJson(value.getRepeats());
                if (repeatsJson == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, repeatsJson);
                }

                final int _tmp = value.isEnabled() ? 1 : 0;
                statement.bindLong(6, _tmp);
                statement.bindLong(7, value.getSnoozeTime());

                // As in delete, a null id here matches no row, so the update changes nothing.
                if (value.getId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, value.getId());
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM reminder";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Returns a lazy Completable that deletes on subscription; it completes whether or not a row
     * matched, and errors if the statement throws.
     */
    @Override
    public Completable delete(final Reminder reminder) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // setTransactionSuccessful() is reached only if the adapter call returns normally.
                // The finally makes endTransaction() run on every path, including an exception.
                __db.beginTransaction();
                try {
                    deleteAdapter.handle(reminder);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                // Completable.fromCallable ignores the returned value; only a normal return or an
                // exception matters.
                return null;
            }
        });
    }

    /**
     * Lazy like delete; the id SQLite stores is not reported back, and the passed reminder's id
     * field is left unchanged.
     */
    @Override
    public Completable insert(final Reminder reminder) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Same order as delete: beginTransaction(), the adapter call,
                // setTransactionSuccessful() only on success, and endTransaction() in finally.
                __db.beginTransaction();
                try {
                    insertAdapter.insert(reminder);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }

    /**
     * Runs the query immediately on the calling thread and returns the first matching row as a
     * Reminder, or null when no row matches.
     */
    @Override
    public Reminder getById(int id) {
        final String _sql = "SELECT * FROM `reminder` WHERE id LIKE ? LIMIT 1";
        // acquire hands out a pooled query object sized for one argument; it has to be released,
        // which the finally below does on every path.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // false asks DBUtil not to copy the cursor first, and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are resolved by name once, and getColumnIndexOrThrow throws if a
            // column is missing, so a renamed column fails here instead of reading the wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
            final int _cursorIndexOfMins = CursorUtil.getColumnIndexOrThrow(_cursor, "mins");
            final int _cursorIndexOfRepeats = CursorUtil.getColumnIndexOrThrow(_cursor, "repeats");
            final int _cursorIndexOfIsEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnable");
            final int _cursorIndexOfSnoozeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeTime");
            final Reminder _result;
            // Only the first row is read; LIMIT 1 guarantees there is at most one.
            if (_cursor.moveToFirst()) {
                final Integer _tmpId;
                // id and title are nullable in Reminder, so SQL NULL maps to Java null; hours and
                // mins below have no such check.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final int _tmpHours;
                _tmpHours = _cursor.getInt(_cursorIndexOfHours);
                final int _tmpMins;
                _tmpMins = _cursor.getInt(_cursorIndexOfMins);
                final boolean[] _tmpRepeats;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfRepeats)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfRepeats);
                }
                // The converter is called even when the column is NULL, so it alone decides what a
                // null string becomes.
                _tmpRepeats = weekdayConverter.fromJson(_tmp);
                final boolean _tmpEnabled;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnable);
                // Any nonzero stored value reads back as enabled, e.g. 1 gives true and 0 gives
                // false.
                _tmpEnabled = _tmp_1 != 0;
                // snoozeTime is not a constructor argument and the constructor sets it to 0, so
                // the stored value is applied afterwards with the setter.
                _result = new Reminder(_tmpId, _tmpTitle, _tmpHours, _tmpMins, _tmpRepeats, _tmpEnabled);
                final long _tmpSnoozeTime;
                _tmpSnoozeTime = _cursor.getLong(_cursorIndexOfSnoozeTime);
                _result.setSnoozeTime(_tmpSnoozeTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Cursor and pooled statement are freed even when a column lookup or the converter
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Emits the whole table ordered by id, highest first, then queries and emits again each time
     * RxRoom sees a write to the reminder table.
     */
    @Override
    public Flowable<List<Reminder>> getAll() {
        final String _sql = "SELECT * FROM `reminder` ORDER BY id DESC";
        // This query object is acquired once and reused by every rerun of call(), so it is
        // released only in finalize, never after a single query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table name array tells RxRoom which table's changes trigger a new emission.
        return RxRoom.createFlowable(__db, new String[]{"reminder"}, new Callable<List<Reminder>>() {
            @Override
            public List<Reminder> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
                    final int _cursorIndexOfMins = CursorUtil.getColumnIndexOrThrow(_cursor, "mins");
                    final int _cursorIndexOfRepeats = CursorUtil.getColumnIndexOrThrow(_cursor, "repeats");
                    final int _cursorIndexOfIsEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnable");
                    final int _cursorIndexOfSnoozeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeTime");
                    // Presized to the row count; an empty table yields an empty list, never null.
                    final List<Reminder> _result = new ArrayList<Reminder>(_cursor.getCount());
                    // Each row is mapped exactly as in getById, including the snoozeTime set after
                    // construction.
                    while (_cursor.moveToNext()) {
                        final Reminder _item;
                        final Integer _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final int _tmpHours;
                        _tmpHours = _cursor.getInt(_cursorIndexOfHours);
                        final int _tmpMins;
                        _tmpMins = _cursor.getInt(_cursorIndexOfMins);
                        final boolean[] _tmpRepeats;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfRepeats)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfRepeats);
                        }
                        _tmpRepeats = weekdayConverter.fromJson(_tmp);
                        final boolean _tmpEnabled;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnable);
                        _tmpEnabled = _tmp_1 != 0;
                        _item = new Reminder(_tmpId, _tmpTitle, _tmpHours, _tmpMins, _tmpRepeats, _tmpEnabled);
                        final long _tmpSnoozeTime;
                        _tmpSnoozeTime = _cursor.getLong(_cursorIndexOfSnoozeTime);
                        _item.setSnoozeTime(_tmpSnoozeTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement must stay alive for later
                    // reruns.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Emits the number of rows whose id is not NULL, as COUNT(id) counts, and emits again when the
     * table changes.
     */
    @Override
    public Flowable<Integer> getCount() {
        final String _sql = "SELECT COUNT(id) FROM `reminder`";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createFlowable(__db, new String[]{"reminder"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    // An aggregate with no GROUP BY returns exactly one non-NULL row, so the first
                    // branch is the one that runs; e.g. three rows give 3 and an empty table gives
                    // 0.
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });

    }

    /**
     * Lazy like the other writes; a reminder whose id matches no row completes normally without
     * changing anything.
     */
    @Override
    public Completable update(final Reminder reminder) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    updateAdapter.handle(reminder);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }
}
