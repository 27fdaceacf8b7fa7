/*
 * Keeps one Room database for the whole process, built on first request from the application
 * context, and hands out its Package data access object.
 */
package com.evdetix.tego.androidtv.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    private static String databaseName = "AppDatabase";
    private static AppDatabase instance;
    public abstract PackageDao packageDao();

    /**
     * Synchronized so that two threads racing on first use cannot each build a separate database
     * instance.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    AppDatabase.class, databaseName)
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
