/*
 * Drives the country info fragment against a local HTTP server that stands in for the list, note
 * and data endpoints, then follows a note and a section into their detail activities. setUp starts
 * the server on a free port and writes a DefaultConfig subclass into the singleton's static field
 * so that the three country info URLs point at the server. It also clears the stored country and
 * last location, and it routes uncaught exceptions from every thread into a list. serve records
 * each request body by path, and await idles the main looper until a condition holds. tearDown
 * stops the server, restores the handler and nulls the singleton field.
 */
package de.i42.notfallapp2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.countryinfo.activity.InfoDetailActivity;
import de.i42.notfallapp2.countryinfo.activity.NoteDetailActivity;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Country info screen: the country list comes from the server, the located (here: fallback)
 * country is chosen, its notes and topics are loaded and open their detail pagers.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryInfoFragmentTest {
    private HttpServer server;
    private Application app;
    /**
     * Holds the last request body per endpoint path; it is a concurrent map because the server's
     * handler thread writes it while the test thread reads it.
     */
    private final Map<String, String> requests = new ConcurrentHashMap<>();
    /**
     * Collects throwables reported by the default uncaught exception handler from setUp, from any
     * thread; the test ends by asserting the list is empty.
     */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * Holds the handler that was in place before setUp replaced it, so tearDown can put it back.
     */
    private Thread.UncaughtExceptionHandler savedHandler;

    /**
     * Registers a handler that stores the UTF-8 request body under the path, replacing any earlier
     * body, and answers 200 with the given JSON.
     */
    private void serve(String path, String json) {
        server.createContext(path, exchange -> {
            requests.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The declared length is the byte count of the UTF-8 encoding, so exactly those bytes
            // must be written next.
            exchange.sendResponseHeaders(200, out.length);
            // Closing the response stream finishes the exchange.
            try (OutputStream stream = exchange.getResponseBody()) { stream.write(out); }
        });
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        // getAddress reports the port that was actually bound, which every overridden URL below is
        // built on.
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // Only the three country info URLs are overridden; every other setting comes from the
        // normal DefaultConfig built for the app.
        ReflectionHelpers.setStaticField(DefaultConfig.class, "ourInstance", new DefaultConfig(app) {
            @Override public String getUrlCountryInfoData() { return base + "/data"; }
            @Override public String getUrlCountryInfoNote() { return base + "/note"; }
            @Override public String getUrlCountryInfoList() { return base + "/list"; }
        });
        // A stored country id of 0 forces the fragment to pick a country itself, and the empty
        // last location leaves it with no known position.
        Preferences.set("LastCountrySelectedInCountryInfo", 0, app);
        Preferences.set(SharedPreferenceLocationProvider.PREF_KEY_LAST_LOCATION, "", app);
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads would not fail the test by themselves, so they are
        // collected here and checked at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        // Nulls the singleton so the overridden URLs do not remain in the static field after this
        // test.
        ReflectionHelpers.setStaticField(DefaultConfig.class, "ourInstance", null);
    }

    /**
     * Checks the condition, then up to 200 times sleeps 50 ms and idles the main looper so
     * callbacks posted from network threads run. That gives roughly 10 seconds before the final
     * assertion fails the test.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The page of the detail pager whose loaded HTML contains the text, or null. */
    private static String loadedHtml(FragmentActivity activity, int webViewId, String text) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Skips pages whose view does not exist yet or any more.
            if (page.getView() == null) continue;
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) page.getView().findViewById(webViewId)).getLastLoadDataWithBaseURL();
            // The last loadDataWithBaseURL call is null until a page loads something; the first
            // page whose HTML contains the text wins.
            if (loaded != null && loaded.data.contains(text)) return loaded.data;
        }
        return null;
    }

    @Test
    public void choosesFallbackCountryAndOpensNoteAndSectionDetails() throws Exception {
        // Two countries, Germany with id 49 and Austria with id 43, given in that order.
        serve("/list", "{\"data\":{\"countryList\":[{\"id\":49,\"name\":\"Germany\",\"iso\":\"DE\"},"
                + "{\"id\":43,\"name\":\"Austria\",\"iso\":\"AT\"}]}}");
        // Two notes, id 3 (Strike) and id 5 (Heat, text "Drink").
        serve("/note", "{\"data\":{\"note\":[{\"id\":3,\"type_id\":4,\"headline\":\"Strike\",\"text\":\"Trains\","
                + "\"start\":1700000000},{\"id\":5,\"type_id\":3,\"headline\":\"Heat\",\"text\":\"Drink\",\"start\":1700000000}]}}");
        // One topic holds sections 10 (Doctors, sort 1) and 11 (Pharmacies, sort 2), and each
        // section has one brick in subsection 100 (Berlin).
        serve("/data", "{\"data\":{\"topic\":[{\"id\":1,\"name\":\"Health\",\"sort\":1}],"
                + "\"section\":[{\"id\":10,\"name\":\"Doctors\",\"sort\":1},{\"id\":11,\"name\":\"Pharmacies\",\"sort\":2}],"
                + "\"subsection\":[{\"id\":100,\"name\":\"Berlin\",\"sort\":1}],"
                + "\"brick\":[{\"id\":1,\"text\":\"Call 112\",\"topic_id\":1,\"section_id\":10,\"sub_section_id\":100},"
                + "{\"id\":2,\"text\":\"Open late\",\"topic_id\":1,\"section_id\":11,\"sub_section_id\":100}]}}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CountryInfoFragment countryInfo = new CountryInfoFragment();
        // commitNow runs the transaction synchronously, so the fragment's views exist before the
        // spinner is looked up.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, countryInfo).commitNow();

        // Without a known position Germany is chosen; the list is sorted by name.
        Spinner spinner = activity.findViewById(R.id.country_spinner);
        // The note and data requests show that the fragment went on to load content after the list
        // arrived.
        await(() -> spinner.getCount() == 2 && requests.containsKey("/note") && requests.containsKey("/data"));
        assertEquals("Germany", spinner.getSelectedItem());
        // The chosen country id is stored under the same preference key that setUp reset to 0.
        assertEquals(49, Preferences.get("LastCountrySelectedInCountryInfo", 0, app));
        // The note request body carries the country id in a JSON array, here [49].
        assertTrue(requests.get("/note").contains("[49]"));

        ListView notes = activity.findViewById(R.id.list_view);
        await(() -> notes.getAdapter().getCount() == 2);
        // Builds the row at position 1 and clicks it, which must start the note detail activity.
        notes.getAdapter().getView(1, null, notes).performClick();
        Intent noteDetail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteDetailActivity.class.getName(), noteDetail.getComponent().getClassName());
        // The intent carries the note ids in the order 5, 3.
        assertEquals(List.of(5, 3), noteDetail.getIntegerArrayListExtra("EXTRA_NOTE_IDS"));
        // A note page that the system recreates shows its note again.
        ActivityController<NoteDetailActivity> noteDetails = Robolectric.buildActivity(NoteDetailActivity.class, noteDetail).setup();
        // "Drink" is the text of note 5; recreate then rebuilds the activity as the system would,
        // and the second wait proves the page loads again.
        await(() -> loadedHtml(noteDetails.get(), R.id.text, "Drink") != null);
        noteDetails.recreate();
        await(() -> loadedHtml(noteDetails.get(), R.id.text, "Drink") != null);

        // The topics page is the child fragment whose list_view is an ExpandableListView; get()
        // throws if no such page has a view.
        ExpandableListView topics = (ExpandableListView) countryInfo.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().findViewById(R.id.list_view) instanceof ExpandableListView)
                .findFirst().get().getView().findViewById(R.id.list_view);
        // One group for the single topic "Health".
        await(() -> topics.getExpandableListAdapter().getGroupCount() == 1);
        // Child 1 of group 0 is Pharmacies, the section with sort 2; its row is built as the last
        // child and then clicked.
        View pharmacies = topics.getExpandableListAdapter().getChildView(0, 1, true, null, topics);
        pharmacies.performClick();
        Intent sectionDetail = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), sectionDetail.getComponent().getClassName());
        assertEquals("Health", sectionDetail.getStringExtra("EXTRA_TOPIC_NAME"));
        // Section ids come in the order 11, 10.
        assertEquals(List.of(11, 10), sectionDetail.getIntegerArrayListExtra("EXTRA_SECTION_IDS"));

        // A section page that the system recreates shows its section, and each subsection once.
        ActivityController<InfoDetailActivity> sectionDetails = Robolectric.buildActivity(InfoDetailActivity.class, sectionDetail).setup();
        await(() -> loadedHtml(sectionDetails.get(), R.id.web_view, "<h1>Pharmacies</h1>") != null);
        sectionDetails.recreate();
        await(() -> loadedHtml(sectionDetails.get(), R.id.web_view, "<h1>Pharmacies</h1>") != null);
        // About 400 ms of extra sleeping and idling lets any late second load arrive before the
        // page is inspected.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String page = loadedHtml(sectionDetails.get(), R.id.web_view, "<h1>Pharmacies</h1>");
        // Equal first and last positions mean the Berlin subsection heading is not repeated on the
        // page.
        assertEquals(page.indexOf("<h2>Berlin</h2>"), page.lastIndexOf("<h2>Berlin</h2>"));
        assertEquals(List.of(), crashes);
    }
}
