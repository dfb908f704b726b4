/*
 * Starts AppActivity under Robolectric with FlavorApplication and checks the home screen. It
 * checks that the default start screen is EmergencyHomeFragment, and that its emergency button
 * dials the stored phone number and records the call-a-doctor emergency state. start prepares
 * WorkManager, builds the activity through setup and drains the main looper, so posted fragment
 * transactions are done before any assertion.
 */
package de.i42.notfallapp2.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.application.FlavorApplication;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.EmergencyState;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.fragment.EmergencyHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FlavorApplication.class)
public class AppActivityTest {

    private static AppActivity start() {
        try {
            // getInstance throws IllegalStateException when WorkManager has not been initialized.
            // The catch then initializes it with a default configuration, so start works whether
            // or not it was set up before.
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYetInitialized) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theDefaultStartScreenIsTheHomeWithItsTiles() {
        AppActivity activity = start();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof EmergencyHomeFragment);
    }

    @Test
    public void theHomeEmergencyButtonMarksTheEmergencyAndDialsTheStoredNumber() {
        Context app = RuntimeEnvironment.getApplication();
        DefaultConfig config = DefaultConfig.getInstance(app);
        // With the login emergency number empty, the test expects the dial intent to carry the
        // phone number preference, 112.
        Preferences.set(config.getLoginEmergencyNumberKey(), "", app);
        Preferences.set(config.getPrefEmergencyPhoneKey(), "112", app);
        AppActivity activity = start();
        // Drops the intents started during setup, so the next started activity is the one the
        // click fires.
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.button).performClick();

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getData().toString());
        // Besides dialing, the click must have stored CALL_A_DOCTOR as the emergency state in the
        // config.
        assertEquals(EmergencyState.CALL_A_DOCTOR.getValue(), config.getEmergencyState());
    }
}
