package de.i42.notfallapp2.location.model.provider;

import android.content.Context;

import de.i42.notfallapp2.location.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins two providers: the locations of the first, then those of the second; the last known
 * location is the first provider's, or the second's when the first has none.
 */
public class CompositeLocationProvider implements LocationProvider {
    private final LocationProvider first;
    private final LocationProvider second;

    public CompositeLocationProvider(LocationProvider first, LocationProvider second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public List<Location> getLocations(Context context) {
        List<Location> locations = new ArrayList<>(first.getLocations(context));
        locations.addAll(second.getLocations(context));
        return locations;
    }

    @Override
    public Location getLastKnownLocation(Context context) {
        Location location = first.getLastKnownLocation(context);
        return location != null ? location : second.getLastKnownLocation(context);
    }
}
