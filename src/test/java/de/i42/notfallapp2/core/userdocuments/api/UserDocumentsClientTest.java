/*
 * Checks how the user documents client lists documents. It sends a request to the list endpoint
 * appended to the configured base URL, with the account and user tokens as headers and the
 * language code in a JSON body, and parses the JSON array reply into Document objects. A local
 * server joins each request's token headers, content type and body into one pipe-separated string,
 * and a latch waits for the listener's success or failure before the assertions run.
 */
package de.i42.notfallapp2.core.userdocuments.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.core.userdocuments.api.model.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

@RunWith(RobolectricTestRunner.class)
public class UserDocumentsClientTest {

    @Test
    public void listsTheUserDocumentsWithBothTokens() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only the list path is served. It is the base URL, which ends with a slash, followed by
        // the endpoint name.
        server.createContext("/docs/list", exchange -> {
            seen.add(exchange.getRequestHeaders().getFirst("X-i42AccountToken") + "|"
                    + exchange.getRequestHeaders().getFirst("X-i42UserToken") + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                    + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            byte[] body = "[{\"serverId\":3,\"name\":\"Policy\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/docs/";
        // The finally block stops the server even when an assertion fails.
        try {
            UserDocumentsClient client = new UserDocumentsClient(new UserDocumentsClient.Configuration() {
                @Override public String getLanguageIsoCode() { return "en"; }
                @Override public String getBaseUrlString() { return base; }
                @Override public String getAccountToken() { return "acc"; }
                @Override public String getUserToken() { return "usr"; }
                @Override public String getDocumentContentEndpoint() { return "content"; }
                @Override public String getListDocumentsEndpoint() { return "list"; }
            });
            CountDownLatch done = new CountDownLatch(1);
            List<Document> listed = new ArrayList<>();
            client.listDocuments(new UserDocumentsClient.ListDocumentsListener() {
                @Override public void onListDocumentsSuccess(List<Document> documents) { listed.addAll(documents); done.countDown(); }
                // Failure also releases the latch, so an error surfaces as an empty list rather
                // than a timeout.
                @Override public void onFail(Exception e) { done.countDown(); }
            });

            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals(1, listed.size());
            assertEquals(3, listed.get(0).serverId);
            // The account token, then the user token, then the JSON content type, then a body
            // holding only the configured language code.
            assertEquals("acc|usr|application/json|{\"language\":\"en\"}", seen.get(0));
        } finally {
            server.stop(0);
        }
    }
}
