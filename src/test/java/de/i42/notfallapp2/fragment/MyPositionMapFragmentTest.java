/*
 * Tests the my-position map: a geocoder shadow places every position in Spain, a local HTTP server
 * plays the note endpoint, and a reimported country table gives Spain the id 34. The fragment's
 * note request is then answered with two notes only if its body carries that id. setUp must finish
 * the server, the config override, the country import, the stored position and the permissions
 * before the fragment is added. tearDown stops the server and clears the replaced config
 * singleton.
 */
package de.i42.notfallapp2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.countryinfo.model.db.CountryInfoDatabase;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;

import org.json.JSONArray;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * My-position map: camera on the last stored position, notes of the country the position lies in
 * as markers; a tap on a note marker shows its info window, and a tap on that opens the note's
 * source link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyPositionMapFragmentTest.SpainGeocoder.class)
public class MyPositionMapFragmentTest {
    private HttpServer server;
    private Application app;

    /** Every position lies in Spain. */
    @Implements(Geocoder.class)
    public static class SpainGeocoder {
        /**
         * Replaces Geocoder's lookup under Robolectric, so the fragment resolves any position to
         * country code "es" without a network geocoder.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ROOT);
            address.setCountryCode("es");
            return List.of(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port; the real port is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/note", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only a body containing "[34]", the id setUp stores for Spain, gets the two notes;
            // any other request gets an empty list, so markers prove that the country lookup
            // worked. The second note has no lat/lng.
            String json = !body.contains("[34]") ? "{\"data\":{\"note\":[]}}"
                    : "{\"data\":{\"note\":[{\"id\":3,\"type_id\":4,\"headline\":\"Strike\",\"text\":\"<b>Trains</b> stop\","
                    + "\"start\":1700000000,\"lat\":40.5,\"lng\":-3.6,"
                    + "\"source\":\"<p><a href=\\\"https://news.example/strike\\\">News</a></p>\"},"
                    + "{\"id\":4,\"type_id\":3,\"headline\":\"Nowhere\",\"text\":\"x\",\"start\":1700000000}]}}";
            byte[] out = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) { stream.write(out); }
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/note";
        app = RuntimeEnvironment.getApplication();
        // Swaps the DefaultConfig singleton by reflection so the fragment fetches notes from the
        // local server; tearDown resets it to null.
        ReflectionHelpers.setStaticField(DefaultConfig.class, "ourInstance", new DefaultConfig(app) {
            @Override public String getUrlCountryInfoNote() { return url; }
        });
        // The country import runs on a separate thread, and get() blocks until it ends, so the
        // table is filled before the fragment asks for Spain's id.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        worker.submit(() -> {
            CountryInfoDatabase.getInstance(app).countryDao()
                    .reimport(new JSONArray("[{\"id\":34,\"name\":\"Spain\",\"iso\":\"ES\"}]"));
            return null;
        }).get();
        worker.shutdown();
        // Stored position 40.4/-3.7 is what the camera must centre on, not the note at 40.5/-3.6.
        SharedPreferenceLocationProvider.setLastKnownLocation(app, new Location(40.4, -3.7, 1700000000));
        // Location permissions let the fragment enable the my-location layer asserted below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ReflectionHelpers.setStaticField(DefaultConfig.class, "ourInstance", null);
    }

    @Test
    public void showsNotesOfCurrentCountryWithTheirInfoWindowAndSourceLink() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MyPositionMapFragment()).commitNow();
        // A one-element array lets the map callback hand the map out of the lambda.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);

        // Polls at most 200 times 50 ms, about 10 s, idling the main looper so async callbacks
        // run, and stops once the map exists and has a marker.
        for (int i = 0; i < 200 && (map[0] == null || map[0].getMarkers().isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Zoom 12 and the stored latitude show the camera follows the last known position.
        assertEquals(40.4, map[0].getCameraTarget().latitude, 0);
        assertEquals(12F, map[0].getCameraZoom(), 0);
        assertTrue(map[0].isMyLocationEnabled());
        // The note without a position gets no marker.
        assertEquals(1, map[0].getMarkers().size());
        Marker strike = map[0].getMarkers().get(0);

        View window = map[0].tapMarker(strike);
        // Note markers hide the supplier part of the shared info-window layout.
        assertEquals(View.GONE, window.findViewById(R.id.supplier_layout).getVisibility());
        assertEquals("Strike", ((TextView) window.findViewById(R.id.title)).getText().toString());
        // The snippet shows the note text with its HTML tags removed: "<b>Trains</b> stop" becomes
        // "Trains stop".
        assertEquals("Trains stop", ((TextView) window.findViewById(R.id.snippet)).getText().toString());
        assertEquals(View.VISIBLE, window.findViewById(R.id.source).getVisibility());
        // Tapping the info window must start an ACTION_VIEW intent whose data is the href taken
        // from the note's source HTML.
        map[0].tapInfoWindow(strike);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/strike", opened.getDataString());
    }
}
