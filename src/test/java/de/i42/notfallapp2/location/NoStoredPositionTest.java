/*
 * Robolectric tests of the map and the location switch when no last position is stored. setUp
 * initializes WorkManager if needed and starts a local HTTP server that records the last requested
 * path and answers with an empty data list. It points the config's service provider link at that
 * server, removes the stored last location, grants both location permissions and turns the
 * location service on. Each test builds AppActivity through start(), which keeps the controller so
 * tearDown can close the activity after stopping the server. The main looper runs only when idle()
 * is called, so every click or stored-position change is followed by idle(), and the first fix is
 * played by writing a Location through SharedPreferenceLocationProvider.
 */
package de.i42.notfallapp2.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** On a fresh install no position is stored: the map and the location switch still work and take the first fix. */
@RunWith(RobolectricTestRunner.class)
public class NoStoredPositionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the polling loop on the test thread,
     * hence volatile.
     */
    private volatile String requested;
    /**
     * Set by start(); tearDown pauses, stops and destroys it.
     */
    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() throws Exception {
        // getInstance throws IllegalStateException while WorkManager is not initialized, and
        // initializing a second time also throws, so default initialization happens only on that
        // exception.
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYetInitialized) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
        // for the service provider link.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so any request the app makes is recorded and
        // answered with the same empty list.
        server.createContext("/", exchange -> {
            requested = exchange.getRequestURI().getPath();
            byte[] bytes = "{\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count, so it matches exactly what is written.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        DefaultConfig config = DefaultConfig.getInstance(app);
        config.setRegistrationType("");
        config.setServiceProviderLink("http://127.0.0.1:" + server.getAddress().getPort());
        // Removing this preference gives every test the no-stored-position starting state.
        Preferences.remove(SharedPreferenceLocationProvider.PREF_KEY_LAST_LOCATION, app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Closed, so its location views stop listening to the stored position.
        controller.pause().stop().destroy();
    }

    private AppActivity start() {
        // setup() drives the activity through create, start and resume, so its views exist on
        // return.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return controller.get();
    }

    private static Fragment emergencyScreen(AppActivity activity) {
        // Clicking the first tab queues a fragment transaction; idle() runs it before the
        // container is queried.
        activity.findViewById(R.id.tab_bar_item_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void theMapOpensSearchesSuppliersAndMarksTheFirstFix() throws Exception {
        AppActivity activity = start();
        activity.onMyPositionClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda store the map it receives.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        // Waits at most 300 rounds of 10 ms, about three seconds, until both the map callback and
        // a server request have arrived, idling the looper each round so posted callbacks run.
        for (int i = 0; i < 300 && (map[0] == null || requested == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The path doubles as the failure message, so a wrong request shows what was actually
        // asked for.
        assertTrue(requested, requested.endsWith("api/suppliers/en"));

        // Storing a position is the first fix; idle() delivers it to the views listening for it.
        SharedPreferenceLocationProvider.setLastKnownLocation(app, new Location(40.4, -3.7, 1700000000));
        shadowOf(Looper.getMainLooper()).idle();
        // The newest marker is the last in the list; it must carry the current_location title and
        // the exact latitude, with a delta of 0.
        Marker marker = map[0].getMarkers().get(map[0].getMarkers().size() - 1);
        assertEquals(app.getString(R.string.current_location), marker.getTitle());
        assertEquals(40.4, marker.getPosition().latitude, 0);
    }

    @Test
    public void theLocationSwitchTurnsOnAndShowsTheFirstFix() {
        AppActivity activity = start();
        // Stored after start but before the emergency screen opens, so the switch starts off when
        // the fragment builds.
        Preferences.set(DefaultConfig.getInstance(app).getPrefGpsOnKey(), "0", app); // switched off since the first start
        Fragment emergency = emergencyScreen(activity);
        Switch gps = emergency.getView().findViewById(R.id.switch_button);
        TextView coordinates = emergency.getView().findViewById(R.id.gps_coordinates);
        assertFalse(gps.isChecked());

        // Turning it on without a fix leaves the coordinates empty until a position is stored.
        gps.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gps.isChecked());
        assertEquals("", coordinates.getText().toString());

        SharedPreferenceLocationProvider.setLastKnownLocation(app, new Location(40.4, -3.7, 1700000000));
        shadowOf(Looper.getMainLooper()).idle();
        // The stored 40.4 and -3.7 appear as "Position: 40.4, -3.7".
        assertEquals("Position: 40.4, -3.7", coordinates.getText().toString());
    }

    @Test
    public void withoutLocationPermissionTheSwitchStaysOffAndSaysWhy() {
        // Denied before start, so the activity never sees a granted permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppActivity activity = start();
        Fragment emergency = emergencyScreen(activity);
        Switch gps = emergency.getView().findViewById(R.id.switch_button);
        assertFalse(gps.isChecked());

        // The click leaves the switch off and shows an alert dialog whose message is the
        // permissions-not-granted text.
        gps.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gps.isChecked());
        assertEquals(app.getString(R.string.enable_gps_but_permissions_not_granted_dialog_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
