/*
 * Checks that the first button found on the Flic screen has its row laid out in the list right
 * after the scan. Setup follows the emergency test: WorkManager, location and call permissions,
 * GPS with a last known location, then AppActivity, a button in range, the Flic screen, Ready
 * state set by hand and a scan. The check counts the list's child views, not the adapter's items.
 */
package de.i42.notfallapp2.flicbutton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;

import io.flic.flic2libandroid.Flic2Manager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first button paired on the Flic screen gets its row in the list at once. */
@RunWith(RobolectricTestRunner.class)
public class FlicButtonFirstPairingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Flic2Manager keeps its buttons in static state, so it is reset for the next test.
        Flic2Manager.reset();
    }

    @Test
    public void theFirstPairedButtonIsListedRightAway() {
        // WorkManager is initialized only if no earlier test in the process has done so.
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYetInitialized) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        Flic2Manager.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, the home screen reads this stored last location.
        Preferences.set(SharedPreferenceLocationProvider.PREF_KEY_LAST_LOCATION, "48.1,11.5,1700000000000", app);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Flic2Manager.getInstance().buttonInRange("80:E4:DA:70:00:01", "BF12-A00001", 3.0f);
        activity.onFlicButtonClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing here sends an adapter broadcast, so the Ready state is set by hand.
        FlicBluetoothManager.getFlicBluetoothStateInstance().setValue(FlicBluetoothState.Ready);

        activity.findViewById(R.id.scan_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.flic_buttons_recyclre_view);
        // getChildCount counts row views the list has actually created, so it is 1 only if the new
        // row was bound and laid out, not merely counted by the adapter.
        assertEquals(1, list.getChildCount());
    }
}
