/*
 * Works out how many location records the repository may keep from the tracking period and the
 * active tracking interval, both read through the stored context.
 */
package de.i42.notfallapp2.location;

import android.content.Context;

import de.i42.notfallapp2.location.model.LocationRepository;
import de.i42.notfallapp2.tracking.model.DefaultTrackingConfiguration;
import de.i42.notfallapp2.tracking.model.TrackingModel;

public class DefaultLocationRepositoryConfiguration implements LocationRepository.Configuration {

    Context context;

    public DefaultLocationRepositoryConfiguration(Context context) {
        this.context = context;
    }

    @Override
    public int getMaxNumberOfLocationRecords() {
        // Integer division, e.g. a period of 3600 and an interval of 600 give 6, and a remainder
        // is dropped; an interval of 0 throws ArithmeticException.
        int maxNumber = new DefaultTrackingConfiguration().getTrackingPeriod(context)/ TrackingModel.getActiveTimeInterval(context);
        // Only a negative result becomes 1; a result of 0 is returned unchanged.
        if (maxNumber < 0) return 1;
        else return maxNumber;
    }
}
