package com.obrevo.deviceinfo.reminder.dao;

import android.database.Cursor;

import androidx.room.c1.c_2;
import androidx.room.e0;
import androidx.room.f0;
import androidx.room.s0;
import androidx.room.v0;
import androidx.room.w0;
import androidx.room.z0;

import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.module.data.room.BooleanArrayConverter;

import d.q.a.k_2;

import f.a.b;
import f.a.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps Reminder to the `reminder` table. The column order in each SQL string must match the bind
 * indexes 1..7 used below.
 */
public final class ReminderDaoImpl implements ReminderDao {
    private final f0<Reminder> insertAdapter;

    private final BooleanArrayConverter weekdayConverter = new BooleanArrayConverter();

    private final s0 __db;

    private final e0<Reminder> deleteAdapter;

    private final e0<Reminder> updateAdapter;


    public ReminderDaoImpl(s0 __db) {
        this.__db = __db;
        this.insertAdapter = new f0<Reminder>(__db) {
            @Override
            public String d() {
                // OR REPLACE: inserting a reminder whose id already exists overwrites that row
                // instead of failing. A null id binds NULL to the id column.
                return "INSERT OR REPLACE INTO `reminder` (`id`,`title`,`hours`,`mins`,`repeats`,`isEnable`,`snoozeTime`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void g(k_2 statement, Reminder value) {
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
                // Weekday flags are stored as JSON text. A null result stores NULL, and the
                // readers pass NULL back to fromJson.
                final String option = weekdayConverter.toJson(value.getRepeats());
                if (option == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, option);
                }

                // The flag is stored as 1 or 0. The readers treat any nonzero value as enabled.
                final int _tmp = value.isEnabled() ? 1 : 0;
                statement.bindLong(6, _tmp);
                // snoozeTime is not a constructor argument, so the readers restore it separately
                // with setSnoozeTime.
                statement.bindLong(7, value.getSnoozeTime());
            }
        };
        this.deleteAdapter = new e0<Reminder>(__db) {
            @Override
            public String d() {
                // Rows are matched by id only; the other fields are ignored. In SQL, `id = NULL`
                // is never true, so a reminder with a null id deletes nothing.
                return "DELETE FROM `reminder` WHERE `id` = ?";
            }

            @Override
            public void g(k_2 statement, Reminder value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
            }
        };
        this.updateAdapter = new e0<Reminder>(__db) {
            @Override
            public String d() {
                // This has eight placeholders: 1..7 are the SET columns and 8 is the WHERE id. A
                // null id matches no row, so nothing changes.
                return "UPDATE OR ABORT `reminder` SET `id` = ?,`title` = ?,`hours` = ?,`mins` = ?,`repeats` = ?,`isEnable` = ?,`snoozeTime` = ? WHERE `id` = ?";
            }

            @Override
            public void g(k_2 statement, Reminder value) {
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
                final String option = weekdayConverter.toJson(value.getRepeats());
                if (option == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, option);
                }

                final int _tmp = value.isEnabled() ? 1 : 0;
                statement.bindLong(6, _tmp);
                statement.bindLong(7, value.getSnoozeTime());

                // The same id is bound again for the WHERE clause. Keep it in step with parameter
                // 1, or the update targets a different row.
                if (value.getId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, value.getId());
                }
            }
        };
        new z0(__db) {
            @Override
            public String d() {
                return "DELETE FROM reminder";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public b delete(final Reminder reminder) {
        return b.b(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // A() is reached only if the adapter call returns normally. The finally makes g()
                // run on every path, including an exception.
                __db.c();
                try {
                    deleteAdapter.h(reminder);
                    __db.A();
                } finally {
                    __db.g();
                }
                return null;
            }
        });
    }

    @Override
    public b insert(final Reminder reminder) {
        return b.b(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Same order as delete: c(), the adapter call, A() only on success, and g() in
                // finally.
                __db.c();
                try {
                    insertAdapter.h(reminder);
                    __db.A();
                } finally {
                    __db.g();
                }
                return null;
            }
        });
    }

    @Override
    public Reminder getById(int id) {
        // LIMIT 1 gives at most one row. The query runs on the calling thread, inside this method,
        // not deferred like getAll and getCount.
        final String _sql = "SELECT * FROM `reminder` WHERE id LIKE ? LIMIT 1";
        final v0 _statement = v0.g(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.b();
        // The cursor and the statement are both closed or released in the finally, whether or not
        // mapping throws.
        final Cursor _cursor = c_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.c1.b.e(_cursor, "id");
            final int _cursorIndexOfTitle = androidx.room.c1.b.e(_cursor, "title");
            final int _cursorIndexOfHours = androidx.room.c1.b.e(_cursor, "hours");
            final int _cursorIndexOfMins = androidx.room.c1.b.e(_cursor, "mins");
            final int _cursorIndexOfRepeats = androidx.room.c1.b.e(_cursor, "repeats");
            final int _cursorIndexOfIsEnable = androidx.room.c1.b.e(_cursor, "isEnable");
            final int _cursorIndexOfSnoozeTime = androidx.room.c1.b.e(_cursor, "snoozeTime");
            final Reminder _result;
            // No matching row returns null, so callers must check for it.
            if (_cursor.moveToFirst()) {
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
                // snoozeTime is applied after construction because the constructor always resets
                // it to 0.
                _result = new Reminder(_tmpId, _tmpTitle, _tmpHours, _tmpMins, _tmpRepeats, _tmpEnabled);
                final long _tmpSnoozeTime;
                _tmpSnoozeTime = _cursor.getLong(_cursorIndexOfSnoozeTime);
                _result.setSnoozeTime(_tmpSnoozeTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public f_2<List<Reminder>> getAll() {
        // Highest id first. An empty table yields an empty list, never null.
        final String _sql = "SELECT * FROM `reminder` ORDER BY id DESC";
        final v0 _statement = v0.g(_sql, 0);
        // The statement is created once, outside call(), and is released only in finalize. Every
        // run of call() reuses it, so it must not be released after each query.
        return w0.a(__db, false, new String[]{"reminder"}, new Callable<List<Reminder>>() {
            @Override
            public List<Reminder> call() throws Exception {
                final Cursor _cursor = c_2.b(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.c1.b.e(_cursor, "id");
                    final int _cursorIndexOfTitle = androidx.room.c1.b.e(_cursor, "title");
                    final int _cursorIndexOfHours = androidx.room.c1.b.e(_cursor, "hours");
                    final int _cursorIndexOfMins = androidx.room.c1.b.e(_cursor, "mins");
                    final int _cursorIndexOfRepeats = androidx.room.c1.b.e(_cursor, "repeats");
                    final int _cursorIndexOfIsEnable = androidx.room.c1.b.e(_cursor, "isEnable");
                    final int _cursorIndexOfSnoozeTime = androidx.room.c1.b.e(_cursor, "snoozeTime");
                    // The list is pre-sized to the row count so adding rows does not grow it.
                    final List<Reminder> _result = new ArrayList<Reminder>(_cursor.getCount());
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
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public f_2<Integer> getCount() {
        // COUNT(id) skips rows with a NULL id. An aggregate returns one row even for an empty
        // table, giving 0.
        final String _sql = "SELECT COUNT(id) FROM `reminder`";
        final v0 _statement = v0.g(_sql, 0);
        return w0.a(__db, false, new String[]{"reminder"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = c_2.b(__db, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        // Column 0 is the single COUNT result.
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

    @Override
    public b update(final Reminder reminder) {
        return b.b(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.c();
                try {
                    updateAdapter.h(reminder);
                    __db.A();
                } finally {
                    __db.g();
                }
                return null;
            }
        });
    }
}
