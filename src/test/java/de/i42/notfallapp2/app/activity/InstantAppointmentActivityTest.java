/*
 * Drives the booking through the real activities under Robolectric against a local HTTP server.
 * The test points the video chat v2 API preference at localhost:8080 and fills the User singleton.
 * It then opens PopupActivity with the green symptom check fragment, clicks continue and waits for
 * the activity it starts. That intent builds InstantAppointmentActivity, whose web view and title
 * must both hold the waiting room URL made from the hash now stored in the config. The server is
 * stopped in finally even when an assertion fails.
 */
package de.i42.notfallapp2.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.fragment.SymptomCheckGreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * The waiting room: continue on a green symptom check books a direct call at the stand-in server,
 * and the waiting room loads the page that the booking names.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantAppointmentActivityTest {

    @Test
    public void continueBooksADirectCallAndTheWaitingRoomLoadsItsPage() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            DefaultConfig config = DefaultConfig.getInstance(app);
            Preferences.set(config.getPrefBackendVideoChatV2ApiKey(), "http://localhost:8080/videochat/v2", app);
            Preferences.set(config.getPrefVideoChatClient(), "travel-basic", app);
            User user = User.getInstance(app);
            user.setFirstname("Anna");
            user.setLastname("Berg");
            user.setBirthday("1980-05-04");
            user.setEKVNr("A123");
            user.setEMail("anna@example.org");
            Intent green = new Intent(app, PopupActivity.class)
                    .putExtra(PopupActivity.EXTRA_FRAGMENT_NAME, SymptomCheckGreenFragment.class.getName());
            PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, green).setup().get();

            popup.findViewById(R.id.continue_button).performClick();
            // The booking reply comes back asynchronously, so the loop sleeps and drains the main
            // looper up to 200 times, 50 ms apart, about ten seconds in all, until the popup has
            // started an activity.
            for (int i = 0; i < 200 && shadowOf(popup).peekNextStartedActivity() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The popup must close itself once it has started the waiting room.
            assertTrue(popup.isFinishing());
            Intent started = shadowOf(popup).getNextStartedActivity();
            InstantAppointmentActivity room = Robolectric.buildActivity(InstantAppointmentActivity.class, started).setup().get();

            // The hash is read only now, after the booking reply has been handled, so the expected
            // URL matches what the booking stored.
            String page = "http://localhost:8080/waitingroom?hash=" + config.getVideoAppointmentHash();
            assertEquals(page, shadowOf((WebView) room.findViewById(R.id.web_view)).getLastLoadedUrl());
            assertEquals(page, ((TextView) room.findViewById(R.id.title)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
