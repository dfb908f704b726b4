package de.i42.notfallapp2.location.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import de.i42.notfallapp2.location.model.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCodingHelper {

    /**
     * Returns the ISO code of the country the location lies in, e.g. "DE", or null when the
     * geocoder finds none. Blocks while the geocoder asks its backend.
     */
    public static String getAdressFromLocation(Location location, Context context) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                return addresses.get(0).getCountryCode().toUpperCase();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
