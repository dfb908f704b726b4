/*
 * Tests the blood-pressure chart screen: two readings are stored through the repository, the test
 * navigates from the health screen to the readings table, then taps the chart icon. The chart
 * view's width must match the bar layout computed for those readings. WorkManager is set up first,
 * and closeDatabase resets the HealthDatabase singleton so each test opens a fresh database.
 */
package de.i42.notfallapp2.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The chart icon over the readings table opens the bar chart, sized to the stored readings. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureChartScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Closes the database and nulls the private static "instance" field by reflection, so the next
     * getInstance builds a new database.
     */
    @After
    public void closeDatabase() throws Exception {
        HealthDatabase.getInstance(app).close();
        Field instance = HealthDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Builds an unsaved reading with fixed type and heart rate; time uses the "dd-MM-yyyy
     * HH:mm:ss" shape seen in these tests.
     */
    private static BloodPressure reading(String sys, String dia, String time) {
        BloodPressure bloodPressure = new BloodPressure();
        bloodPressure.type = "KN-550BT";
        bloodPressure.sys = sys;
        bloodPressure.dia = dia;
        bloodPressure.heartRate = "70";
        bloodPressure.time = time;
        return bloodPressure;
    }

    /**
     * Waits at most 300 rounds of 10 ms for the view to become visible, running main-looper tasks
     * between checks; on timeout it returns without failing.
     */
    private static void waitFor(View view) throws InterruptedException {
        for (int i = 0; i < 300 && view.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theChartIconShowsTheBarsOfTheStoredReadings() throws Exception {
        // getInstance throws IllegalStateException when WorkManager is not yet initialized; only
        // then is a default configuration installed, so a run that already set it up is left
        // alone.
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYetInitialized) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        new BloodPressureRepository(app).insert(Arrays.asList(reading("120", "80", "01-03-2024 08:00:00"),
                reading("135", "85", "02-03-2024 08:00:00")));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Opens the health screen, then the tap on layout_data opens the readings table whose
        // toolbar holds the chart icon.
        activity.onHealthClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment health = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        health.getView().findViewById(R.id.layout_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.app_image_health_chart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment chartScreen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The chart screen shows blood_pressure_layout once its data has loaded, so the chart is
        // measured only after that.
        waitFor(chartScreen.getView().findViewById(R.id.blood_pressure_layout));
        shadowOf(Looper.getMainLooper()).idle();

        BloodPressureBarChartView chart = chartScreen.getView().findViewById(R.id.health_bar_chart);
        // Two readings of one month: bars at 300 and 330, then 490 and 520, each followed by a gap of 160.
        assertEquals(680, chart.getWidth());
        // A positive height shows the chart was laid out, not merely created.
        assertTrue(chart.getHeight() > 0);
    }
}
