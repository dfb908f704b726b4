/*
 * Robolectric tests of the tracking settings screen and the stored-locations list, each hosted by
 * show() in an empty FragmentActivity with commitNow so the views exist on return. The interval
 * test stores 300 seconds before the screen is built, taps the hour option, and reads the stored
 * value back through a fresh DefaultTrackingConfiguration. The new instance proves the choice
 * lives in app storage rather than in one object. The list test fills the location database on a
 * worker thread, then polls the main looper until the list shows both rows.
 */
package de.i42.notfallapp2.tracking.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.location.DefaultLocationRepositoryConfiguration;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.LocationRepository;
import de.i42.notfallapp2.location.model.db.LocationDatabase;
import de.i42.notfallapp2.tracking.model.DefaultTrackingConfiguration;
import de.i42.notfallapp2.tracking.view.TimeIntervalSelectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The tracking interval settings and the stored-locations list, on their own layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingScreensTest {

    /**
     * Returns the controller rather than the activity so a test can recreate it.
     */
    private ActivityController<FragmentActivity> show(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    @Test
    public void tappingAnIntervalStoresItAndMovesTheCheck() {
        // Stored before the fragment is created, so the five-minute option must be checked when
        // the screen opens.
        new DefaultTrackingConfiguration().setTrackingSelectedTimeInterval(300, RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> controller = show(TrackingSettingsFragment.create(new DefaultTrackingConfiguration()));
        FragmentActivity activity = controller.get();
        TimeIntervalSelectionView hour = activity.findViewById(R.id.tracking_time_interval_third);
        TimeIntervalSelectionView fiveMinutes = activity.findViewById(R.id.tracking_time_interval_first);
        assertTrue(fiveMinutes.isChecked());

        hour.performClick();

        DefaultTrackingConfiguration configuration = new DefaultTrackingConfiguration();
        // The tap stores 3600 seconds, moves the check to the hour option and clears it from five
        // minutes.
        assertEquals(3600, configuration.getTrackingTimeSelectedInterval(activity));
        assertTrue(hour.isChecked());
        assertEquals(false, fiveMinutes.isChecked());

        // A screen that the system recreates shows the stored choice again.
        FragmentActivity recreated = controller.recreate().get();
        assertTrue(((TimeIntervalSelectionView) recreated.findViewById(R.id.tracking_time_interval_third)).isChecked());
    }

    @Test
    public void locationListShowsStoredPositions() throws Exception {
        FragmentActivity activity = show(new TrackingLocationListFragment()).get();
        // The database calls run off the main thread; get() waits for them and rethrows any
        // failure from the task.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        worker.submit(() -> {
            // Clearing all tables first leaves exactly the two inserted rows to count.
            LocationDatabase.getInstance(activity).clearAllTables();
            LocationRepository repository = new LocationRepository(activity, new DefaultLocationRepositoryConfiguration(activity));
            repository.insert(new Location(40.5, -3.5, 1000));
            repository.insert(new Location(41.5, 2.5, 2000));
        }).get();
        worker.shutdown();

        ListView list = activity.findViewById(R.id.tracking_location_list);
        // Waits at most 100 rounds of 50 ms, about five seconds, idling the main looper so list
        // updates posted there can run.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        // The row at index 1 must be the second insert, shown as "(41.5, 2.5)".
        TextView coordinates = list.getAdapter().getView(1, null, list)
                .findViewById(R.id.tracking_location_list_item_coordinates_view);
        assertEquals("(41.5, 2.5)", coordinates.getText().toString());
    }
}
