/*
 * Test of VideoChatAppointmentProvider.requestStatusV2 against a local server. setUp registers a
 * new DefaultConfig in ServiceLocator as the Config and starts a server whose handle records each
 * request. It points the video chat v2 backend preference at the server's /v2 base. handle stores
 * one line of method, path, body and Authorization header per request and replies with the canned
 * JSON for that path, or "{}". requestStatus turns the asynchronous callback into a return value
 * by waiting on a latch, so each assertion sees the state from one finished request, in order.
 */
package de.i42.notfallapp2.videochat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.utils.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The appointment status refresh, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoChatAppointmentProviderTest {

    private HttpServer server;
    private Application app;
    private DefaultConfig config;
    /**
     * The server thread appends under this list's lock in handle.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Canned replies keyed by request path; tests fill them before each request.
     */
    private final Map<String, String> replies = new java.util.HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        config = new DefaultConfig(app);
        ServiceLocator.getInstance().register(Config.class, config);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/v2";
        Preferences.set(app.getString(R.string.config_pref_backend_url_video_chat_v2_api), base, app);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        // The whole body is read so the recorded line shows the JSON that was sent.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + path + " " + body + " "
                    + exchange.getRequestHeaders().getFirst("Authorization"));
        }
        // Paths without a canned reply get "{}".
        String reply = replies.getOrDefault(path, "{}");
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length is the byte count of the UTF-8 reply, written next in full.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        // Fails with "no callback" if the provider does not answer within ten seconds.
        assertTrue("no callback", latch.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void statusRefreshStoresTheMatchedStateUnderItsOwnSpelling() throws Exception {
        // The token is expected as the bearer header and the hash as the last segment of the
        // status path.
        config.setSymptomCheckLoginToken("token-1");
        config.setVideoAppointmentHash("hash-1");
        // The server answers in upper case, yet the config must store the state's own spelling
        // "pending".
        replies.put("/v2/appointment/status/hash-1", "{\"status\":\"PENDING\"}");
        VideoChatAppointmentProvider provider = new VideoChatAppointmentProvider(config);
        assertEquals(VideoChatInfoStatus.STATE_PENDING, requestStatus(provider));
        assertEquals("pending", config.getVideoAppointmentStateString());
        // The body starts with the ekvnr value, which is the first argument of requestStatusV2.
        assertTrue(requests.get(0).startsWith("POST /v2/appointment/status/hash-1 {\"ekvnr\":\"A123\""));
        assertTrue(requests.get(0).endsWith(" Bearer token-1"));

        // A held appointment that the server reports as cancelled frees the booking again.
        replies.put("/v2/appointment/status/hash-1", "{\"status\":\"canceled\"}");
        // A second request on the same provider switches the stored state to "canceled".
        assertEquals(VideoChatInfoStatus.STATE_CANCELED, requestStatus(provider));
        assertEquals("canceled", config.getVideoAppointmentStateString());
    }

    private VideoChatInfoStatus requestStatus(VideoChatAppointmentProvider provider) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The state crosses from the callback's thread to the test thread; it is set before
        // countDown, so it is in place once await returns.
        AtomicReference<VideoChatInfoStatus> status = new AtomicReference<>();
        provider.requestStatusV2("A123", app, state -> {
            status.set(state);
            latch.countDown();
        });
        await(latch);
        return status.get();
    }
}
