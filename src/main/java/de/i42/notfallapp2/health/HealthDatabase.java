package de.i42.notfallapp2.health;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Room database of the blood pressure readings. HealthDatabase_Impl is checked in, so this class
 * carries no @Database annotation; Room finds the _Impl by name.
 */
public abstract class HealthDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "health_database";

    private static volatile HealthDatabase instance;

    public abstract BloodPressureDao bloodPressureDao();

    /**
     * Main-thread queries are allowed, because the device callbacks insert a reading and open the
     * table right after the insert returns.
     */
    public static HealthDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (HealthDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), HealthDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
