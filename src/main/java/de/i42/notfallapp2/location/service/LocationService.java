/*
 * A started service that records device positions. onStartCommand registers this service with the
 * LocationManager for GPS and network updates. Each fix in onLocationChanged is written to the
 * preferences at once on the main thread. It is then stored in the location database and geocoded
 * on a background thread, and a non-null result is sent by local broadcast. onDestroy unregisters
 * the listener.
 */
package de.i42.notfallapp2.location.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.i42.notfallapp2.location.DefaultLocationRepositoryConfiguration;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.LocationRepository;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;
import de.i42.notfallapp2.location.utils.GeoCodingHelper;
import de.i42.notfallapp2.tracking.model.TrackingModel;

/**
 * Receives position fixes from GPS and network while it runs. Each fix becomes the last known
 * location in the preferences, is stored in the location database, and its country ISO code is
 * sent as a local broadcast.
 */
public class LocationService extends Service implements LocationListener {
    public static final String EXTRA_UPDATE_INTERVAL = "extra_update_interval";
    /**
     * Receivers use this action and extra key to pick up the country ISO broadcast, matching them
     * by exact string.
     */
    public static final String INTENT_FILTER_DID_RETRIEVE_COUNTRY_ISO = "location_service.intent_filter_did_retreive_country_iso";
    public static final String EXTRA_COUNTRY_ISO = "lcoation_service.extra_country_iso";

    private LocationManager locationManager;
    private LocationRepository repository;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        repository = new LocationRepository(this, new DefaultLocationRepositoryConfiguration(this));
    }

    /**
     * The interval extra is in milliseconds; without it the active tracking interval is used.
     * The caller has checked the fine location permission.
     */
    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The tracking interval is in seconds, so 60 becomes 60000 ms.
        long interval = TrackingModel.getActiveTimeInterval(this) * 1000L;
        // A START_STICKY restart can pass a null intent, in which case the tracking interval is
        // kept.
        if (intent != null) {
            interval = intent.getLongExtra(EXTRA_UPDATE_INTERVAL, interval);
        }

        // Clears earlier registrations, so a repeated start replaces the interval instead of
        // adding a second listener.
        locationManager.removeUpdates(this);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Only providers the device has are requested. A minimum distance of 0 means updates
            // come by time alone, delivered on the main looper.
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
            }
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(android.location.Location fix) {
        // The fix time is in milliseconds and the stored timestamp in seconds, so 1234567 ms
        // becomes 1234 s.
        final Location location = new Location(fix.getLatitude(), fix.getLongitude(), fix.getTime() / 1000);
        SharedPreferenceLocationProvider.setLastKnownLocation(this, location);

        // Database and geocoder block, so they run off the main thread.
        final Context context = getApplicationContext();
        // Runs on AsyncTask's default executor. Within one transaction, the insert also trims the
        // table to the configured record limit.
        AsyncTask.execute(() -> {
            repository.insert(location);
            String iso = GeoCodingHelper.getAdressFromLocation(location, context);
            // Only a non-null lookup result is broadcast.
            if (iso != null) {
                Intent intent = new Intent(INTENT_FILTER_DID_RETRIEVE_COUNTRY_ISO);
                intent.putExtra(EXTRA_COUNTRY_ISO, iso);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    /**
     * Only fixes matter here, so provider status changes trigger no action.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Unregisters so the manager keeps no reference to the destroyed service.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a start-only service, so binding returns no interface.
        return null;
    }
}
