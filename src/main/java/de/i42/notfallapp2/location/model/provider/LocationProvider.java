package de.i42.notfallapp2.location.model.provider;

import android.content.Context;

import de.i42.notfallapp2.location.model.Location;

import java.util.List;

/**
 * A source of stored positions. getLastKnownLocation returns null when none is stored.
 */
public interface LocationProvider {
    List<Location> getLocations(Context context);

    Location getLastKnownLocation(Context context);
}
