package de.i42.notfallapp2.location.model;

import android.content.Context;

import androidx.lifecycle.LiveData;

import de.i42.notfallapp2.location.model.dao.LocationDao;
import de.i42.notfallapp2.location.model.db.LocationDatabase;

import java.util.List;

/**
 * Stored positions. All calls except getLiveDataLocations query on the calling thread, so they
 * must run off the main thread.
 */
public class LocationRepository {

    public interface Configuration {
        int getMaxNumberOfLocationRecords();
    }

    private final LocationDatabase database;
    private final LocationDao locationDao;
    private final Configuration configuration;

    public LocationRepository(Context context, Configuration configuration) {
        this.database = LocationDatabase.getInstance(context);
        this.locationDao = database.locationDao();
        this.configuration = configuration;
    }

    /**
     * Stores the position and then drops the oldest ones beyond the configured record limit.
     */
    public void insert(Location location) {
        database.runInTransaction(() -> {
            locationDao.insert(location);
            locationDao.deleteAllButNewest(configuration.getMaxNumberOfLocationRecords());
        });
    }

    public List<Location> getLocations() {
        return locationDao.findAll();
    }

    public Location getLastLocation() {
        return locationDao.findLast();
    }

    public LiveData<List<Location>> getLiveDataLocations() {
        return locationDao.findAllLiveData();
    }

    /**
     * Called after the positions were sent; the newest one stays as the last known position.
     */
    public void deleteAllButLast() {
        locationDao.deleteAllButNewest(1);
    }
}
