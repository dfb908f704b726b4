package de.i42.notfallapp2.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The supplier search GET: ready-made URL, account token header, bare array answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplierListGetRequestTest {

    @Test
    public void getsSuppliersWithAccountToken() throws Exception {
        final List<String> seen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("X-i42AccountToken"));
            byte[] body = ("[{\"id\":\"1\",\"distance\":\"0.4\",\"name_1\":\"Clinic\",\"name_2\":\"\",\"kind\":\"Doctor\","
                    + "\"latitude\":\"40.4\",\"longitude\":\"-3.7\"}]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/suppliers/lat/40.4/lng/-3.7/en";
        final CountDownLatch done = new CountDownLatch(1);
        final SupplierListResponse response = new SupplierListResponse(new ApiResponseListener() {
            @Override public void onFinish(ApiResponse r) { done.countDown(); }
            @Override public void onFail(Exception e) { done.countDown(); }
        });

        new Api().get(new SupplierListGetRequest(RuntimeEnvironment.getApplication(), url, "token-1", new HashMap<>()), response);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        server.stop(0);
        assertEquals(List.of("/api/suppliers/lat/40.4/lng/-3.7/en token-1"), seen);
        assertEquals("Clinic", response.supplierList.get(0).name_1);
    }
}
