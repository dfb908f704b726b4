package de.i42.notfallapp2.invoiceclaim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.document.SpinnersGetRequest;
import de.i42.notfallapp2.document.SpinnersResponse;
import de.i42.notfallapp2.insurancecard.Insurant;
import de.i42.notfallapp2.invoiceclaim.generalapi.DocumentClaimGeneralGetRequest;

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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InvoiceClaimRequestsTest {

    private HttpServer server;
    private String base;
    private final List<String> requests = new ArrayList<>();

    private void serve(String path, String json) {
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("X-i42AccountToken"));
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/user";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private <T extends ApiResponse> T await(CountDownLatch latch, T response) throws InterruptedException {
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        return response;
    }

    private ApiResponseListener countDown(CountDownLatch latch) {
        return new ApiResponseListener() {
            @Override public void onFinish(ApiResponse response) { latch.countDown(); }
            @Override public void onFail(Exception e) { }
        };
    }

    @Test
    public void loadsInsurantsThenClaimsWithTheLoginToken() throws Exception {
        serve("/user/spinners", "{\"apiTimestamp\":1,\"data\":{\"insurantList\":[{\"id\":\"a\",\"name\":\"Anna\"},{\"id\":\"b\",\"name\":\"Ben\"}],\"typeList\":[]}}");
        serve("/user/invoices", "[{\"id\":\"c1\",\"description\":\"Dentist\",\"status\":20,\"created\":1700000000,\"timeZone\":\"UTC\",\"insurantId\":\"b\",\"date\":1700000000}]");
        Application app = RuntimeEnvironment.getApplication();
        Api api = new Api();

        CountDownLatch insurantsLoaded = new CountDownLatch(1);
        SpinnersResponse spinners = new SpinnersResponse(countDown(insurantsLoaded));
        api.get(new SpinnersGetRequest(app, base, "T0K", new HashMap<>()), spinners);
        List<Insurant> insurants = await(insurantsLoaded, spinners).getInsurants();

        InvoiceClaimViewModel viewModel = new InvoiceClaimViewModel(app);
        viewModel.setInsurantLists(insurants);
        Insurant probe = new Insurant();
        probe.id = "b";
        assertTrue(viewModel.getInsurantListForSearch().contains(probe));

        CountDownLatch claimsLoaded = new CountDownLatch(1);
        InvoiceClaimListResponse claims = new InvoiceClaimListResponse(countDown(claimsLoaded));
        api.get(new DocumentClaimGeneralGetRequest(app, base + "/invoices", "T0K", new HashMap<>()), claims);
        InvoiceClaim claim = await(claimsLoaded, claims).invoiceClaimList.get(0);

        assertEquals("Dentist", claim.description);
        assertEquals("b", claim.insurantId);
        assertEquals(List.of("/user/spinners T0K", "/user/invoices T0K"), requests);
    }
}
