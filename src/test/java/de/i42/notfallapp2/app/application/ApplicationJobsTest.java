/*
 * Runs the application's background jobs against an HTTP server on port 8080. Every path's request
 * body is recorded, and replies are chosen by path. Setup clears the process-wide push client, the
 * push client's "instance" field and the WorkManager instance. It then connects bindService to a
 * real PushNotificationService binder, so the providers created next behave like a fresh process
 * with push enabled. Each test triggers one path: token service callback, local broadcast, job or
 * alarm. It then polls the main looper until stored preferences, scheduled jobs, alarms, dialogs
 * or started components show the result. tearDown ends the process and restores the push and
 * first-run preferences.
 */
package de.i42.notfallapp2.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.impl.WorkManagerImpl;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp.pushnotification.service.ChangeCountryJobService;
import de.i42.notfallapp.pushnotification.service.FCMTokenService;
import de.i42.notfallapp.pushnotification.service.PushNotificationService;
import de.i42.notfallapp.pushnotification.data.ParcelableRemoteMessageData;
import de.i42.notfallapp2.R;
import de.i42.notfallapp2.changecountry.ChangeCountryAlarmService;
import de.i42.notfallapp2.countryinfo.activity.NoteDetailActivity;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.location.service.LocationService;
import de.i42.notfallapp2.app.AppConfiguration;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.pushnotification.DefaultPushNotificationClient;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import start.ProcessStart;

/**
 * The jobs of the application with the push client as it sets it up (process ON_CREATE with push
 * enabled, the manifest's providers created as at process start): new FCM token, country change with its
 * alarm retries and push message in the foreground (background re-authentication and notification
 * tap: ProcessLifecycleTest). The server URLs are string resources (localhost:8080), so the
 * local server listens there.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationJobsTest {

    /**
     * Started on the fixed port 8080 in setUp and stopped in tearDown. Binding fails if another
     * process holds that port.
     */
    private HttpServer server;
    /**
     * Maps each request path to the last body received on it, written from the server's thread.
     */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Opened by the first request to "/wakeup", letting a test wait on the server thread instead
     * of the main looper.
     */
    private final CountDownLatch wakeUp = new CountDownLatch(1);
    /**
     * The reply to "/pn_change_location". It starts as an error so the first upload fails, and the
     * test switches it to "{}" for the retry. It is volatile because the server thread reads it
     * after the test thread changes it.
     */
    private volatile String changeLocationAnswer = "{\"error\":\"down\"}";
    /**
     * The notes reply carries one note with id 7, the id the push message test opens.
     */
    private static final String NOTES = "{\"data\":{\"note\":[{\"id\":7,\"type_id\":1,"
            + "\"headline\":\"Strike\",\"text\":\"Airport closed\",\"start\":1700000000}]}}";
    private BaseApplication app;
    /**
     * Saved before setUp changes these values, and written back in tearDown.
     */
    private boolean firstRunBefore;
    private boolean pushBefore;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            bodies.put(path, IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (path.equals("/wakeup")) {
                wakeUp.countDown();
            }
            // Only two paths get real content; every other path gets "{}".
            String answer = path.equals("/pn_change_location") ? changeLocationAnswer
                    : path.equals("/country_info_note") ? NOTES : "{}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        });
        server.start();

        app = (BaseApplication) RuntimeEnvironment.getApplication();
        DefaultConfig config = DefaultConfig.getInstance(app);
        // The prior values are read before push is switched on and the first-run flag is forced to
        // true.
        firstRunBefore = config.isFirstRun();
        pushBefore = config.arePushNotificationsEnabled();
        config.setPushNotificationsEnabled(true);
        // Stored lower case; the register body is expected to list it as "DE".
        config.setCountryNamesIso("de");
        Preferences.set("pref_is_first_run", true, app);
        // Both tokens are emptied, so the token test sees the new token move into
        // "pref_push_token" and "pref_new_push_token" return to "".
        pushPrefs().edit().putString("pref_push_token", "").putString("pref_new_push_token", "").commit();

        // Static state of an earlier test's application must not leak in.
        BaseApplication.pushNotificationClient = null;
        // The client singleton is cleared through reflection, so creating the providers builds a
        // new client for this application.
        Field instance = DefaultPushNotificationClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // With startCommand the service is running as well as created. Registering its binder
        // makes the application's bindService calls connect to this instance.
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PushNotificationService.class), service.getBinder());
        // Clears the process-wide WorkManager instance so the providers can set it up again for
        // this application.
        WorkManagerImpl.setDelegate(null);
        ProcessStart.createProviders(app);
        // Runs the work that starting the providers posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // The process is ended while the server is still up, and only then is the server stopped.
        ProcessStart.endProcess();
        server.stop(0);
        // Preferences outlive the test: later tests must not bind the push service or re-authenticate.
        DefaultConfig.getInstance(app).setPushNotificationsEnabled(pushBefore);
        Preferences.set("pref_is_first_run", firstRunBefore, app);
    }

    /**
     * The push tokens live in the preference file named by the pref_file_key resource, not in the
     * default preferences.
     */
    private SharedPreferences pushPrefs() {
        return app.getSharedPreferences(app.getString(R.string.pref_file_key), Context.MODE_PRIVATE);
    }

    /**
     * Polls up to 100 times every 50 ms, about five seconds, and drains the main looper each
     * round. It does not fail on timeout, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newFcmTokenIsRegisteredPromotedAndWakesUpTheServer() throws Exception {
        Robolectric.buildService(FCMTokenService.class).create().get().onNewToken("token-1");

        // The wake-up request arrives on the server's thread, so a latch is awaited instead of the
        // looper.
        assertTrue(wakeUp.await(5, TimeUnit.SECONDS));
        // The new token is promoted from "pref_new_push_token" to "pref_push_token" once
        // registration has run.
        waitFor(() -> "token-1".equals(pushPrefs().getString("pref_push_token", "")));
        assertEquals("token-1", pushPrefs().getString("pref_push_token", null));
        assertEquals("", pushPrefs().getString("pref_new_push_token", null));

        // The registration body carries the token, device ID, module name and country list. It has
        // "pushit":1 because push was enabled in setUp.
        String sent = bodies.get("/pn_register");
        assertTrue(sent, sent.contains("\"pushToken\":\"token-1\""));
        assertTrue(sent, sent.contains("\"appId\":\"YOUR_PUSH_APP_ID\""));
        assertTrue(sent, sent.contains("\"deviceId\":\"" + DefaultConfig.getInstance(app).getDeviceId() + "\""));
        assertTrue(sent, sent.contains("\"name\":\"" + app.getString(R.string.config_pn_module_name) + "\""));
        assertTrue(sent, sent.contains("\"countries\":[\"DE\"]"));
        assertTrue(sent, sent.contains("\"pushit\":1"));
    }

    @Test
    public void countryIsoFromLocationServiceIsStoredSentAsJobAndRetriedByAlarmUntilSent() throws Exception {
        DefaultConfig config = DefaultConfig.getInstance(app);
        // Set to true first, so its reading false after the broadcast shows the new ISO reset it.
        config.setIsNewIsoSentToServer(true);
        // Allowed up front so the retry service's exact alarm can be set.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        // The action and extra key must match the receiver's strings character for character, or
        // the broadcast is ignored.
        Intent iso = new Intent("location_service.intent_filter_did_retreive_country_iso");
        iso.putExtra("lcoation_service.extra_country_iso", "fr");
        LocalBroadcastManager.getInstance(app).sendBroadcast(iso);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fr", config.getCountryNamesIso());
        assertFalse(config.getIsNewIsoSentToServer());
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job 1001 is the upload. Its extras carry the new ISO and the device ID.
        JobInfo job = scheduler.getPendingJob(1001);
        assertNotNull(job);
        assertEquals("fr", job.getExtras().getString("country_iso"));
        assertEquals(config.getDeviceId(), job.getExtras().getString("device_id"));

        // The application starts the retry service, whose alarm stands while the upload runs.
        Intent retries = shadowOf(app).getNextStartedService();
        while (!retries.getComponent().getClassName().equals(ChangeCountryAlarmService.class.getName())) {
            retries = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(ChangeCountryAlarmService.class, retries).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm removes the alarm it returns. After this, peekNextScheduledAlarm
        // only sees alarms scheduled later.
        assertNotNull(alarms.getNextScheduledAlarm());

        // The server answers with an error: the application sets the next alarm.
        runJob(job.getExtras());
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        assertFalse(config.getIsNewIsoSentToServer());
        assertTrue(bodies.get("/pn_change_location").contains("fr"));

        // The alarm's receiver schedules the upload again, which succeeds: the ISO is marked as sent.
        scheduler.cancel(1001); // the finished job leaves the scheduler
        changeLocationAnswer = "{}";
        // Firing the alarm delivers its PendingIntent. Its receiver schedules job 1001 again,
        // which is read back below.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // The extras come from the newly scheduled job, not the first one.
        runJob(scheduler.getPendingJob(1001).getExtras());
        waitFor(config::getIsNewIsoSentToServer);
        assertTrue(config.getIsNewIsoSentToServer());
    }

    /** Starts the job service the way the scheduler does, with the scheduled extras. */
    private void runJob(PersistableBundle extras) throws Exception {
        // JobParameters has no public constructor, so the constructor with the most parameters is
        // chosen, the one expected to accept the extras bundle.
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) widest = c;
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Every int gets 1001, including the job ID, and every boolean is false. The
            // PersistableBundle gets the extras, and any other parameter type is left null.
            if (types[i] == int.class) args[i] = 1001;
            else if (types[i] == boolean.class) args[i] = false;
            else if (types[i] == PersistableBundle.class) args[i] = extras;
        }
        widest.setAccessible(true);
        JobParameters params = (JobParameters) widest.newInstance(args);
        // A true return from onStartJob means the job continues after the call returns, so the
        // tests wait for its effect.
        assertTrue(Robolectric.buildService(ChangeCountryJobService.class).create().get().onStartJob(params));
    }

    @Test
    public void pushMessageInForegroundIsShownAndOpeningItShowsTheNote() throws Exception {
        // A resumed activity means the message arrives while an activity is in the foreground,
        // which is what makes the app show a dialog here.
        Robolectric.buildActivity(Activity.class).setup();
        Map<String, String> data = new HashMap<>();
        data.put("noteId", "7");
        Intent message = new Intent("intent_filter_message_received");
        message.putExtra("extra_title", "Strike");
        message.putExtra("extra_message", "Airport closed");
        // The data holds noteId "7" as a string, matching the note the server's notes reply
        // contains.
        message.putExtra("extra_data", new ParcelableRemoteMessageData(data));
        LocalBroadcastManager.getInstance(app).sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Strike", shadowOf(alert).getTitle().toString());
        assertEquals("Airport closed", shadowOf(alert).getMessage().toString());
        // The positive button opens the note. The detail activity is started from the application
        // context, so it is polled on the application's shadow.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(NoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The string "7" arrives as a one-element list of the integer 7.
        assertEquals(Collections.singletonList(7), detail.getSerializableExtra("EXTRA_NOTE_IDS"));
    }

    @Test
    public void applicationSetUpLocksPortraitSharesTheConfigAndStartsLocationOnRequest() {
        // The application registers its shared config and app configuration in the service locator
        // when it is created.
        assertTrue(ServiceLocator.getInstance().get(Config.class) instanceof DefaultConfig);
        assertNotNull(ServiceLocator.getInstance().get(AppConfiguration.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Even a plain Activity with no layout of its own is locked to portrait, so the
        // orientation comes from outside the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BaseApplication.NOTIFICATION_KEY_START_LOCATION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Skips other started services and stops at LocationService. If none is found it stops at
        // null, which the assertion below rejects.
        while (started != null && !started.getComponent().getClassName().equals(LocationService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
    }
}
