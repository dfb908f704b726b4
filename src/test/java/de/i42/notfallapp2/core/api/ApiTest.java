/*
 * Exercises the core Api post and get calls against a local HTTP server that serve starts for each
 * case. The server records the query, body and content type of the last request and answers with a
 * given status and body. Result wraps an ApiResponse whose listener counts down a latch on either
 * finish or fail and keeps the failure, so await returns null for success and the exception
 * otherwise. Tests that need several answers call tearDown between them, so the previous server
 * stops before serve starts the next.
 */
package de.i42.notfallapp2.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.videochat.api.VideoAppointmentGetRequest;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** core Api with the request bases, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private HttpServer server;
    private String receivedQuery;
    private String receivedBody;
    private String receivedContentType;

    /**
     * Starts a new server on a free port and returns its URL ending in /api. The received fields
     * are written on the server thread and read only after the latch has released.
     */
    private String serve(final int status, final String answer) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            receivedQuery = exchange.getRequestURI().getRawQuery();
            receivedBody = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            receivedContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static class Result {
        final CountDownLatch done = new CountDownLatch(1);
        Exception failure;

        ApiResponse response() {
            return new ApiResponse(new ApiResponseListener() {
                @Override
                public void onFinish(ApiResponse response) {
                    done.countDown();
                }

                @Override
                public void onFail(Exception exception) {
                    failure = exception;
                    done.countDown();
                }
            }) {
                // handleError is left empty, so failures are observed only through the listener's
                // onFail.
                @Override
                public void handleError(Exception result) {
                }
            };
        }

        Exception await() throws InterruptedException {
            // Ten seconds bounds the wait; a call that never reports fails the test here.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return failure;
        }
    }

    /**
     * Posts a fixed JSON body through an authentication request and returns the failure, or null
     * on success.
     */
    private Exception post(String url) throws Exception {
        Result result = new Result();
        new Api().post(new AuthenticationPostRequest(url, "{\"device\":\"d1\"}"), result.response());
        return result.await();
    }

    @Test
    public void postSendsJsonAndTurnsErrorBodiesIntoApiErrors() throws Exception {
        // A 200 reply whose body has an error object becomes an ApiError carrying that object's
        // code and msg.
        ApiError invalidKey = (ApiError) post(serve(200, "{\"error\":{\"msg\":\"invalid key\",\"code\":21}}"));
        assertEquals(21, (int) invalidKey.getCode());
        assertEquals("invalid key", invalidKey.getMessage());
        assertEquals("{\"device\":\"d1\"}", receivedBody);
        assertEquals("application/json", receivedContentType);
        tearDown();

        // An error given as this plain unregistered-account string maps to code 401 even though
        // the status is 200.
        ApiError unregistered = (ApiError) post(serve(200, "{\"error\":\"Unregistered account 7\"}"));
        assertEquals(401, (int) unregistered.getCode());
        tearDown();

        // A body without an error key counts as success.
        assertNull(post(serve(200, "{\"emergencyNumber\":\"112\"}")));
    }

    @Test
    public void postErrorStatusCarriesCodeAndFor400TheBody() throws Exception {
        // For status 400 the raw body becomes the message. For 500 the message instead names the
        // expected and the found code.
        ApiError badRequest = (ApiError) post(serve(400, "pin missing"));
        assertEquals(400, (int) badRequest.getCode());
        assertEquals("pin missing", badRequest.getMessage());
        tearDown();

        ApiError serverError = (ApiError) post(serve(500, "boom"));
        assertEquals(500, (int) serverError.getCode());
        assertEquals("Expected response code 200, but found 500", serverError.getMessage());
    }

    @Test
    public void getEncodesParametersIntoTheQuery() throws Exception {
        String url = serve(200, "[]");
        Map<String, String> parameters = new LinkedHashMap<>();
        // A space becomes '+', the umlaut is percent-encoded as its two UTF-8 bytes, and '&' and
        // '=' inside a value are escaped, so the query splits only between entries, which keep
        // insertion order.
        parameters.put("name", "Anna Müller");
        parameters.put("hash", "a&b=c");

        Result result = new Result();
        new Api().get(new VideoAppointmentGetRequest(url, parameters), result.response());

        assertNull(result.await());
        assertEquals("name=Anna+M%C3%BCller&hash=a%26b%3Dc", receivedQuery);
        // An empty parameter map builds an empty string.
        assertEquals("", new VideoAppointmentGetRequest(url, new LinkedHashMap<String, String>()).buildParameters());
    }
}
