/*
 * Keeps only the newest position as one preference string and reads it back as a Location.
 * getLocations gives a list of zero or one entries. getLocationLiveData exposes the raw string,
 * which observers parse with latLngToLocation.
 */
package de.i42.notfallapp2.location.model.provider;

import android.content.Context;

import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.utils.SharedPreferenceStringLiveData;
import de.i42.notfallapp2.location.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The last position the location service received, kept in the preferences as
 * "latitude,longitude,timestamp".
 */
public class SharedPreferenceLocationProvider implements LocationProvider {
    public static final String PREF_KEY_LAST_LOCATION = "pref_last_location";

    @Override
    public List<Location> getLocations(Context context) {
        List<Location> locations = new ArrayList<>();
        Location location = getLastKnownLocation(context);
        if (location != null) {
            locations.add(location);
        }
        return locations;
    }

    @Override
    public Location getLastKnownLocation(Context context) {
        // An unset key yields the empty default, and therefore null.
        return latLngToLocation(Preferences.get(PREF_KEY_LAST_LOCATION, "", context));
    }

    public SharedPreferenceStringLiveData getLocationLiveData(Context context) {
        return Preferences.getStringLiveData(context, PREF_KEY_LAST_LOCATION, "");
    }

    public static void setLastKnownLocation(Context context, Location location) {
        // Double and long text use '.' and no grouping, so splitting on ',' later yields exactly
        // three parts, e.g. 52.52,13.405,1000.
        Preferences.set(PREF_KEY_LAST_LOCATION,
                location.getLatitude() + "," + location.getLongitude() + "," + location.getTimestamp(), context);
    }

    /**
     * Returns null for a null or empty string, that is while no position is stored.
     */
    public static Location latLngToLocation(String latLng) {
        if (latLng == null || latLng.isEmpty()) {
            return null;
        }
        // A string with fewer than three parts throws ArrayIndexOutOfBoundsException, and a part
        // that is not a number throws NumberFormatException.
        String[] parts = latLng.split(",");
        return new Location(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Long.parseLong(parts[2]));
    }
}
