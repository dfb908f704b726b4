/*
 * Covers the invoice entries of AppActivity. The archive test serves a spinner list, three claims
 * and two claim details from a local HTTP server whose handlers keep the last account token
 * header. It points the user data URL preference at that server and stores a login token, then
 * checks the newest-first order, the token, and the details of two claims. The submit test checks
 * the picker intent that the submit button starts. start initialises WorkManager if needed, builds
 * the activity and idles, and shown and view read from the fragment in the container.
 */
package de.i42.notfallapp2.fragment;

import static de.i42.notfallapp2.documents.model.db.TestDocumentDatabase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.documents.activity.OptionPickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The invoice entries of the app shell: claim archive (list → detail) and "submit invoice". */
@RunWith(RobolectricTestRunner.class)
public class InvoiceScreensTest {

    private HttpServer server;
    /**
     * Holds the X-i42AccountToken header of the latest request to any served path; it is null
     * until a request arrives.
     */
    private String token;

    @After
    public void tearDown() {
        // The submit test never creates a server, so the field can be null here.
        if (server != null) server.stop(0);
    }

    private void serve(String path, String json) {
        server.createContext(path, exchange -> {
            // Each request overwrites the token, so the assertion sees the header of the most
            // recent call.
            token = exchange.getRequestHeaders().getFirst("X-i42AccountToken");
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
    }

    private static AppActivity start() {
        try {
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException e) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(AppActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static <T extends android.view.View> T view(AppActivity activity, int id) {
        return shown(activity).requireView().findViewById(id);
    }

    @Test
    public void archiveListsClaimsNewestFirstAndOpensTheDetails() throws Exception {
        // Handlers are registered before start; port 0 picks a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One insurant "a" (Anna) and no types.
        serve("/user/spinners", "{\"apiTimestamp\":1,\"data\":{\"insurantList\":[{\"id\":\"a\",\"name\":\"Anna\"}],\"typeList\":[]}}");
        // c1 was created at 1600000000 and c2 at 1700000000, and c3 has no created time. The
        // expected list order is therefore Pharmacy (c2), Dentist (c1), Optician (c3).
        serve("/user/invoices", "["
                + "{\"id\":\"c1\",\"description\":\"Dentist\",\"status\":20,\"created\":1600000000,\"timeZone\":\"UTC\",\"insurantId\":\"a\",\"date\":1600000000},"
                + "{\"id\":\"c2\",\"description\":\"Pharmacy\",\"status\":100,\"created\":1700000000,\"timeZone\":\"UTC\",\"insurantId\":\"a\",\"date\":1700000000},"
                + "{\"id\":\"c3\",\"description\":\"Optician\",\"status\":20,\"timeZone\":\"UTC\",\"insurantId\":\"a\",\"date\":1650000000}]");
        // Detail of c2: its two invoice numbers fill the grid, and 12.5 is the amount shown in
        // cost_1.
        serve("/user/invoices/c2", "{\"info\":\"Paid out\",\"invoice\":12.5,\"invoice_currency\":\"EUR\",\"benefit\":10,"
                + "\"benefit_currency\":\"EUR\",\"excess\":2.5,\"excess_currency\":\"EUR\",\"invoice_date\":1700000000,"
                + "\"timeZone\":\"UTC\",\"invoices\":[\"INV-7\",\"INV-8\"]}");
        // Detail of c3 has no amounts or dates, only info text, currencies and one invoice number.
        serve("/user/invoices/c3", "{\"info\":\"In review\",\"invoice_currency\":\"EUR\",\"benefit_currency\":\"EUR\","
                + "\"excess_currency\":\"EUR\",\"timeZone\":\"UTC\",\"invoices\":[\"INV-9\"]}");
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        DefaultConfig config = DefaultConfig.getInstance(app);
        // The user data base URL ends in /user, so the app's calls reach /user/spinners,
        // /user/invoices and /user/invoices/{id}.
        Preferences.set(config.getPrefLoginUserDataUrlKey(), "http://127.0.0.1:" + server.getAddress().getPort() + "/user", app);
        Preferences.set(config.getPrefLoginTokenKey(), "T0K", app);
        AppActivity activity = start();

        activity.onInvoiceArchiveClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof InvoiceClaimFragment);
        RecyclerView list = view(activity, R.id.recycler_view);
        // The claims load asynchronously, so the test waits until the adapter exists and holds all
        // three.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition returns.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Pharmacy", ((TextView) first.itemView.findViewById(R.id.description)).getText().toString());
        // Checked after the list has loaded, so at least one request carried the stored token.
        assertEquals("T0K", token);

        first.itemView.findViewById(R.id.main_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof InvoiceClaimItemDetailFragment);
        GridView invoices = view(activity, R.id.grid_view);
        await(() -> invoices.getAdapter() != null);
        assertEquals(2, invoices.getAdapter().getCount());
        assertEquals("Paid out", ((TextView) view(activity, R.id.info)).getText().toString());
        // String.format uses the default locale, so the expected text follows the same decimal
        // separator, for example 12.50.
        assertEquals(String.format("%.2f", 12.5), ((TextView) view(activity, R.id.cost_1)).getText().toString());

        // A claim without a creation time comes last and opens too.
        activity.onInvoiceArchiveClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView again = view(activity, R.id.recycler_view);
        await(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 3);
        again.measure(0, 0);
        again.layout(0, 0, 1000, 2000);
        // Position 2 is the last row, which belongs to the claim with no creation time.
        View last = again.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Optician", ((TextView) last.findViewById(R.id.description)).getText().toString());
        last.findViewById(R.id.main_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof InvoiceClaimItemDetailFragment);
        // The detail info loads asynchronously, so the test waits for the text instead of reading
        // it once.
        await(() -> "In review".equals(((TextView) view(activity, R.id.info)).getText().toString()));
    }

    @Test
    public void submitInvoiceOpensThePickerInSubmitInvoiceMode() {
        AppActivity activity = start();
        activity.onSubmitInvoiceClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof SubmitInvoiceFragment);
        // Clears intents started earlier so that the next started activity is the one from the
        // button.
        shadowOf(activity).clearNextStartedActivities();

        view(activity, R.id.submit_button).performClick();

        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptionPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra(OptionPickerActivity.EXTRA_IS_IT_SUBMIT_INVOICE, false));
        // The default of -1 tells an absent extra apart from the expected 0.
        assertEquals(0, picker.getIntExtra(OptionPickerActivity.EXTRA_IS_IT_STARTED_FOR_RESULT, -1));
    }
}
