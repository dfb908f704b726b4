/*
 * The single Room database holding the location table, created lazily once per process.
 */
package de.i42.notfallapp2.location.model.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.dao.LocationDao;

/**
 * Positions recorded by the location service until the next ping has sent them.
 */
@Database(entities = {Location.class}, version = 1, exportSchema = false)
public abstract class LocationDatabase extends RoomDatabase {
    // File name of the database on the device.
    private static final String DATABASE_NAME = "location_database";

    // Only written inside the synchronized getInstance.
    private static LocationDatabase instance;

    public abstract LocationDao locationDao();

    public static synchronized LocationDatabase getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding an activity. On a
            // version change without a migration, Room drops and recreates the table, so stored
            // positions are lost. Main-thread queries are not enabled, so Room rejects
            // non-LiveData queries there.
            instance = Room.databaseBuilder(context.getApplicationContext(), LocationDatabase.class, DATABASE_NAME)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }
}
