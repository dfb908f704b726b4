/*
 * Runs Api against a real HTTP server on a local port and checks what the push location change
 * request puts on the wire and how its response wrapper reports the server's answer. serve starts
 * the server, whose handler records the body, token header and content type of the last request
 * into fields. send fires one request and blocks until onFinish or onFail has run. Each test calls
 * serve, then send, and reads the recorded fields afterwards. tearDown stops the last server after
 * every test.
 */
package de.i42.libapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp.pushnotification.api.PushLocationChangeRequest;
import de.i42.notfallapp.pushnotification.api.PushLocationChangeResponse;
import de.i42.notfallapp.pushnotification.api.model.ChangeLocationBody;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The push location change as ChangeCountryJobService sends it, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private HttpServer server;
    private String receivedBody;
    private String receivedToken;
    private String receivedContentType;

    private String serve(final int status, final String answer) throws Exception {
        // Port 0 lets the system pick a free port, and the returned URL carries whichever port was
        // chosen, so the test never depends on a fixed one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pn_change_location", exchange -> {
            // The handler runs on the server's thread but sets these fields before it sends the
            // response, so they are filled once send's latch has released.
            receivedBody = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            receivedToken = exchange.getRequestHeaders().getFirst("X-i42AccountToken");
            receivedContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pn_change_location";
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Returns the exception of onFail, or null after onFinish. */
    private Exception send(String url) throws Exception {
        // The latch and the one-slot array carry the outcome from the callback thread back to the
        // test thread, and failure stays null when onFinish ran.
        final CountDownLatch done = new CountDownLatch(1);
        final Exception[] failure = new Exception[1];
        new Api().execute(new PushLocationChangeRequest(url, new ChangeLocationBody("DE", "device-1")),
                new PushLocationChangeResponse(new ApiResponseListener() {
                    @Override
                    public void onFinish(ApiResponse apiResponse) {
                        done.countDown();
                    }

                    @Override
                    public void onFail(Exception exception) {
                        failure[0] = exception;
                        done.countDown();
                    }
                }));
        // Fails the test if neither callback fires within ten seconds, instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return failure[0];
    }

    @Test
    public void postsWrappedBodyWithHeadersAndFinishes() throws Exception {
        assertNull(send(serve(200, "{\"status\":\"ok\"}")));

        JSONObject body = new JSONObject(receivedBody);
        // The request wraps the body in an envelope, with requestApi "1.0" at the top level and
        // the ChangeLocationBody fields under data.
        assertEquals("1.0", body.getString("requestApi"));
        assertEquals("DE", body.getJSONObject("data").getString("currentCountry"));
        assertEquals("device-1", body.getJSONObject("data").getString("deviceId"));
        assertEquals("YOUR_ACCOUNT_TOKEN", receivedToken);
        assertEquals("application/json", receivedContentType);
    }

    @Test
    public void errorFieldOrErrorStatusFails() throws Exception {
        // A 200 reply whose body has an error field still ends in onFail, with the error text in
        // the message.
        Exception bodyError = send(serve(200, "{\"error\":\"unknown device\"}"));
        assertTrue(bodyError.getMessage().contains("unknown device"));
        // Each case starts a fresh server, so the previous one is stopped here, because tearDown
        // only stops the last one.
        tearDown();

        Exception statusError = send(serve(503, "{}"));
        // A non-2xx status arrives as an ApiError carrying the HTTP code, here 503.
        assertEquals(503, (int) ((ApiError) statusError).getCode());
        tearDown();

        Exception notJson = send(serve(200, "<html/>"));
        // A reply that is not JSON fails with the parser's JSONException rather than an ApiError.
        assertTrue(notJson instanceof org.json.JSONException);
    }
}
