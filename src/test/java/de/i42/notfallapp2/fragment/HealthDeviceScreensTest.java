/*
 * Starts the app's main activity and walks the health device screens. The tests cover the picker's
 * three tiles, the iHealth blood sugar scan with a BG5S that the iHealth manager reports in range,
 * and the Medisana scan against a shadowed Bluetooth LE meter with a blood pressure GATT service.
 * start makes sure WorkManager is initialised before AppActivity is built, and shown idles the
 * main looper before returning the fragment in the container. tearDown calls reset on the iHealth
 * manager singleton after each test, since the second test registers a device on it.
 */
package de.i42.notfallapp2.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ihealth.communication.manager.iHealthDevicesManager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

/** The health device picker and the scan screens behind it, each with a device in range. */
@RunWith(RobolectricTestRunner.class)
public class HealthDeviceScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        iHealthDevicesManager.getInstance().reset();
    }

    /**
     * WorkManager.getInstance throws IllegalStateException when WorkManager is not initialised,
     * and initialize throws if it already is. Trying getInstance first means a default
     * configuration is installed exactly once.
     */
    private AppActivity start() {
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYetInitialized) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Idling first commits pending fragment transactions, so the container holds the newest
     * fragment.
     */
    private static Fragment shown(AppActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eachDeviceTileOpensItsScanScreen() {
        AppActivity activity = start();
        // Opens the health screen, then its devices entry, which leads to the picker.
        activity.onHealthClick();
        shown(activity).getView().findViewById(R.id.layout_devices).performClick();
        // tiles and screens are parallel arrays: tile i must open screen i.
        int[] tiles = {R.id.medisana_blood_pressure_layout, R.id.ihealth_blood_pressure_layout, R.id.ihealth_blood_sugar_layout};
        Class<?>[] screens = {MedisanaDeviceScanFragment.class, IHealthBloodPressureDeviceScanFragment.class,
                IHealthBloodSugarDeviceScanFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            Fragment picker = shown(activity);
            // The failure message names whatever fragment is showing instead of the picker.
            assertTrue(String.valueOf(picker), picker instanceof HealthDevicesFragment);
            picker.getView().findViewById(tiles[i]).performClick();
            assertEquals(screens[i], shown(activity).getClass());
            // Going back returns to the picker, which the check at the top of the next pass
            // confirms.
            activity.onBackPressed();
        }
    }

    /**
     * The SDK licence check stays in force (no licence passes here), so the test starts the
     * discovery behind it; the found meter's details then show its status.
     */
    @Test
    public void aBg5sFoundBehindTheLicenceShowsItsStatusOnTheDetails() {
        // Registers a BG5S with its MAC and an RSSI of -50, together with the JSON status answer
        // for the get-status action, before the activity starts.
        iHealthDevicesManager.getInstance().deviceInRange("8CDE52000002", "BG5S", -50, Collections.singletonMap(
                "action_get_status_info", "{\"info_battery_level\":\"80\",\"info_used_strip\":\"12\",\"info_offline_data_num\":\"3\"}"));
        // Grants the scan, connect and fine location permissions that the scan screen asks for.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        AppActivity activity = start();
        activity.setIHealthBloodSugarDeviceScanFragment();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the scan tries to start by itself

        IHealthBloodSugarDeviceScanFragment scan = (IHealthBloodSugarDeviceScanFragment) shown(activity);
        RecyclerView devices = scan.getView().findViewById(R.id.flic_buttons_recyclre_view);
        assertEquals(0, devices.getAdapter().getItemCount()); // the licence check refused it
        // Calls the discovery for the BG5S type directly.
        scan.startDiscovery("BG5S");
        shadowOf(Looper.getMainLooper()).idle();
        // Without measure and layout the RecyclerView creates no child views, and getChildAt(0)
        // would be null.
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 1000);
        // Clicking the row's MAC text opens the details fragment, which is tagged with its class
        // name.
        devices.getChildAt(0).findViewById(R.id.tv_mac).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View details = activity.getSupportFragmentManager()
                .findFragmentByTag(IHealthBloodSugarDeviceDetailsFragment.class.getName()).getView();
        // The battery level 80 is shown with a percent sign, and date_on_device_tv shows the
        // info_offline_data_num value, 3.
        assertEquals("80%", text(details, R.id.battery_tv));
        assertEquals("12", text(details, R.id.strip_used_tv));
        assertEquals("3", text(details, R.id.date_on_device_tv));
    }

    /**
     * The Medisana meter is found, connected and subscribed to; its reading would go to the maker's
     * native library, which cannot load here, so the test ends where the read is asked for.
     */
    @Test
    public void theMedisanaMeterIsFoundConnectedAndSubscribedUpToTheRead() {
        // Only fine location is granted here, and the shadow adapter is switched on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The meter: named "LS BPM", with the blood pressure service and its indicating measurement.
        BluetoothDevice meter = adapter.getRemoteDevice("00:09:1F:00:00:01");
        shadowOf(meter).setName("LS BPM");
        // 0x1810 is the Bluetooth SIG Blood Pressure service and 0x2A35 its Blood Pressure
        // Measurement characteristic, set to indicate.
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("00001810-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
                UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        // 0x2902 is the Client Characteristic Configuration descriptor; writing
        // ENABLE_INDICATION_VALUE to it turns indications on.
        measurement.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
        // Runs when the app connects: the new GATT gets the service to discover, and a connection
        // to the meter's address is reported.
        shadowOf(meter).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).notifyConnection(meter.getAddress());
        });
        // The LE scanner returns the meter once, with an RSSI of -50, no scan record and timestamp
        // 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(meter, null, -50, 0));

        AppActivity activity = start();
        activity.setMedisanaDeviceScanFragment();

        View scan = shown(activity).getView();
        assertEquals("Scan", text(scan, R.id.scan_tv)); // the scan stopped at the meter
        String log = text(scan, R.id.no_connection_tv);
        // The status log must contain the connect lines, and the read attempt on 2A35.
        assertTrue(log, log.contains("Connecting to LS BPM...\nConnected to the device."));
        assertTrue(log, log.contains("Trying to read from 2A35..."));
        // The latest bytes written on the meter's first GATT must be the indication-enable value,
        // which shows the subscription was made.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE,
                shadowOf(shadowOf(meter).getBluetoothGatts().get(0)).getLatestWrittenBytes());
    }
}
