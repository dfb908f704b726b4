/*
 * Assembles the app's location provider on each call from new objects. A database-backed provider
 * is configured with the user state from the shared config, a clock that reads the active tracking
 * interval, and a record limit derived from the tracking settings. It is then combined with a
 * shared-preference provider inside a composite provider that is returned to the caller.
 */
package de.i42.notfallapp2.location;

import android.content.Context;

import de.i42.notfallapp2.core.model.DefaultUserStateProvider;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.location.model.provider.CompositeLocationProvider;
import de.i42.notfallapp2.location.model.provider.DataBaseLocationProvider;
import de.i42.notfallapp2.location.model.provider.LocationProvider;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;

public class LocationProviderBuilder {

    public static LocationProvider create(Context context) {
        DefaultConfig config = DefaultConfig.getInstance(context);
        DefaultUserStateProvider userStateProvider = new DefaultUserStateProvider(config);
        DefaultDatabaseLocationProviderClock clock = new DefaultDatabaseLocationProviderClock();
        DefaultLocationRepositoryConfiguration locationRepositoryConfiguration = new DefaultLocationRepositoryConfiguration(context);

        // The clock and the repository configuration both read the tracking settings when they are
        // called, not when they are built here.
        DataBaseLocationProvider databaseLocationProvider = new DataBaseLocationProvider(userStateProvider, clock, locationRepositoryConfiguration,context);
        SharedPreferenceLocationProvider sharedPrefLocationProvider = new SharedPreferenceLocationProvider();
        return new CompositeLocationProvider(sharedPrefLocationProvider, databaseLocationProvider);
    }
}
