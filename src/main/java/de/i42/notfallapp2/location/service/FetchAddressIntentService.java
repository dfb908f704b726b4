/*
 * Reverse-geocodes one position per intent on the IntentService worker thread and reports the
 * outcome through the ResultReceiver passed in the intent. The caller puts the receiver and the
 * latitude and longitude extras under the keys below. It then reads the resulting text from
 * RESULT_DATA_KEY.
 */
package de.i42.notfallapp2.location.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the postal address of a position with Android's Geocoder and hands it to the receiver
 * from the intent: result code 0 with the address lines, or 1 when none was found.
 */
public class FetchAddressIntentService extends IntentService {
    public static final String RECEIVER = "de.i42.drwalter.location.RECEIVER";
    public static final String LOCATION_LATITUDE_DATA_EXTRA = "de.i42.drwalter.location.LOCATION_LATITUDE_DATA_EXTRA";
    public static final String LOCATION_LONGITUDE_DATA_EXTRA = "de.i42.drwalter.location.LOCATION_LONGITUDE_DATA_EXTRA";
    public static final String RESULT_DATA_KEY = "de.i42.drwalter.location.RESULT_DATA_KEY";

    /**
     * These are the result codes passed to ResultReceiver.send. On both paths the bundle carries
     * RESULT_DATA_KEY.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        // Missing coordinates default to 0, 0.
        double latitude = intent.getDoubleExtra(LOCATION_LATITUDE_DATA_EXTRA, 0);
        double longitude = intent.getDoubleExtra(LOCATION_LONGITUDE_DATA_EXTRA, 0);

        List<Address> addresses = null;
        try {
            // At most one address is requested. IOException covers an unreachable geocoding
            // service and IllegalArgumentException covers coordinates out of range; both end as
            // FAILURE_RESULT.
            addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        if (addresses == null || addresses.isEmpty()) {
            bundle.putString(RESULT_DATA_KEY, "");
            receiver.send(FAILURE_RESULT, bundle);
        } else {
            Address address = addresses.get(0);
            List<String> lines = new ArrayList<>();
            // Address lines run from 0 through getMaxAddressLineIndex inclusive. An address
            // without lines has index -1, so the loop does not run and an empty string is sent
            // with SUCCESS_RESULT.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            bundle.putString(RESULT_DATA_KEY, String.join("\n", lines));
            receiver.send(SUCCESS_RESULT, bundle);
        }
    }
}
