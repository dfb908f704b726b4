/*
 * Exposes the stored location as LiveData of Location objects. The first call creates a
 * shared-preference string LiveData through SharedPreferenceLocationProvider and wraps it in a
 * MediatorLiveData that turns each stored lat/lng string into a Location. Both objects are cached
 * in fields, so later calls return the same instance.
 */
package de.i42.notfallapp2.core.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import de.i42.notfallapp2.core.utils.SharedPreferenceStringLiveData;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;

public class LocationViewModel extends ViewModel {

    private SharedPreferenceStringLiveData sharedPreferenceStringLiveData;
    private MediatorLiveData<Location> locationLiveData;

    /**
     * The context is only used on the first call. Later calls ignore it and return the cached
     * LiveData.
     */
    public LiveData<Location> getLocationLiveData(Context context) {
        if (sharedPreferenceStringLiveData == null) {
            SharedPreferenceLocationProvider locationProvider = new SharedPreferenceLocationProvider();
            sharedPreferenceStringLiveData = locationProvider.getLocationLiveData(context);
        }
        // The null guard ensures the source is added only once. Re-adding the same source with a
        // new lambda would make MediatorLiveData throw.
        if (locationLiveData == null) {
            locationLiveData = new MediatorLiveData<>();
            locationLiveData.addSource(sharedPreferenceStringLiveData, latLngString -> locationLiveData.setValue(SharedPreferenceLocationProvider.latLngToLocation(latLngString)));
        }

        return locationLiveData;
    }
}
