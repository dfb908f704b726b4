/*
 * Drives the Flic button flow through AppActivity and Flic2Manager: a button in range is found by
 * a scan and listed on the Flic screen. A press while that screen is showing starts no activity,
 * while a press after the screen stops starts a call and a dial intent and sends a call broadcast
 * carrying the emergency number. The second test pairs a button by a scan, disconnects it, sends
 * BOOT_COMPLETED to the boot receiver and expects a press to call 112. Flic2Manager and the static
 * main listener outlive the activity, so both are reset after each test.
 */
package de.i42.notfallapp2.flicbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;

import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;

import io.flic.flic2libandroid.Flic2Button;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;

import io.flic.flic2libandroid.Flic2Manager;
import io.flic.flic2libandroid.Flic2ScanCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pairing a Flic button on its screen; while the screen shows, a press is a test, afterwards it
 * calls for help. After a reboot a paired button connects again and calls for help.
 */
@RunWith(RobolectricTestRunner.class)
public class FlicButtonEmergencyTest {
    /**
     * One application context serves as the context for every call in the class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Flic2Manager's state is static and would carry buttons into the next test.
        Flic2Manager.reset();
        // The main listener keeps the context of its first use.
        ReflectionHelpers.setStaticField(FlicBluetoothManager.class, "flic2ButtonMainListener", null);
    }

    @Test
    public void aPairedButtonTestsOnItsScreenAndCallsTheEmergencyNumberAfterwards() {
        // WorkManager may already be set up by an earlier test in the same process; it is
        // initialized only when getInstance throws.
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYetInitialized) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        Flic2Manager.reset();
        // Location and call permissions are granted up front so neither the Flic screen nor the
        // call path stops at a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DefaultConfig config = DefaultConfig.getInstance(app);
        // With the login emergency number empty, the number stored under the emergency phone key
        // is the one the intents below carry.
        Preferences.set(config.getLoginEmergencyNumberKey(), "", app);
        Preferences.set(config.getPrefEmergencyPhoneKey(), "112", app);
        // With GPS on, the home's position box reads the last known location.
        Preferences.set(SharedPreferenceLocationProvider.PREF_KEY_LAST_LOCATION, "48.1,11.5,1700000000000", app);

        // setup runs the activity through create, start and resume.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // The button is put in range before the scan so the scan finds it.
        Flic2Button button = Flic2Manager.getInstance().buttonInRange("80:E4:DA:70:00:01", "BF12-A00001", 3.0f);
        activity.onFlicButtonClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No adapter broadcast arrives here, so the Ready state is set by hand.
        FlicBluetoothManager.getFlicBluetoothStateInstance().setValue(FlicBluetoothState.Ready);

        // The scan's results reach the list only after the main looper runs.
        activity.findViewById(R.id.scan_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.flic_buttons_recyclre_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_connection_tv).getVisibility());
        assertEquals(FlicBluetoothState.Ready, FlicBluetoothManager.getFlicBluetoothStateInstance().getValue());

        // Activities started during setup are cleared so the check below sees only what the press
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        button.press();
        shadowOf(Looper.getMainLooper()).idle();
        // A press while the Flic screen shows is a test and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the screen stops, a press calls for help.
        controller.pause().stop();
        button.press();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(app).getNextStartedActivity(); // the newest first
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:112", call.getData().toString());
        // The dial intent was started before the call, so it comes second when reading newest
        // first.
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        // Any one broadcast with the START_CALL action and phone number 112 among all sent intents
        // passes the check.
        boolean broadcast = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            broadcast |= "com.doro.action.START_CALL".equals(sent.getAction()) && "112".equals(sent.getStringExtra("phoneNumber"));
        }
        assertTrue(broadcast);

        // A scan that ends after the screen stopped leaves the button calling for help.
        controller.restart().resume();
        // The scan starts while the screen shows but the screen stops before the looper runs, so
        // the scan ends after the stop.
        activity.findViewById(R.id.scan_tv).performClick();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        button.press();
        shadowOf(Looper.getMainLooper()).idle();
        // The press after that late scan still calls 112.
        assertEquals("tel:112", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void afterABootAPairedButtonConnectsAgainAndCallsForHelp() {
        // This test builds its own manager instead of going through the activity, so both statics
        // are cleared here as well as in tearDown.
        Flic2Manager.reset();
        ReflectionHelpers.setStaticField(FlicBluetoothManager.class, "flic2ButtonMainListener", null);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Preferences.set(DefaultConfig.getInstance(app).getPrefEmergencyPhoneKey(), "112", app);
        // The manager is created on the main looper, so its callbacks run when the test idles that
        // looper.
        Flic2Manager manager = Flic2Manager.initAndGetInstance(app, new Handler(Looper.getMainLooper()));
        Flic2Button button = manager.buttonInRange("80:E4:DA:70:00:02", "BF12-A00002", 3.0f);
        // The callback does nothing; the scan itself pairs the button that is in range.
        manager.startScan(new Flic2ScanCallback() {
            @Override public void onDiscoveredAlreadyPairedButton(Flic2Button paired) { }
            @Override public void onDiscovered(String bdAddr) { }
            @Override public void onConnected() { }
            @Override public void onAskToAcceptPairRequest() { }
            @Override public void onComplete(int result, int subCode, Flic2Button paired) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Disconnecting leaves the button paired but not connected, the state the boot receiver
        // has to recover from.
        button.disconnectOrAbortPendingConnection(); // the reboot

        // The receiver is called directly with the boot intent, and must connect the paired button
        // again.
        new BootBroadCastReceiverFlicButton().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        button.press();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:112", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
