/*
 * Robolectric tests of periodic tracking, from the tracking screen through the alarm chain of
 * AlarmTrackingService and TrackingAlarmBroadcastReceiver to the resume after a boot. setUp starts
 * a local server whose /tracking context adds "METHOD path" for each request to a blocking queue,
 * so a test waits for a ping with a poll timeout. It then swaps the DefaultConfig singleton
 * through reflection for a subclass that returns that URL, and clears the tracking, live tracking
 * and alarm flags with 1800 seconds selected. Robolectric records started services and scheduled
 * alarms instead of running them, so the tests play each step by hand: start the service from the
 * recorded intent, take the alarm, and fire the receiver with its saved intent.
 */
package de.i42.notfallapp2.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.location.utils.LocationHelper;
import de.i42.notfallapp2.tracking.alarm.TrackingAlarmBroadcastReceiver;
import de.i42.notfallapp2.tracking.fragment.TrackingFragment;
import de.i42.notfallapp2.tracking.model.DefaultTrackingConfiguration;
import de.i42.notfallapp2.tracking.model.TrackingModel;
import de.i42.notfallapp2.tracking.service.AlarmTrackingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Periodic tracking: started from the tracking screen, kept alive by the alarm chain of the
 * tracking service and receiver, resumed after a reboot; each step pings the tracking URL.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingAlarmTest {
    private HttpServer server;
    private Application app;
    /**
     * Filled on the server's thread and drained by the test thread; poll blocks until a ping
     * arrives or the timeout passes.
     */
    private final BlockingQueue<String> pings = new LinkedBlockingQueue<>();
    /**
     * The same instance is reset in setUp and handed to the fragment, so both see the same flags.
     */
    private final DefaultTrackingConfiguration configuration = new DefaultTrackingConfiguration();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tracking", exchange -> {
            pings.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] out = "{}".getBytes();
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tracking";
        app = RuntimeEnvironment.getApplication();
        // The receivers take the tracking URL from the app-wide config instance.
        ReflectionHelpers.setStaticField(DefaultConfig.class, "ourInstance", new DefaultConfig(app) {
            @Override public String getTrackingUrl() { return url; }
        });
        configuration.setTrackingActive(false, app);
        configuration.setLiveTrackingActive(false, app);
        configuration.setAlarmActive(false, app);
        // The interval is in seconds; the tests expect alarms at least 1800 × 1000 = 1,800,000 ms
        // later.
        configuration.setTrackingSelectedTimeInterval(1800, app);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ReflectionHelpers.setStaticField(DefaultConfig.class, "ourInstance", null);
    }

    private void allowTracking() {
        // Background location and the battery-optimization exemption are granted as well; the
        // second test leaves out this call and so lacks them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /**
     * A plain FragmentActivity hosts TrackingFragment directly; commitNow makes its views
     * available right away.
     */
    private FragmentActivity showTracking() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TrackingFragment.create(configuration)).commitNow();
        return activity;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void startingTrackingPingsStartsServiceAndAlarmChainPingsAgain() throws Exception {
        allowTracking();
        FragmentActivity activity = showTracking();

        // The start button of the first section begins periodic tracking.
        activity.findViewById(R.id.tracking_section_1_button).performClick();

        // The first ping is sent as a POST as soon as tracking starts.
        assertEquals("POST /tracking", pings.poll(10, TimeUnit.SECONDS));
        assertTrue(Tracking.isActive(app));
        assertEquals(1800, TrackingModel.getActiveTimeInterval(app));
        // The start is recorded rather than run, with the interval as a long extra of 1800.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(AlarmTrackingService.class.getName(), started.getComponent().getClassName());
        assertEquals(1800L, started.getLongExtra(AlarmTrackingService.EXTRA_TRACKING_INTERVAL, 0));

        // Taken before the service runs, so any alarm it schedules must trigger at or after this
        // plus 1,800,000 ms.
        long before = System.currentTimeMillis();
        // startCommand(0, 1) passes flags 0 and start id 1, as a normal first start.
        Robolectric.buildService(AlarmTrackingService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 1800_000L);
        // The alarm's pending intent must be addressed to TrackingAlarmBroadcastReceiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TrackingAlarmBroadcastReceiver.class.getName(), fired.getComponent().getClassName());

        // Removes the alarm just checked, so the later peek sees only the one the receiver
        // schedules.
        alarms().getNextScheduledAlarm();
        // Firing the receiver pings once more and schedules the next alarm of the chain.
        new TrackingAlarmBroadcastReceiver().onReceive(app, fired);
        assertEquals("POST /tracking", pings.poll(10, TimeUnit.SECONDS));
        assertTrue(alarms().peekNextScheduledAlarm().getTriggerAtMs() >= before + 1800_000L);
    }

    @Test
    public void withoutBackgroundLocationStartOpensInfoAndServiceClearsFlags() throws Exception {
        // Without allowTracking no location permissions are granted.
        FragmentActivity activity = showTracking();

        activity.findViewById(R.id.tracking_section_1_button).performClick();

        // Instead of starting the service, the button opens the info popup, named by the
        // POPUP_EXTRA_FRAGMENT_NAME extra, and tracking stays inactive.
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals("de.i42.notfallapp2.fragment.TrackingInfoFragment",
                info.getStringExtra("POPUP_EXTRA_FRAGMENT_NAME"));
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(Tracking.isActive(app));

        // A sticky restart after the permission was taken back ends every mode.
        configuration.setAlarmActive(true, app);
        // A null intent plays the system restarting the service; it must clear the alarm flag,
        // schedule nothing and send no ping within 200 ms.
        Robolectric.buildService(AlarmTrackingService.class, null).create().startCommand(0, 1);
        assertFalse(configuration.isAlarmActive(app));
        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(pings.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void bootResumesPeriodicTrackingOnlyWithGpsOn() throws Exception {
        // Initializes WorkManager only if it is not yet initialized, since a second initialization
        // throws.
        try { WorkManager.getInstance(app); } catch (IllegalStateException e) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        allowTracking();
        // A 300-second interval marks tracking as active before the boot.
        Tracking.setActive(app);
        TrackingModel.setActiveTimeInterval(300, app);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

        // With GPS disabled the boot receiver must schedule no alarm; idle() first lets any posted
        // work run so the check comes after it.
        LocationHelper.disableGPS(app);
        new BootBroadCastReceiver().onReceive(app, boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms().peekNextScheduledAlarm());

        LocationHelper.enableGPS(app);
        long before = System.currentTimeMillis();
        // With GPS enabled the boot sends one ping and schedules the next alarm at least 300,000
        // ms later; the empty 200 ms poll rules out a second ping.
        new BootBroadCastReceiver().onReceive(app, boot);
        assertEquals("POST /tracking", pings.poll(10, TimeUnit.SECONDS));
        assertTrue(alarms().peekNextScheduledAlarm().getTriggerAtMs() >= before + 300_000L);
        assertNull(pings.poll(200, TimeUnit.MILLISECONDS));
    }
}
