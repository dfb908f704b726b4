/*
 * Static helpers for device location: they build the device list from the stored locations, start
 * and stop LocationService, check location permissions and the system location switch, and look up
 * an address for the last stored location. enableGPS and disableGPS tie three things together in a
 * fixed order: first the service call, then the "1"/"0" flag written to Preferences under the
 * configured GPS key, then a synchronous call to the single static listener. isGPSOn reads only
 * that flag, so it reports the user's last choice and not whether the service is actually running.
 */
package de.i42.notfallapp2.location.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.i42.notfallapp2.core.api.type.Device;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.utils.service.ServiceHelper;
import de.i42.notfallapp2.location.LocationProviderBuilder;
import de.i42.notfallapp2.location.api.LocationAdapter;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.provider.LocationProvider;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;
import de.i42.notfallapp2.location.service.LocationService;

import java.util.List;

/**
 * Holds no instance state; the listener field is shared by every caller in the process.
 */
public class LocationHelper
{
    public static List<Device> getDevicesFromLocations(Context context)
    {
        // The provider comes from LocationProviderBuilder, which may be a different source from
        // the SharedPreferenceLocationProvider used by getCurrentCountryIsoCode.
        LocationProvider locationProvider = LocationProviderBuilder.create(context);
        LocationAdapter locationAdapter = new LocationAdapter(locationProvider.getLocations(context));

        return locationAdapter.getDevices();
    }

    /** GPS_ON_OFF - Status change **/

    private static OnGPSStateChangeListener listener;

    /**
     * Callback fired after enableGPS or disableGPS has stored the new flag.
     */
    public interface OnGPSStateChangeListener {
        void onGPSStateChange(boolean isGPSOn);
    }

    public static void setGpsStateChangeListener(final OnGPSStateChangeListener onGpsStateChangeListener)
    {
        // Only one listener is kept, so a new registration replaces the previous one and passing
        // null turns notifications off.
        listener = onGpsStateChangeListener;
    }

    public static boolean isGPSOn(final Context context)
    {
        // Any stored value other than "0" counts as on, and an unset key falls back to "0", so the
        // default is off.
        return !getPrefGPSOn(context).equals("0");
    }

    public static void enableGPS(Context context)
    {
        // The flag below is written as "1" even when startLocationService skipped the start
        // because the fine location permission was missing.
        startLocationService(context);
        setPrefGPSOn(context, "1");
        // The listener check is repeated on every call because the field may be null or replaced
        // at any time.
        if (listener != null)
            listener.onGPSStateChange(true);
    }




    public static void disableGPS(Context context)
    {
        // The service is stopped before the flag is cleared, and the listener is notified last.
        stopLocationService(context);
        setPrefGPSOn(context, "0");

        if (listener != null)
            listener.onGPSStateChange(false);

    }

    /** Location-Service handling **/

    public static boolean isLocationServiceRunning(Context context)
    {
        // Asks ServiceHelper whether LocationService is currently running.
        return ServiceHelper.isServiceRunning(LocationService.class, context);
    }

    public static void startLocationService(Context context)
    {
        // Nothing happens without the fine location permission or when the service already runs; a
        // second call cannot restart it.
        if (isLocationAccessPermissionGranted(context) && !isLocationServiceRunning(context)) {
            Intent locationService = new Intent(context, LocationService.class);
            context.startService(locationService);
        }
    }

    /**
     * Because a running service is left untouched, a new interval takes effect only if the service
     * is stopped first.
     */
    public static void startLocationService(Context context, long intervalSeconds)
    {
        if (isLocationAccessPermissionGranted(context) && !isLocationServiceRunning(context)) {
            Intent locationService = new Intent(context, LocationService.class);
            // The interval is passed in milliseconds, so 30 seconds becomes 30000 under
            // "extra_update_interval".
            locationService.putExtra("extra_update_interval", intervalSeconds * 1000L);
            context.startService(locationService);
        }
    }

    public static void stopLocationService(Context context)
    {
        if(isLocationServiceRunning(context))
        {
            Intent locationService = new Intent(context, LocationService.class);
            context.stopService(locationService);
        }
    }

    public static boolean isLocationAccessPermissionGranted(Context context)
    {
        // Only fine location is checked, not coarse or background.
        return ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
         Android 10 has Background Location that allows us to track a device’s location
         even when an app is running in the background.

         We can request 3 scenarios
         1. Allow All the Time
         2. Allow only While Using the App
         3. Deny

    */
    public static boolean isLocationPermissionStateAllowAllTheTime(Context application)
    {
        /**Check if Location Permission is Granted
         *     In Both ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION prior to Android 10
         * */
        int preciseLocationStatus = ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION);
        // Both results are read up front because each SDK branch below combines them differently.
        int approximateLocationStatus = ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION);

        /**Check if Location Permission is Granted
         *     In ACCESS_BACKGROUND_LOCATION permission  - Android 10 and later
         * */

        if (Build.VERSION.SDK_INT >= 31)
        {
            // On SDK 31 and later, "all the time" needs both background and coarse; precise
            // location is only logged and does not change the result.
            boolean backgroundLocationPermissionGrantedAndroid12 =
                    (ContextCompat.checkSelfPermission(application,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) &&
                            (approximateLocationStatus == PackageManager.PERMISSION_GRANTED);

            // This check only feeds the log message.
            if ((preciseLocationStatus == PackageManager.PERMISSION_GRANTED) &&
                    (approximateLocationStatus == PackageManager.PERMISSION_GRANTED))
            {
                Log.e("PERMISSION" , "Precise location is enabled in Android 12");
            }
            else
                {
                Log.e("PERMISSION" , "Precise location is disabled in Android 12");
            }
            if(backgroundLocationPermissionGrantedAndroid12)
            {
                Log.e("PERMISSION" , "Location is allowed all the time");
                return true;
            }
            else
            {
                //background Location Permission not granted.

                if (approximateLocationStatus == PackageManager.PERMISSION_GRANTED)
                {
                    Log.e("PERMISSION" , "Location is allowed while using the app");
                    return false;
                }
                else
                    {
                    Log.e("PERMISSION" , "Location is not allowed.");
                    return false;
                }
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // Check if Background Location Permission is Granted
            boolean backgroundLocationPermissionGranted =
                    (ContextCompat.checkSelfPermission(application,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) &&
                            (approximateLocationStatus == PackageManager.PERMISSION_GRANTED);

                // Gives the same result as the SDK 31 branch, just without the precise-location
                // log.
                if(backgroundLocationPermissionGranted)
                {
                    Log.e("PERMISSION" , "Location is allowed all the time");
                    return true;
                } else
                {
                    //background Location Permission not granted.
                    if (approximateLocationStatus == PackageManager.PERMISSION_GRANTED)
                    {
                        Log.e("PERMISSION" , "Location is allowed while using the app");
                        return false;
                    } else
                        {
                            Log.e("PERMISSION" , "Location is not allowed.");
                            return false;
                    }
                }
        }
        else // versions before Android 10
        {
            // Before Android 10 there is no background permission, so granting both fine and
            // coarse counts as "all the time".
            if((preciseLocationStatus == PackageManager.PERMISSION_GRANTED) &&
                    (approximateLocationStatus == PackageManager.PERMISSION_GRANTED))
            {
                Log.e("PERMISSION" , "Location permission is granted");
                return true;
            }
            else
                {
                    Log.e("PERMISSION" , "Location permission is not granted");
                    return false;
            }
        }
    }

    public static boolean isLocationEnabled(Context context) {
        // From API 28 LocationManager answers directly; older versions read the secure settings
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        }
        else{
            // A missing setting reads as 0, which equals LOCATION_MODE_OFF, so it counts as
            // disabled.
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /** Global Preferences **/

    private static void setPrefGPSOn(Context context, String value){
        // Private, so enableGPS and disableGPS are the only writers of the flag in this class.
        Preferences.set(DefaultConfig.getInstance(context).getPrefGpsOnKey(), value, context);
    }

    private static String getPrefGPSOn(Context context){
        return Preferences.get(DefaultConfig.getInstance(context).getPrefGpsOnKey(), "0", context);
    }

    /**
     * Returns whatever GeoCodingHelper.getAdressFromLocation gives for the stored last location,
     * or null when nothing is stored.
     */
    public static String getCurrentCountryIsoCode(Context context) {
        LocationProvider sLocationProvider = new SharedPreferenceLocationProvider();
        Location searchLocation = sLocationProvider.getLastKnownLocation(context);

        if (searchLocation != null) {
            return GeoCodingHelper.getAdressFromLocation(searchLocation, context);
        } else {
            return null;
        }
    }
}
