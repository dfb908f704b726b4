/*
 * Drives the appointment booking form inside PopupActivity against a local HTTP server that stands
 * in for the V2 appointment backend. The server records each request body by path and answers the
 * language, date and time-slot lookups from mutable fields. This lets each test shape the offered
 * days, the free times or the status of the booking call before opening the form. setUp pins the
 * default locale and time zone, then stores the backend URL, client name, login token, time-zone
 * list and user data; tearDown restores the locale and zone and stops the server. submitForm opens
 * the form, waits for the lists to fill, submits, and returns the intent of the next popup; tests
 * then open that popup to check its button.
 */
package de.i42.notfallapp2.consulting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.core.view.AppEditText;

import org.json.JSONObject;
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
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Booking a video appointment in the popup form: lists from the server, submit through V2, then
 * the confirmation or error popup, whose own button ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrangeAppointmentFragmentTest {

    private HttpServer server;
    /**
     * Request bodies are keyed by URL path. The map is concurrent because the server's handler
     * thread writes while the test thread reads.
     */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * This is the status returned for the booking call. It is volatile because the handler thread
     * reads it after the test thread sets it.
     */
    private volatile int createStatus = 200;
    /**
     * These are the dates sent along with the language list. A test may swap in an entry whose
     * date uses a different format.
     */
    private volatile String dateList = "[{\"date\":\"2030-01-07\",\"day\":\"Monday\"}]";
    private volatile String slotDate = "2030-01-07";
    /**
     * When false, the slot lookup returns the date with an empty times array.
     */
    private volatile boolean slotsFree = true;
    /**
     * The defaults are saved here because setUp changes the JVM-wide locale and time zone, and
     * tearDown puts them back.
     */
    private Locale savedLocale;
    private TimeZone savedZone;

    @Before
    public void setUp() throws Exception {
        savedLocale = Locale.getDefault();
        savedZone = TimeZone.getDefault();
        // English day names and a fixed zone make the shown values predictable. In that zone the
        // server's slot shows one hour later than its UTC times.
        Locale.setDefault(Locale.ENGLISH);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // Port 0 lets the system pick a free port, which is read back below to build the backend
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is stored for every path, so tests can check both which calls were made and
            // what each carried.
            bodies.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int status = 200;
            String reply = "{}";
            // Language lookups also return the date list. A prefix match is used because further
            // path segments follow.
            if (path.startsWith("/v2/appointment/languages/")) {
                reply = "{\"languageList\":[{\"id\":\"en\",\"name\":\"English\"},{\"id\":\"de\",\"name\":\"Deutsch\"}],"
                        + "\"dateList\":" + dateList + "}";
            } else if (path.startsWith("/v2/appointment/datetimes/")) {
                // The reply has one slot with UTC and local start and end times. The form shows
                // the local range but must send the UTC start.
                reply = "[{\"date\":\"" + slotDate + "\",\"times\":[" + (slotsFree ? "{\"utc_start_datetime\":\"2030-01-07 08:00\",\"utc_end_datetime\":\"2030-01-07 08:30\","
                        + "\"timezone_start_datetime\":\"2030-01-07 09:00\",\"timezone_end_datetime\":\"2030-01-07 09:30\"}" : "") + "]}]";
            } else if (path.equals("/v2/appointment") || path.equals("/v2")) {
                status = createStatus;
                // The booking reply carries the hash that the app is expected to store.
                reply = "{\"STATE\":1,\"DATE\":\"1893999600\",\"URL_WAITINGROOM\":\"\",\"HASH\":\"hash-9\"}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The declared length must equal the number of bytes written below.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        DefaultConfig config = new DefaultConfig(app);
        // Registering the config lets code that resolves Config through the locator see this
        // instance.
        ServiceLocator.getInstance().register(Config.class, config);
        // The backend URL is this server's port plus /v2, so every path the handler sees starts
        // with /v2.
        Preferences.set(app.getString(R.string.config_pref_backend_url_video_chat_v2_api),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/v2", app);
        Preferences.set(config.getPrefVideoChatClient(), "client-a", app);
        config.setSymptomCheckLoginToken("token-1");
        // Berlin is listed second here, yet the form is expected to select it, matching the
        // default zone set above.
        config.setPrefTimeZoneList("[\"America/New_York\",\"Europe/Berlin\"]");
        // The user data fills the personal fields of the booking; the first-version test checks
        // the insurance number.
        User user = User.getInstance(app);
        user.setFirstname("Anna");
        user.setLastname("Berg");
        user.setBirthday("1980-05-04");
        user.setEKVNr("A123");
        user.setEMail("anna@example.org");
    }

    @After
    public void tearDown() {
        server.stop(0);
        Locale.setDefault(savedLocale);
        TimeZone.setDefault(savedZone);
    }

    /**
     * Builds an intent that makes PopupActivity host the given fragment, named by its class name.
     */
    private static Intent popup(Class<?> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class);
        intent.putExtra(PopupActivity.EXTRA_FRAGMENT_NAME, fragment.getName());
        return intent;
    }

    /**
     * Polls up to 500 rounds about 10 ms apart, roughly five seconds, because server replies
     * arrive off the main thread. Each round runs pending main-looper work and lays out the window
     * at a fixed size, so spinners take their new adapters and selections.
     */
    private static void waitFor(Activity activity, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Thread.sleep(10);
        }
        // Fails with a clear message if the condition never held within the rounds.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private Intent submitForm() throws InterruptedException {
        ActivityController<PopupActivity> controller = Robolectric.buildActivity(PopupActivity.class, popup(ArrangeAppointmentFragment.class)).setup();
        PopupActivity activity = controller.get();
        Spinner time = activity.findViewById(R.id.appointment_time);
        Spinner language = activity.findViewById(R.id.appointment_language);
        Spinner zone = activity.findViewById(R.id.time_zone_spinner);
        // Once the local time range is selected, both the language/date lookup and the slot lookup
        // have been answered.
        waitFor(activity, () -> "09:00 - 09:30".equals(time.getSelectedItem()));
        assertEquals("Deutsch", language.getSelectedItem());
        assertEquals("Europe/Berlin", zone.getSelectedItem());
        // The day and time hints are hidden once real values are selected.
        assertEquals(View.GONE, activity.findViewById(R.id.day_spinner_hint).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.time_spinner_hint).getVisibility());

        ((AppEditText) activity.findViewById(R.id.comment)).setText("  Sore throat  ");
        activity.findViewById(R.id.arrange_appointment_button).performClick();
        // The form finishes after starting the next popup, so finishing marks the end of the
        // submit flow.
        waitFor(activity, activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bookedAppointmentOpensTheConfirmationWhoseButtonClosesIt() throws Exception {
        Intent next = submitForm();

        // The V2 body carries the UTC start rather than the shown local time, the chosen zone, the
        // language id (not its name), and the trimmed comment.
        JSONObject sent = new JSONObject(bodies.get("/v2/appointment"));
        assertEquals("2030-01-07 08:00", sent.getString("APPDATETIME_UTC"));
        assertEquals("Europe/Berlin", sent.getString("TIMEZONE"));
        assertEquals("de", sent.getString("LANGUAGE"));
        assertEquals("Sore throat", sent.getString("MESSAGE"));
        // A fresh DefaultConfig reading the hash shows that it was stored, not just held in memory
        // by the fragment.
        assertEquals("hash-9", new DefaultConfig(RuntimeEnvironment.getApplication()).getVideoAppointmentHash());

        assertEquals(ArrangeAppointmentRegisteredFragment.class.getName(), next.getStringExtra(PopupActivity.EXTRA_FRAGMENT_NAME));
        // The confirmation hides the popup's own close button, leaving its ok button as the way
        // out.
        assertTrue(next.getBooleanExtra(PopupActivity.EXTRA_HIDE_BUTTON, false));
        PopupActivity confirmation = Robolectric.buildActivity(PopupActivity.class, next).setup().get();
        assertEquals(View.GONE, confirmation.findViewById(R.id.popup_close_button).getVisibility());
        confirmation.findViewById(R.id.ok_button).performClick();
        assertTrue(confirmation.isFinishing());
    }

    @Test
    public void withoutAVideoChatClientTheFirstVersionIsBookedByDayAndTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Blanking the client name switches submission to the first version, posted to /v2 with
        // the day and the local time range.
        Preferences.set(new DefaultConfig(app).getPrefVideoChatClient(), "", app);
        Intent next = submitForm();

        JSONObject sent = new JSONObject(bodies.get("/v2"));
        assertEquals("2030-01-07", sent.getString("CBD"));
        assertEquals("09:00 - 09:30", sent.getString("CBT"));
        assertEquals("A123", sent.getString("KVNR"));
        assertEquals(ArrangeAppointmentRegisteredFragment.class.getName(), next.getStringExtra(PopupActivity.EXTRA_FRAGMENT_NAME));
    }

    @Test
    public void aDayListedWithAnUnreadableDateKeepsTheOtherDaysOnTheirOwnDates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.set(new DefaultConfig(app).getPrefVideoChatClient(), "", app);
        // The first day's date is not in the expected format. The second day and its slots must
        // still map to the second day's own date.
        dateList = "[{\"date\":\"07.01.2030\",\"day\":\"Monday\"},{\"date\":\"2030-01-08\",\"day\":\"Tuesday\"}]";
        slotDate = "2030-01-08";
        submitForm();

        assertEquals("2030-01-08", new JSONObject(bodies.get("/v2")).getString("CBD"));
    }

    @Test
    public void aDayWithoutFreeTimesIsNotBookedWithoutATime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.set(new DefaultConfig(app).getPrefVideoChatClient(), "", app);
        // The only offered day then has no times, which leaves the time spinner on its hint.
        slotsFree = false;
        PopupActivity activity = Robolectric.buildActivity(PopupActivity.class, popup(ArrangeAppointmentFragment.class)).setup().get();
        Spinner day = activity.findViewById(R.id.appointment_day);
        // The test waits for both a selected day and the slot lookup, so the hint visibility
        // reflects the empty reply.
        waitFor(activity, () -> day.getSelectedItem() != null
                && bodies.keySet().stream().anyMatch(path -> path.startsWith("/v2/appointment/datetimes/")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_spinner_hint).getVisibility());

        ((AppEditText) activity.findViewById(R.id.comment)).setText("Sore throat");
        activity.findViewById(R.id.arrange_appointment_button).performClick();
        // Only main-thread work is run. With the time missing, no request should be made, so there
        // is nothing to wait for.
        shadowOf(Looper.getMainLooper()).idle();

        // Neither a booking request nor finishing happens; the missing-data alert is shown
        // instead.
        assertFalse(bodies.containsKey("/v2"));
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.make_appointment_missing_data_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void serverFailureOpensTheErrorPopupWhoseButtonClosesIt() throws Exception {
        // A failing booking status makes the form start the error popup instead of the
        // confirmation.
        createStatus = 500;
        Intent next = submitForm();

        assertEquals(ArrangeAppointmentErrorFragment.class.getName(), next.getStringExtra(PopupActivity.EXTRA_FRAGMENT_NAME));
        PopupActivity error = Robolectric.buildActivity(PopupActivity.class, next).setup().get();
        error.findViewById(R.id.ok_button).performClick();
        assertTrue(error.isFinishing());
    }
}
