/*
 * Exposes stored locations to the UI as observable data. The constructor builds a
 * LocationRepository with its default configuration and fetches its LiveData list once.
 * getLocations returns that same instance on every call, so all observers share one source for the
 * lifetime of the view model.
 */
package de.i42.notfallapp2.tracking.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import de.i42.notfallapp2.location.DefaultLocationRepositoryConfiguration;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.LocationRepository;

import java.util.List;

public class TrackingLocationListViewModel extends AndroidViewModel {

    private LocationRepository locationRepository;
    private LiveData<List<Location>> locations;

    public TrackingLocationListViewModel(@NonNull Application application) {
        super(application);

        DefaultLocationRepositoryConfiguration configuration = new DefaultLocationRepositoryConfiguration(application);
        locationRepository = new LocationRepository(application, configuration);
        locations = locationRepository.getLiveDataLocations();
    }

    public LiveData<List<Location>> getLocations() {
        return locations;
    }
}
