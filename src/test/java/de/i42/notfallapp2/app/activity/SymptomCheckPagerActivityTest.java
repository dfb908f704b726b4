/*
 * Drives the symptom check end to end against an in-process HTTP server on a free port. The server
 * records each request body and answers login, form fetch and answer upload. The test points the
 * app's backend URL at the server, starts the activity and waits until the pager is built. It then
 * answers the first page, taps Next and Done, and checks three things: where the app navigates,
 * the stored result UID, and the exact body that was posted.
 */
package de.i42.notfallapp2.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.fragment.SymptomCheckGreenFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The symptom check: login, one page per headline, answers posted on Done and the score routing
 * to the instant video call, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class SymptomCheckPagerActivityTest {

    /**
     * The form served on GET. The two radio fields become the pager's two pages. Each option's
     * weight adds to the score when that option is picked.
     */
    private static final String FORM = "{\"form_id\":1,\"form_goals\":[0,2,5],\"form_fields\":["
            + "{\"id\":1,\"headline\":\"Fever\",\"order\":1,\"required\":1,\"text\":\"Do you have a fever?\",\"type\":\"radio\","
            + "\"options\":[{\"value\":\"no\",\"weight\":0},{\"value\":\"yes\",\"weight\":2}]},"
            + "{\"id\":2,\"headline\":\"Pain\",\"order\":2,\"required\":1,\"text\":\"Are you in pain?\",\"type\":\"radio\","
            + "\"options\":[{\"value\":\"no\",\"weight\":0},{\"value\":\"yes\",\"weight\":1}]}]}";

    /**
     * Bound in the test method, not in a setup method, so tearDown relies on the test having
     * created it.
     */
    private HttpServer server;
    /**
     * Keyed by "METHOD path" and holding the last body sent to that key, so a repeated request
     * replaces the earlier one. It is a concurrent map because the server thread writes it while
     * the test thread reads it.
     */
    private final Map<String, String> requests = new ConcurrentHashMap<>();

    @After
    public void tearDown() {
        // Stopping with no delay frees the port at once.
        server.stop(0);
    }

    /**
     * Each round drains the main looper and then measures and lays out the decor view at a
     * 1080x1920 phone size. Views such as the pager only create and place their pages during
     * layout. The loop gives up after 500 rounds of about 10 ms plus work, roughly five seconds,
     * and then fails with "timed out".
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
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void answeredCheckIsPostedAndAMidScoreOffersTheInstantCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The paths are the resource postfixes behind "/v2" because the base URL set below ends in
        // "/v2". The app's requests therefore arrive as "/v2" plus the postfix.
        String login = "/v2" + app.getString(R.string.config_symptom_check_login_url_postfix);
        String form = "/v2" + app.getString(R.string.config_symptom_check_anamnese_url_postfix);
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The same key shape is used for recording the request and for choosing the reply.
            String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            requests.put(key, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Any request not matched below gets an empty JSON object.
            String reply = "{}";
            if (key.equals("POST " + login)) {
                reply = "{\"token\":\"fresh-token\"}";
            } else if (key.equals("GET " + form)) {
                reply = FORM;
            } else if (key.equals("POST " + form)) {
                reply = "{\"uid\":\"result-1\"}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The exact byte length is declared before the body is written, so the client reads a
            // complete response.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        DefaultConfig config = new DefaultConfig(app);
        ServiceLocator.getInstance().register(Config.class, config);
        Preferences.set(config.getPrefBackendVideoChatV2ApiKey(), "http://127.0.0.1:" + server.getAddress().getPort() + "/v2", app);
        Preferences.set(config.getPrefVideoChatClient(), "client-a", app);
        // An empty stored token, together with the check below that "fresh-token" ends up stored,
        // shows that the activity logged in from the login reply.
        config.setSymptomCheckLoginToken("");

        SymptomCheckPagerActivity activity = Robolectric.buildActivity(SymptomCheckPagerActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The adapter alone is not enough; the first page's radio button must also exist before it
        // can be clicked.
        waitFor(activity, () -> pager.getAdapter() != null && activity.findViewById(R.id.radio_1) != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("fresh-token", config.getSymptomCheckLoginToken());
        // The login body is parsed as JSON. The username is the video chat client preference set
        // above, and the password is the string resource.
        JSONObject credentials = new JSONObject(requests.get("POST " + login));
        assertEquals("client-a", credentials.getString("username"));
        assertEquals(app.getString(R.string.config_symptom_check_login_password), credentials.getString("password"));

        // "yes" to the fever question (weight 2), nothing on the pain page: score 2 lies in [2, 5).
        activity.findViewById(R.id.radio_1).performClick();
        activity.findViewById(R.id.next_button).performClick();
        waitFor(activity, () -> pager.getCurrentItem() == 1);
        // Done only counts once the pager is on the last page, index 1 of 2.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done_button).getVisibility());
        activity.findViewById(R.id.done_button).performClick();

        // The result is opened through PopupActivity, with the fragment to show named in an extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SymptomCheckGreenFragment.class.getName(), next.getStringExtra(PopupActivity.EXTRA_FRAGMENT_NAME));
        assertTrue(activity.isFinishing());
        // The upload finishes after the activity has already finished, so the UID from the
        // server's reply is polled for.
        waitFor(activity, () -> "result-1".equals(config.getAnamnaseResultUID()));
        // The unanswered pain field is left out entirely, so only field 1 with "yes" is sent.
        assertEquals("[{\"id\":1,\"value\":\"yes\"}]", requests.get("POST " + form));
    }
}
