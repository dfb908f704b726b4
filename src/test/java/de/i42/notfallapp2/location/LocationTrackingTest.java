/*
 * Tests position handling. LocationRepository stores fixes within a record limit derived from the
 * tracking interval, and LocationHelper builds the ping payload: the last known position first,
 * then stored positions, thinned unless in emergency. A ping success keeps only the newest.
 * LocationService turns a GPS fix into a stored position and a country broadcast, and
 * FetchAddressIntentService replies with address lines or a failure code. Database work runs on a
 * single worker thread, and setUp clears the tables and resets the emergency state before each
 * test.
 */
package de.i42.notfallapp2.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.i42.notfallapp2.core.api.type.Device;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.LocationRepository;
import de.i42.notfallapp2.location.model.db.LocationDatabase;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;
import de.i42.notfallapp2.location.service.FetchAddressIntentService;
import de.i42.notfallapp2.location.service.LocationService;
import de.i42.notfallapp2.location.utils.LocationHelper;
import de.i42.notfallapp2.sync.DefaultPingerListener;
import de.i42.notfallapp2.tracking.model.TrackingModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Positions: recorded by the location service, kept within the record limit, handed to the ping
 * and thinned outside an emergency, cleared after a successful ping.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {
    private Application app;
    private LocationRepository repository;
    /**
     * One thread, so queued database calls run in submission order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        repository = new LocationRepository(app, new DefaultLocationRepositoryConfiguration(app));
        // Room refuses queries on the main thread; the app runs them on workers too.
        onWorker(() -> { LocationDatabase.getInstance(app).clearAllTables(); return null; });
        DefaultConfig.getInstance(app).setEmergencyState(0);
    }

    @After
    public void tearDown() {
        worker.shutdown();
    }

    /**
     * Blocks until the call ends on the worker and rethrows its failure wrapped by get().
     */
    private <T> T onWorker(Callable<T> call) throws Exception {
        return worker.submit(call).get();
    }

    /**
     * Each timestamp is a separate insert at 50/8, in the given order.
     */
    private void insert(long... timestamps) throws Exception {
        for (long t : timestamps) {
            onWorker(() -> { repository.insert(new Location(50, 8, t)); return null; });
        }
    }

    /**
     * Reads each device's "timestamp" from its JSON, keeping payload order.
     */
    private List<Long> timestamps(List<Device> devices) throws Exception {
        List<Long> result = new ArrayList<>();
        for (Device device : devices) result.add(device.toJSON().getLong("timestamp"));
        return result;
    }

    @Test
    public void pingPayloadIsLastKnownThenStoredPositionsThinnedOutsideEmergency() throws Exception {
        // An interval of 300 s drives the thinning below.
        TrackingModel.setActiveTimeInterval(300, app);
        insert(1000, 1100, 1300, 1700);
        SharedPreferenceLocationProvider.setLastKnownLocation(app, new Location(41.4, 2.2, 1800));

        // One position per 300 s interval: 1100 lies too close to 1000.
        List<Device> devices = onWorker(() -> LocationHelper.getDevicesFromLocations(app));
        // Trace: 1800 is the last known position and comes first; 1000 is kept, 1100 is only 100 s
        // later and dropped, 1300 is 300 s after 1000 and kept, and 1700 is kept.
        assertEquals(List.of(1800L, 1000L, 1300L, 1700L), timestamps(devices));

        DefaultConfig.getInstance(app).setEmergencyState(1);
        // In an emergency no thinning happens, so 1100 returns.
        devices = onWorker(() -> LocationHelper.getDevicesFromLocations(app));
        assertEquals(List.of(1800L, 1000L, 1100L, 1300L, 1700L), timestamps(devices));
    }

    @Test
    public void recordLimitFollowsTrackingPeriodAndPingSuccessKeepsOnlyNewest() throws Exception {
        // Period 14400 s over interval 3600 s: at most four positions are kept.
        TrackingModel.setActiveTimeInterval(3600, app);
        insert(1, 2, 3, 4, 5, 6);
        // Six inserts over a limit of four keep 3 to 6; the oldest kept is 3.
        assertEquals(4, (int) onWorker(() -> repository.getLocations().size()));
        assertEquals(3, onWorker(() -> repository.getLocations().get(0).getTimestamp()).longValue());

        // A successful ping removes all stored positions except the newest, 6.
        onWorker(() -> { new DefaultPingerListener(app).onPingSuccess(); return null; });

        List<Location> rest = onWorker(() -> repository.getLocations());
        assertEquals(1, rest.size());
        assertEquals(6, rest.get(0).getTimestamp());
    }

    /** Robolectric's own geocoder shadow keeps results per instance; the app makes its own. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static so the test can set the result before the app creates its geocoder; the same list
         * is returned for any coordinates.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void serviceStoresFixAndBroadcastsCountryIso() throws Exception {
        // The service needs fine location permission to receive GPS fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.GERMANY);
        address.setCountryCode("ES");
        FixedGeocoder.addresses = List.of(address);
        final List<String> isos = new ArrayList<>();
        // Collects the country ISO each broadcast carries; the action and extra names are used
        // exactly as the service sends them.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                isos.add(intent.getStringExtra("lcoation_service.extra_country_iso"));
            }
        }, new IntentFilter("location_service.intent_filter_did_retreive_country_iso"));
        // Starts the service with a 10000 ms update interval, after which the simulated fix below
        // is delivered.
        Robolectric.buildService(LocationService.class, new Intent().putExtra("extra_update_interval", 10000L))
                .create().startCommand(0, 1);

        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4);
        fix.setLongitude(-3.7);
        fix.setTime(1700000000000L);
        // Fix time 1700000000000 ms must be stored as 1700000000 s, as asserted below.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // Waits at most 100 rounds of 50 ms for the broadcast, idling the main looper.
        for (int i = 0; i < 100 && isos.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("ES"), isos);
        Location last = new SharedPreferenceLocationProvider().getLastKnownLocation(app);
        assertEquals(40.4, last.getLatitude(), 0);
        assertEquals(1700000000L, last.getTimestamp());
        // The same fix also reaches the repository, not only the shared preferences.
        assertEquals(1700000000L, onWorker(() -> repository.getLastLocation().getTimestamp()).longValue());
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void addressServiceRepliesWithAddressLinesOrFailure() {
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, "Calle Mayor 1");
        address.setAddressLine(1, "Madrid");
        FixedGeocoder.addresses = List.of(address);
        final List<String> replies = new ArrayList<>();
        // A null handler makes ResultReceiver call onReceiveResult directly on the sending thread,
        // so replies are filled once handleIntent returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override protected void onReceiveResult(int code, Bundle data) {
                replies.add(code + ":" + data.getString("de.i42.drwalter.location.RESULT_DATA_KEY"));
            }
        };
        Intent intent = new Intent(app, FetchAddressIntentService.class)
                .putExtra("de.i42.drwalter.location.RECEIVER", receiver)
                .putExtra("de.i42.drwalter.location.LOCATION_LATITUDE_DATA_EXTRA", 40.4)
                .putExtra("de.i42.drwalter.location.LOCATION_LONGITUDE_DATA_EXTRA", -3.7);

        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).handleIntent();
        // The same intent is handled again with no addresses, which must produce failure code 1
        // with empty text.
        FixedGeocoder.addresses = new ArrayList<>();
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).handleIntent();

        // Success is code 0 with address lines joined by a newline.
        assertEquals(List.of("0:Calle Mayor 1\nMadrid", "1:"), replies);
    }
}
