/*
 * Checks that switching tabs and pressing back keep exactly one fragment view in the container,
 * and that back from a tab returns to the home screen without finishing the activity. The start
 * screen index is set to 0 before the activity is built, so home is the first screen. The test
 * then runs three rounds of tab 1 and back, followed by tab 4, and counts the container's children
 * after the last tab and after the final back.
 */
package de.i42.notfallapp2.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.fragment.CountryInfoFragment;
import de.i42.notfallapp2.fragment.EmergencyHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tabs and back leave only the screen being shown in the container, never a pile of homes. */
@RunWith(RobolectricTestRunner.class)
public class OneScreenInContainerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains the main looper after each click, so the fragment transaction has run before the next
     * click or assertion.
     */
    private void click(AppActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyTheCurrentScreenSitsInTheContainerAfterGoingAwayAndBack() {
        try {
            // getInstance throws IllegalStateException while WorkManager is uninitialized, and
            // only in that case is it initialized here.
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYetInitialized) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        DefaultConfig.getInstance(app).setStartScreenIndex(0);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = activity.findViewById(R.id.fragment_container);

        for (int i = 0; i < 3; i++) {
            click(activity, R.id.tab_bar_item_1);
            click(activity, R.id.app_back_button);
        }
        click(activity, R.id.tab_bar_item_4);

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof CountryInfoFragment);
        assertEquals(1, container.getChildCount());
        // The single child must be the shown fragment's own view, not a view left over from an
        // earlier screen.
        assertSame(shown.getView(), container.getChildAt(0));

        click(activity, R.id.app_back_button);
        shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof EmergencyHomeFragment);
        assertEquals(1, container.getChildCount());
        // Back from the country info tab lands on home, and it must not close the activity.
        assertFalse(activity.isFinishing());
    }
}
