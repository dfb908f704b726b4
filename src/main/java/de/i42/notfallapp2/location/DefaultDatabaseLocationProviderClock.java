/*
 * Gives the database location provider its time interval by delegating to the tracking model's
 * active interval for the passed context.
 */
package de.i42.notfallapp2.location;

import android.content.Context;

import de.i42.notfallapp2.location.model.provider.DataBaseLocationProvider;
import de.i42.notfallapp2.tracking.model.TrackingModel;

public class DefaultDatabaseLocationProviderClock implements DataBaseLocationProvider.Clock {
    @Override
    public long getTimeInterval(final Context context) {
        return TrackingModel.getActiveTimeInterval(context);
    }
}
