package com.brivator.MSGSend.database;

import a.a.b.b.e_2;
import a.a.b.b.f_2;

import android.content.Context;

// Typical Singleton implementation
public abstract class AppDatabase extends f_2 {

    /**
     * Static, so every caller of getInstance shares one database object for the process.
     */
    private static AppDatabase instance;

    public abstract SmsLogDao smsLogDao();

    // Synchronized so that concurrent callers build only one instance.
    public static synchronized AppDatabase getInstance(Context context) {
        // Only the first call's context is used; later calls get the existing instance whatever
        // context they pass.
        if (instance == null) {
            instance = buildDatabase(context);
        }
        return instance;
    }

    private static AppDatabase buildDatabase(Context context) {
        return (AppDatabase) e_2.a(context,
                AppDatabase.class,
                "AppDatabase.db")
                .a();
    }
}
