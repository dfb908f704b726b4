/*
 * Runs the application's process-lifecycle work against the StandInServer on its fixed port. Each
 * test resets the process-wide push client, the push client's "instance" field and WorkManager. It
 * connects bindService to a PushNotificationService binder and creates the providers as a new
 * process would. Activities are then moved to the background, advanced past the lifecycle delay
 * and brought back, so the work that runs on resume happens. That work is re-authentication,
 * opening a tapped notification's note, or sending push settings. Results are read from
 * preferences, started activities, dialogs and the devices the server recorded.
 */
package de.i42.notfallapp2.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.work.impl.WorkManagerImpl;

import de.i42.notfallapp.pushnotification.service.PushNotificationService;
import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.app.activity.RegistrationActivity;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.countryinfo.activity.NoteDetailActivity;
import de.i42.notfallapp2.countryinfo.repository.CountryRepository;
import de.i42.notfallapp2.pushnotification.DefaultPushNotificationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StandInServer;
import start.ProcessStart;

/**
 * The jobs that run on the process lifecycle, with the manifest's providers created as at process
 * start and the stand-in server answering where the settings point.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessLifecycleTest {

    /**
     * Started in setUp on StandInServer.PORT; its "devices" map is read to see what the app sent.
     */
    private StandInServer server;
    private BaseApplication app;
    private DefaultConfig config;
    /**
     * Restored in tearDown so later tests do not start with push bound or first-run skipped.
     */
    private boolean firstRunBefore;
    private boolean pushBefore;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        config = DefaultConfig.getInstance(app);
        firstRunBefore = config.isFirstRun();
        pushBefore = config.arePushNotificationsEnabled();
        // Process-wide state of an earlier test's application must not leak in.
        BaseApplication.pushNotificationClient = null;
        Field instance = DefaultPushNotificationClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
        // Android's part: a bound service hands over the binder that it returns from onBind.
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PushNotificationService.class), service.getBinder());
        ProcessStart.createProviders(app);
    }

    @After
    public void tearDown() throws Exception {
        ProcessStart.endProcess();
        // The process is ended before the server stops, so any requests still running have a
        // server to reach.
        server.stop();
        Preferences.set("pref_is_first_run", firstRunBefore, app);
        config.setPushNotificationsEnabled(pushBefore);
    }

    /**
     * Polls about five seconds at 50 ms steps, draining the main looper, without failing on
     * timeout; callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The last activity goes to the background; the process follows after its delay. */
    private static void background(ActivityController<?> activity) {
        activity.pause().stop();
        // Advancing the main looper's clock by one second is expected to pass the lifecycle delay,
        // so the process counts as backgrounded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void comingBackToTheForegroundAuthenticatesAgain() throws Exception {
        // First run done and a PIN set, so authentication runs on each return to the foreground.
        // The empty emergency phone is the signal: only a server reply fills it.
        config.setFirstRunDone();
        Preferences.set(config.getPrefPinCodeKey(), "1234", app);
        Preferences.set(config.getPrefEmergencyPhoneKey(), "", app);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> !Preferences.get(config.getPrefEmergencyPhoneKey(), "", app).isEmpty());
        background(activity);

        // Cleared again, so the phone being filled a second time can only come from authenticating
        // on this return.
        Preferences.set(config.getPrefEmergencyPhoneKey(), "", app);
        activity.start().resume();
        waitFor(() -> !Preferences.get(config.getPrefEmergencyPhoneKey(), "", app).isEmpty());
        // The number comes from the server's authentication reply.
        assertEquals("+49 89 1234567", Preferences.get(config.getPrefEmergencyPhoneKey(), "", app));
        background(activity);

        // With PIN "4711" the test expects authentication to fail. The app then starts
        // RegistrationActivity, which shows the invalid-key dialog once built.
        Preferences.set(config.getPrefPinCodeKey(), "4711", app);
        activity.start().resume();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), again.getComponent().getClassName());
        Robolectric.buildActivity(RegistrationActivity.class, again).setup();
        assertEquals(app.getString(R.string.registration_invalid_key_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void tappedNotificationOpensTheNoteOfTheStoredCountryWhenTheAppResumes() throws Exception {
        // The countries as AppActivity loads them at start; the stand-in answers notes by country.
        CountryRepository countries = new CountryRepository(app);
        CountDownLatch loaded = new CountDownLatch(1);
        // Loads the country list and counts down from the callback; the test waits up to ten
        // seconds for it.
        countries.load(countries, (list, reImport) -> loaded.countDown(), config, true);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // The note opened below is expected to belong to this stored country.
        config.setCountryNamesIso("IT");
        Preferences.set(config.getPrefPinCodeKey(), "1234", app);

        // A plain activity launched with a "noteId" extra stands for the tap. On resume the app
        // opens NoteDetailActivity with the ID as an integer list and removes the extra, so the
        // intent no longer carries the note.
        Activity launched = Robolectric.buildActivity(Activity.class, new Intent().putExtra("noteId", "4001")).setup().get();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Collections.singletonList(4001), detail.getSerializableExtra("EXTRA_NOTE_IDS"));
        assertFalse(launched.getIntent().hasExtra("noteId"));
    }

    @Test
    public void switchingPushOnInTheSettingsKeepsItAndBindsTheProcessClient() throws Exception {
        // Starts with push off, so the switch tap below has to request the notification
        // permission.
        config.setPushNotificationsEnabled(false);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // The fifth tab opens the "MorePopup" dialog fragment. Its settings row is found by text,
        // and the click goes to the text's parent, the clickable row.
        activity.findViewById(R.id.tab_bar_item_5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MorePopup");
        ((View) findText(popup.getDialog().getWindow().getDecorView(), app.getString(R.string.more_popup_settings)).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Not yet granted: the tap asks; the system's dialog pauses the app, the grant comes back
        // through the result, and the app resumes.
        Switch push = activity.findViewById(R.id.settings_pn_switch);
        push.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        // Pausing, advancing the clock and then resuming mirrors how the system's permission
        // dialog covers the app before the grant is delivered.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        assertTrue(config.arePushNotificationsEnabled());
        // A non-empty list of bound connections shows the push client bound to the service once
        // push was enabled.
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        // The bound client sends the settings when the app comes to the foreground again.
        background(controller);
        controller.start().resume();
        String device = config.getDeviceId();
        // Polls until the server has recorded this device with its "modules", which only the bound
        // client sends after the return to the foreground.
        waitFor(() -> server.devices.containsKey(device) && server.devices.get(device).has("modules"));
        String sent = server.devices.get(device).get("modules").toString();
        assertTrue(sent, sent.contains("\"pushit\":1"));

        // Granted now: off and on again by taps alone.
        push.performClick();
        assertFalse(config.arePushNotificationsEnabled());
        push.performClick();
        assertTrue(config.arePushNotificationsEnabled());
    }

    /**
     * Depth-first, in child order. contentEquals compares the text's characters even when the text
     * is not a plain String. Returns the first match, or null if none is found.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
