/*
 * Reacts to ping results: after a successful ping it deletes all but the last stored location
 * record, and a failed ping changes nothing.
 */
package de.i42.notfallapp2.sync;

import android.content.Context;

import de.i42.notfallapp2.core.sync.Pinger;
import de.i42.notfallapp2.location.model.LocationRepository;

public class DefaultPingerListener implements Pinger.PingerListener {

    private LocationRepository repository;

    public DefaultPingerListener(Context context) {
        this.repository = new LocationRepository(context, new DummyLocationRepositoryConfiguration());
    }

    @Override
    public void onPingSuccess() {
        repository.deleteAllButLast();
    }

    @Override
    public void onPingFail(Exception fail) {
    }

    /**
     * Exists only to satisfy the repository constructor; asking it for a record limit throws, so
     * it works only while this listener's paths never ask for that limit.
     */
    class DummyLocationRepositoryConfiguration implements LocationRepository.Configuration {
        @Override
        public int getMaxNumberOfLocationRecords() {
            throw new IllegalStateException("Something went wrong. This should not be called! Abort!");
        }
    }
}
