/*
 * Drives the consulting screen of AppActivity against StandInServer, counting HEAD requests on /
 * as reachability checks answered with 200. The test gives the active network internet capability,
 * points the video chat backend at localhost:8080 and fills in the user profile. It first leaves
 * the screen while a check runs and expects nothing to open. Then it presses book again, gets
 * PopupActivity with ArrangeAppointmentFragment, picks the first time, books and expects
 * ArrangeAppointmentRegisteredFragment next. The default time zone is set to Europe/Berlin and,
 * like the server, restored in finally.
 */
package de.i42.notfallapp2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.consulting.fragment.ArrangeAppointmentFragment;
import de.i42.notfallapp2.consulting.fragment.ArrangeAppointmentRegisteredFragment;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.view.AppEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The consulting screen's "book appointment" passes the reachability check against the configured
 * address (a local server here) and opens the booking form, which books.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultantBookingTest {

    /**
     * Like the chat test's wait, but each round also measures and lays out the decor view at 1080
     * by 1920, so views that create their children during layout have them when the tree is
     * searched.
     */
    private static void waitFor(Activity activity, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Depth-first search for a view with id action_button whose tag equals itemId as an Integer; a
     * tag of another type or value does not match. Returns the first match or null.
     */
    private static View actionButtonOfItem(View view, int itemId) {
        if (view.getId() == R.id.action_button && Integer.valueOf(itemId).equals(view.getTag())) return view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = actionButtonOfItem(((android.view.ViewGroup) view).getChildAt(i), itemId);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void bookAppointmentPassesTheReachabilityCheckAndBooks() throws Exception {
        // The zone in force before the test, put back in finally.
        TimeZone savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        StandInServer server = StandInServer.start(StandInServer.PORT);
        try {
            Context app = RuntimeEnvironment.getApplication();
            try {
                WorkManager.getInstance(app);
            } catch (IllegalStateException notYetInitialized) {
                WorkManager.initialize(app, new Configuration.Builder().build());
            }
            // The active network gets the internet capability so the app's connectivity check
            // passes.
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
            shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
            DefaultConfig config = DefaultConfig.getInstance(app);
            // The backend address the reachability check and booking calls go to.
            Preferences.set(config.getPrefBackendVideoChatV2ApiKey(), "http://localhost:8080/videochat/v2", app);
            Preferences.set(config.getPrefVideoChatClient(), "family-care", app);
            User user = User.getInstance(app);
            user.setFirstname("Anna");
            user.setLastname("Berg");
            user.setBirthday("1980-05-04");
            user.setEKVNr("A123");
            user.setEMail("anna@example.org");

            AtomicInteger checks = new AtomicInteger();
            // Each HEAD on / counts as one reachability check and gets 200 with an empty body.
            server.on("HEAD", "/", call -> {
                checks.incrementAndGet();
                call.send(200, "text/plain", new byte[0]);
            });
            AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            activity.onConsultantClick();
            // Waits for item 1's action button and for the time zone list the config has loaded.
            waitFor(activity, () -> actionButtonOfItem(activity.getWindow().getDecorView(), 1) != null && !config.getPrefTimeZoneList().isEmpty());
            // Activities started during setup are cleared so the checks below see only what the
            // click starts.
            shadowOf(activity).clearNextStartedActivities();

            // Leaving the screen while the reachability check runs opens nothing.
            actionButtonOfItem(activity.getWindow().getDecorView(), 1).performClick();
            // Leaves for the emergency screen right after the click, while the check is still
            // running.
            activity.onEmergencyClick();
            // The single check must have reached the server before the no-activity assertion means
            // anything.
            waitFor(activity, () -> checks.get() == 1);
            // About 500 ms more idling gives a late check result the chance to open an activity.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // peek leaves the queue as it is; nothing may have been started.
            assertNull(shadowOf(activity).peekNextStartedActivity());
            activity.onConsultantClick();
            // The consulting screen is built again, so the button is searched for anew.
            waitFor(activity, () -> actionButtonOfItem(activity.getWindow().getDecorView(), 1) != null);

            actionButtonOfItem(activity.getWindow().getDecorView(), 1).performClick();
            // Waits until the click starts something, then takes it off the queue.
            waitFor(activity, () -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent form = shadowOf(activity).getNextStartedActivity();
            assertEquals(ArrangeAppointmentFragment.class.getName(), form.getStringExtra(PopupActivity.EXTRA_FRAGMENT_NAME));

            // The form intent is launched in its own PopupActivity.
            PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, form).setup().get();
            Spinner time = popup.findViewById(R.id.appointment_time);
            // More than one entry with the first selected shows the times have loaded.
            waitFor(popup, () -> time.getSelectedItemPosition() == 0 && time.getCount() > 1);
            ((AppEditText) popup.findViewById(R.id.comment)).setText("Headache since yesterday");
            popup.findViewById(R.id.arrange_appointment_button).performClick();
            waitFor(popup, () -> shadowOf(popup).peekNextStartedActivity() != null);
            assertEquals(ArrangeAppointmentRegisteredFragment.class.getName(),
                    shadowOf(popup).getNextStartedActivity().getStringExtra(PopupActivity.EXTRA_FRAGMENT_NAME));
        } finally {
            // Runs even when an assertion fails, so the fixed port is freed and the zone restored
            // for later tests.
            server.stop();
            TimeZone.setDefault(savedZone);
        }
    }
}
