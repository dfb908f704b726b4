/*
 * Walks from the "More" tab through its popup into the settings screen, and checks that a start
 * screen chosen in the settings grid decides which fragment a new AppActivity shows. start
 * prepares WorkManager, builds AppActivity and drains the main looper. findText searches a view
 * tree depth-first for the first TextView with the given text. The test first checks that a
 * recreated activity has no popup, then opens the popup again, follows its settings row, clicks
 * grid cells and starts a second activity. tearDown sets the start screen index back to 0, so
 * later tests begin on the default screen.
 */
package de.i42.notfallapp2.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.fragment.EmergencyCallFragment;
import de.i42.notfallapp2.fragment.SettingsFragment;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The "More" tab opens the popup; its settings entry opens the settings, whose grid picks the start screen. */
@RunWith(RobolectricTestRunner.class)
public class MorePopupAndStartScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DefaultConfig.getInstance(app).setStartScreenIndex(0);
    }

    private ActivityController<AppActivity> start() {
        try {
            // getInstance throws IllegalStateException when WorkManager is not yet initialized,
            // and only then is it initialized with a default configuration.
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYetInitialized) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * contentEquals matches any CharSequence, including styled text, by its characters. The method
     * returns null when no view in the subtree matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theMoreEntryOpensSettingsWhereTheChosenStartScreenIsShownOnTheNextStart() {
        Preferences.set(SharedPreferenceLocationProvider.PREF_KEY_LAST_LOCATION, "48.1,11.5,1700000000000", app);
        ActivityController<AppActivity> controller = start();

        // A popup that the system recreates closes.
        controller.get().findViewById(R.id.tab_bar_item_5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate returns the new activity instance, and later lookups must use it, not the
        // activity from before.
        AppActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // "MorePopup" is the tag the popup dialog fragment is found by, so null means the
        // recreated activity shows no popup.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MorePopup"));

        activity.findViewById(R.id.tab_bar_item_5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MorePopup");
        assertNotNull(popup);
        View settingsRow = findText(popup.getDialog().getWindow().getDecorView(), app.getString(R.string.more_popup_settings));
        ((View) settingsRow.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof SettingsFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MorePopup") == null);

        GridView grid = shown.getView().findViewById(R.id.grid_view);
        // The grid is measured and laid out by hand so that it creates its child cells. Without
        // this, getChildAt would return null and there would be no cell to click.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // A cell the grid hands back for another position picks that position.
        grid.getAdapter().getView(2, grid.getChildAt(grid.getChildCount() - 1), grid).performClick();
        assertEquals(2, DefaultConfig.getInstance(app).getStartScreenIndex());
        grid.getChildAt(1).performClick(); // "Emergency call"
        // Clicking cell 1 overwrites the earlier choice of 2, so the last click decides the stored
        // index.
        assertEquals(1, DefaultConfig.getInstance(app).getStartScreenIndex());

        // A second start builds a fresh AppActivity, which must open on the stored index 1,
        // EmergencyCallFragment.
        Fragment startScreen = start().get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(startScreen), startScreen instanceof EmergencyCallFragment);
    }
}
