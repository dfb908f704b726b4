package de.i42.notfallapp2.location.model.provider;

import android.content.Context;

import de.i42.notfallapp2.core.model.UserStateProvider;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.LocationRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The positions recorded in the database since the last successful ping. Outside an emergency
 * they are thinned to one per clock interval; in an emergency every recorded position is given.
 */
public class DataBaseLocationProvider implements LocationProvider {

    /**
     * The time interval in seconds between two positions handed on.
     */
    public interface Clock {
        long getTimeInterval(Context context);
    }

    private final UserStateProvider userStateProvider;
    private final Clock clock;
    private final LocationRepository repository;

    public DataBaseLocationProvider(UserStateProvider userStateProvider, Clock clock,
                                    LocationRepository.Configuration configuration, Context context) {
        this.userStateProvider = userStateProvider;
        this.clock = clock;
        this.repository = new LocationRepository(context, configuration);
    }

    @Override
    public List<Location> getLocations(Context context) {
        List<Location> locations = repository.getLocations();
        if (userStateProvider.getEmergency() != 0) {
            return locations;
        }

        long interval = clock.getTimeInterval(context);
        List<Location> result = new ArrayList<>();
        for (Location location : locations) {
            if (result.isEmpty() || location.getTimestamp() - result.get(result.size() - 1).getTimestamp() >= interval) {
                result.add(location);
            }
        }
        return result;
    }

    @Override
    public Location getLastKnownLocation(Context context) {
        return repository.getLastLocation();
    }
}
