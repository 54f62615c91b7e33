/*
 * Keeps one process-wide Room database stored in the file "AppDatabase.db" and hands out its
 * SmsLogDao. getInstance builds the database on its first call and returns that same object on
 * every later call.
 */
package com.brivator.MSGSend.database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import android.content.Context;

// Typical Singleton implementation
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract SmsLogDao smsLogDao();

    // Synchronized so that concurrent callers build only one instance.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = buildDatabase(context);
        }
        return instance;
    }

    /**
     * Called only from getInstance while its lock is held. The concrete class is chosen by Room
     * from AppDatabase.class.
     */
    private static AppDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context,
                AppDatabase.class,
                "AppDatabase.db")
                .build();
    }
}
