/*
 * Runs ChatFragment inside PopupActivity against a JDK HttpServer on a free local port, set as the
 * text chat backend. The server records each request's auth header and body by path, answers
 * login, join and history loading with fixed JSON, and fails the first login and the first send
 * with 503. The test retries the login from the alert, checks the join and load requests, rebuilds
 * the view, and sends a message twice, once failing and once going through. waitFor idles the main
 * looper while network calls finish on other threads.
 */
package de.i42.notfallapp2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.view.AppEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Text chat with a consultant: login, join, polling the history and sending, against a local
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    /**
     * Started inside the test and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * Holds the token and body of the last request seen for each path, as "token body"; the
     * handler runs on server threads, hence the concurrent map.
     */
    private final Map<String, String> requests = new ConcurrentHashMap<>();

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
     * callbacks posted from network threads run; fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void chatLogsInJoinsTheNewestChatShowsTheHistoryAndSends() throws Exception {
        // offline makes the first send answer 503, loginDown the first login.
        AtomicBoolean offline = new AtomicBoolean(true);
        AtomicBoolean loginDown = new AtomicBoolean(true);
        // Port 0 lets the system pick a free port, read back below for the backend address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A missing header becomes the text "null" in the recorded string.
            requests.put(path, exchange.getRequestHeaders().getFirst("X-AUTH-TOKEN") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply = "{}";
            if (path.equals("/chat/user")) {
                // The login returns token session-1 and two chats, ids 3 and 5; the assertions
                // below expect the join to use 5.
                reply = "{\"result\":{\"user\":{\"id\":7,\"apiToken\":\"session-1\"},\"chat\":[{\"id\":3},{\"id\":5}]}}";
            } else if (path.equals("/chat/join")) {
                reply = "{\"result\":{\"user\":{\"id\":7},\"chat\":{\"id\":5}}}";
            } else if (path.equals("/chat/messages/load")) {
                reply = "[{\"id\":11,\"text\":\"How can we help?\",\"user\":{\"id\":9,\"email\":\"\",\"name\":\"Doc\",\"username\":\"doc\"},"
                        + "\"createdAt\":{\"timestamp\":1700000000}}]";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // getAndSet(false) returns true only on its first call, so each failure happens once
            // and later requests get 200.
            boolean down = path.equals("/chat/message/new") && offline.getAndSet(false)
                    || path.equals("/chat/user") && loginDown.getAndSet(false);
            exchange.sendResponseHeaders(down ? 503 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The backend URL ends in /chat, so the app's requests arrive with paths like /chat/user.
        Preferences.set(new DefaultConfig(app).getPrefBackendTextChatApiKey(),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/chat", app);
        User user = User.getInstance(app);
        user.setFirstname("Anna");
        user.setLastname("Berg");

        Intent intent = new Intent(app, PopupActivity.class);
        // PopupActivity hosts the fragment whose class name it gets in this extra.
        intent.putExtra(PopupActivity.EXTRA_FRAGMENT_NAME, ChatFragment.class.getName());
        ActivityController<PopupActivity> controller = Robolectric.buildActivity(PopupActivity.class, intent).setup();
        PopupActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_message_list);

        // The first login fails; the alert's retry logs in and joins.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alert's positive button retries the login after the 503.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Welcome message in front of the one-message history.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The join carries the login's session token and chat id 5 in its body.
        assertEquals("session-1 {\"chatId\":5}", requests.get("/chat/join"));
        // The login is sent with the token from the config_chat_get_user_token string.
        assertTrue(requests.get("/chat/user").startsWith(app.getString(R.string.config_chat_get_user_token) + " "));
        // Drops the recorded "session-1 " prefix to parse the body as JSON.
        JSONObject load = new JSONObject(requests.get("/chat/messages/load").substring("session-1 ".length()));
        assertEquals(5, load.getInt("chatId"));
        assertEquals(7, load.getInt("userId"));

        // A rebuilt view shows the same history with one welcome message.
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment chat = fragments.getFragments().get(0);
        // Detaching and attaching destroys and rebuilds the fragment's view without a new
        // fragment; commitNow applies each step at once.
        fragments.beginTransaction().detach(chat).commitNow();
        fragments.beginTransaction().attach(chat).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rebuilt = activity.findViewById(R.id.recyclerview_message_list);
        // Still two items: the rebuilt view does not add a second welcome message.
        assertEquals(2, rebuilt.getAdapter().getItemCount());

        AppEditText input = activity.findViewById(R.id.edit_text);
        input.setText("I have a fever");
        // The first send fails and keeps the text for another try.
        activity.findViewById(R.id.send_button).performClick();
        // Waits until the failing send has reached the server.
        waitFor(() -> requests.containsKey("/chat/message/new"));
        // About 200 ms more idling lets the failure be handled before the text is checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("I have a fever", input.getText().toString());
        // Clearing the record lets the wait below see only the second send.
        requests.remove("/chat/message/new");
        activity.findViewById(R.id.send_button).performClick();
        // The cleared input together with the request marks the send as done.
        waitFor(() -> requests.containsKey("/chat/message/new") && input.getText().length() == 0);
        JSONObject sent = new JSONObject(requests.get("/chat/message/new").substring("session-1 ".length()));
        assertEquals("I have a fever", sent.getString("text"));
        assertEquals(5, sent.getInt("chatId"));

        // Ends the activity's lifecycle before tearDown stops the server.
        controller.pause().stop().destroy();
    }
}
