/*
 * Tests RegistrationActivity against an in-process HTTP server. Requests to /auth get the status
 * and reply set by the test and have their body recorded, and every other path gets 200 with an
 * empty JSON object. setUp installs a DefaultConfig subclass into the singleton by reflection, so
 * the auth and data URLs point at that server. tearDown stops the server and clears the singleton
 * field. register fills the pin and first name and clicks register. await polls while draining the
 * main looper, because the reply arrives asynchronously.
 */
package de.i42.notfallapp2.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Registration: the auth server checks the pin; success ends the step with 6000, errors show dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * These fields are volatile because the server thread reads status and reply and writes
     * authBody, while the test thread does the opposite.
     */
    private volatile int status;
    private volatile String reply;
    private volatile String authBody;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only /auth is scripted. Any other path gets a fixed 200 with "{}", so those requests
            // neither fail nor feed the assertions.
            boolean auth = exchange.getRequestURI().getPath().equals("/auth");
            if (auth) authBody = body;
            byte[] bytes = (auth ? reply : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(auth ? status : 200, bytes.length);
            // try-with-resources closes the body stream, which completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The authenticator takes its URL from the DefaultConfig singleton.
        setConfig(new DefaultConfig(app) {
            @Override public String getUrlAuth() { return base + "/auth"; }
            @Override public String getUrlData() { return base + "/data"; }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // Clearing ourInstance keeps the subclass bound to the stopped server from staying in the
        // singleton for later tests.
        setConfig(null);
    }

    private static void setConfig(DefaultConfig config) throws Exception {
        // ourInstance is private, so it is set through reflection, and getDeclaredField throws
        // NoSuchFieldException if that field is renamed.
        Field field = DefaultConfig.class.getDeclaredField("ourInstance");
        field.setAccessible(true);
        field.set(null, config);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 500 rounds of 10 ms, about five seconds plus looper time, before the final
        // assertion fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private RegistrationActivity register(String pin) {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.registration_form_pin_code)).setText(pin);
        ((EditText) activity.findViewById(R.id.registration_form_firstname)).setText("Erika");
        activity.findViewById(R.id.registration_button).performClick();
        return activity;
    }

    private String awaitDialogTitle() throws InterruptedException {
        // reset forgets earlier dialogs, so only a dialog shown after this call satisfies the
        // wait.
        ShadowAlertDialog.reset();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void aValidPinIsAuthenticatedStoredAndEndsTheStepWith6000() throws Exception {
        status = 200;
        reply = "{\"emergencyNumber\":\"+49 112\",\"customer\":\"C-7\",\"app\":{}}";
        RegistrationActivity activity = register("4711");
        // Registration finishes asynchronously, so the test waits until the activity finishes
        // itself.
        await(activity::isFinishing);

        assertEquals(6000, shadowOf(activity).getResultCode());
        // The pin travels in the auth body as parameter.groupId.
        assertEquals("4711", new JSONObject(authBody).getJSONObject("parameter").getString("groupId"));
        // This fresh DefaultConfig serves only for its preference key names, and the values are
        // read from the preferences.
        DefaultConfig config = new DefaultConfig(app);
        assertEquals("4711", Preferences.get(config.getPrefPinCodeKey(), "", app));
        assertEquals("+49 112", Preferences.get(config.getPrefEmergencyPhoneKey(), "", app));
        assertEquals("C-7", Preferences.get(config.getPrefCustomerKey(), "", app));
    }

    @Test
    public void failuresShowTheirDialogsAndKeepTheScreen() throws Exception {
        // The empty-field error is checked right after the click, without waiting for any server
        // reply.
        RegistrationActivity empty = register("");
        assertEquals(app.getString(R.string.form_item_error_empty),
                ((TextView) empty.findViewById(R.id.registration_form_validation_error)).getText().toString());

        status = 200;
        reply = "{\"customer\":\"C-7\"}"; // no emergency number: the key counts as invalid (code 21)
        RegistrationActivity invalid = register("1");
        assertEquals(app.getString(R.string.registration_invalid_key_title), awaitDialogTitle());
        // The invalid-key dialog leaves the activity open.
        assertFalse(invalid.isFinishing());

        // The status stays 200 from the previous case, so here only the error object with code
        // 1003 in the body selects the dialog titled by error_title_1003.
        reply = "{\"error\":{\"code\":1003,\"msg\":\"expired\"}}";
        register("2");
        assertEquals(app.getString(R.string.error_title_1003), awaitDialogTitle());

        // A 500 with a non-JSON body must show the generic error title followed by ": 500".
        status = 500;
        reply = "oops";
        register("3");
        assertEquals(app.getString(R.string.alert_error_title) + ": 500", awaitDialogTitle());
    }
}
