/*
 * Runs the country repositories against a local JDK HttpServer on a free port. A DefaultConfig
 * subclass points the info data, note and list URLs at that server. serve records each request as
 * path, account token header and body, then answers with fixed JSON. The loads are asynchronous:
 * tests either wait on a CountDownLatch released by the listener callbacks or poll the database
 * from a worker thread, then check the stored rows and the request that was sent.
 */
package de.i42.notfallapp2.countryinfo.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.countryinfo.model.Country;
import de.i42.notfallapp2.countryinfo.model.Note;
import de.i42.notfallapp2.countryinfo.model.Section;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Country list, country info tree and notes: POSTed to a local server and stored for the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryInfoRepositoryTest {
    private HttpServer server;
    private Application app;
    private DefaultConfig config;
    /**
     * Written on the server's handler thread and read by the test after its wait returns.
     */
    private final List<String> requests = new ArrayList<>();

    /**
     * Registers a handler for path; each record joins path, the X-i42AccountToken header and the
     * UTF-8 body with spaces, e.g. "/data i42 {...}". The response length is the UTF-8 byte count,
     * so non-ASCII JSON would still be sent whole.
     */
    private void serve(String path, String json) {
        server.createContext(path, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(path + " " + exchange.getRequestHeaders().getFirst("X-i42AccountToken") + " " + body);
            byte[] out = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) { stream.write(out); }
        });
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back after start to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // Only the three country info URLs are overridden; every other setting comes from
        // DefaultConfig as built from app.
        config = new DefaultConfig(app) {
            @Override public String getUrlCountryInfoData() { return base + "/data"; }
            @Override public String getUrlCountryInfoNote() { return base + "/note"; }
            @Override public String getUrlCountryInfoList() { return base + "/list"; }
        };
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void infoDataLoadStoresTopicTreeBeforeListenerHears() throws Exception {
        serve("/data", "{\"data\":{\"topic\":[{\"id\":1,\"name\":\"Health\",\"sort\":1}],"
                + "\"section\":[{\"id\":10,\"name\":\"Doctors\",\"sort\":2},{\"id\":11,\"name\":\"Pharmacies\",\"sort\":1}],"
                + "\"subsection\":[{\"id\":100,\"name\":\"Madrid\",\"sort\":1}],"
                + "\"brick\":[{\"id\":1,\"text\":\"Call 112\",\"topic_id\":1,\"section_id\":10,\"sub_section_id\":100},"
                + "{\"id\":2,\"text\":\"Open late\",\"topic_id\":1,\"section_id\":11,\"sub_section_id\":100}]}}");
        final CountryInfoRepository repository = new CountryInfoRepository(app);
        final List<String> sections = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        repository.load(config, 7, new CountryInfoRepository.OnLoadListener() {
            @Override public void onCountryInfoLoadFinish() {
                // The listener itself queries sections of the first topic, so this passes only if
                // the tree is stored before onCountryInfoLoadFinish runs.
                for (Section section : repository.getSectionsByTopicId(repository.getTopics().get(0).id)) {
                    sections.add(section.name);
                }
                done.countDown();
            }
            // A failure also releases the latch, so await returns at once and the sections
            // assertion reports the failure instead of a timeout.
            @Override public void onCountryInfoLoadFail(Exception e) { done.countDown(); }
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Pharmacies (sort 1) comes before Doctors (sort 2).
        assertEquals(List.of("Pharmacies", "Doctors"), sections);
        // The body wraps the country id 7 in an array next to the language "en", and the token
        // header is "i42".
        assertEquals("/data i42 {\"data\":{\"country\":[7],\"language\":\"en\"}}", requests.get(0));
    }

    @Test
    public void notesLoadHandsOnEveryStoredNote() throws Exception {
        serve("/note", "{\"data\":{\"note\":[{\"id\":3,\"type_id\":4,\"headline\":\"Strike\",\"text\":\"Airports closed\","
                + "\"start\":1700000000}]}}");
        final List<Note> loaded = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        new NoteRepository(app).load(config, 5, new NoteRepository.OnLoadListener() {
            // Every note handed to the listener is kept so count and headline can be checked after
            // the wait.
            @Override public void onNoteLoadFinish(List<Note> notes) { loaded.addAll(notes); done.countDown(); }
            @Override public void onNoteLoadFailed(Exception e) { done.countDown(); }
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, loaded.size());
        assertEquals("Strike", loaded.get(0).headline);
    }

    @Test
    public void countryListRefreshAtStartFillsTableAndRawFileNamesCountries() throws Exception {
        serve("/list", "{\"data\":{\"countryList\":[{\"id\":44,\"name\":\"Spain\",\"iso\":\"ES\"}]}}");
        CountryRepository repository = new CountryRepository(app);

        repository.load(null, null, config, true);

        // Queries must not run on the main thread.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // Polls at most 100 times at 100 ms, about ten seconds, until row 44 appears, because load
        // returns before the table is filled.
        Country country = null;
        for (int i = 0; i < 100 && country == null; i++) {
            Thread.sleep(100);
            country = worker.submit(() -> repository.getById(44)).get();
        }
        worker.shutdown();
        assertEquals("ES", country.iso);
        // Names for ISO codes are read from a raw resource rather than the table: "DE" gives
        // Germany, and an unknown code gives an empty string.
        assertEquals("Germany", repository.getCountryByIsoFromRawResource("DE"));
        assertEquals("", repository.getCountryByIsoFromRawResource("XX"));
    }
}
