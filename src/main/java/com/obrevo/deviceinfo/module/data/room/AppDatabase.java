/*
 * Room database, version 2, holding the Reminder table, with BooleanArrayConverter applied through
 * @TypeConverters. getInstance lazily builds one process-wide instance from App's application
 * context, and callers reach reminders through reminderDao. Main-thread queries are allowed.
 * Because of the destructive migration fallback, a version change without a matching migration
 * drops and recreates the tables, and the stored reminders are lost.
 */
package com.obrevo.deviceinfo.module.data.room;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.obrevo.deviceinfo.App;

import com.obrevo.Logger;
import com.obrevo.deviceinfo.reminder.dao.ReminderDao;
import com.obrevo.deviceinfo.reminder.model.Reminder;

/**
 * Room Database implementation for the application.
 */
@Database(entities = {Reminder.class}, version = 2, exportSchema = false)
@TypeConverters({BooleanArrayConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    // Built on the first getInstance call and never reset afterwards.
    private static AppDatabase instance;

    /**
     * Accessor for the Reminder Data Access Object.
     */
    public abstract ReminderDao reminderDao();

    /**
     * Singleton initialization with a destructive migration fallback.
     */
    public static AppDatabase getInstance() {
        // App.getInstance must already return the application before the first call.
        if (instance == null) {
            instance = Room
                    .databaseBuilder(
                            App.getInstance().getApplicationContext(),
                            AppDatabase.class,
                            "zheka_database.db"
                    )
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .addCallback(new RoomDatabase.Callback() {
                        @Override
                        public void onCreate(@NonNull SupportSQLiteDatabase db) {
                            super.onCreate(db);
                            // Room calls onCreate only when the database file is first created,
                            // not on every open.
                            Logger.info("=== Local Zheka DB created ===");
                        }

                        @Override
                        public void onOpen(@NonNull SupportSQLiteDatabase db) {
                            // Only delegates, so opening the database adds no extra work.
                            super.onOpen(db);
                        }
                    })
                    .build();
        }
        return instance;
    }
}
