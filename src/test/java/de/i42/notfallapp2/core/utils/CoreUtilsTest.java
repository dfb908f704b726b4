/*
 * Covers several small helpers: showing an alert requested from a worker thread, LiveData bound to
 * one stored preference key, one-shot LiveData observation, date format and timestamp conversion,
 * and uppercase MD5 hex. Under Robolectric, work posted to the main looper runs only when the test
 * idles it, which is how the alert test separates posting from showing.
 */
package de.i42.notfallapp2.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    /** A push arrives on a worker thread; the alert must still show, on the main thread. */
    @Test
    public void alertFromWorkerThreadIsShownOnMainThread() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        activity.setTheme(android.R.style.Theme_DeviceDefault_Light);

        Thread worker = new Thread(() -> DialogHelper.alert("News", "Border crossing closed", activity));
        worker.start();
        worker.join();
        // After the worker has ended, no dialog exists yet, so the alert was posted to the main
        // looper rather than shown on the worker.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Running the posted main-thread work is what creates and shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Border crossing closed", shadowOf(dialog).getMessage().toString());
    }

    /** The location LiveData follows the stored string while observed. */
    @Test
    public void preferenceLiveDataFollowsItsKey() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        Observer<String> observer = seen::add;
        SharedPreferenceStringLiveData liveData = Preferences.getStringLiveData(app, "gps_location", "");

        liveData.observeForever(observer);
        // A write to a different key must not reach this observer.
        Preferences.set("other_key", "x", app);
        Preferences.set("gps_location", "50.1;8.6", app);
        liveData.removeObserver(observer);
        // This write comes after the observer is removed, so it must not be seen.
        Preferences.set("gps_location", "48.1;11.5", app);

        // Nothing while the key is unset, then only its own stored value while observed.
        assertEquals(1, seen.size());
        assertEquals("50.1;8.6", seen.get(0));
    }

    @Test
    public void observeOnceDeliversOnlyTheFirstValue() {
        MutableLiveData<Integer> liveData = new MutableLiveData<>();
        List<Integer> seen = new ArrayList<>();
        // observeOnce drops its observer after the first value, so the second setValue reaches
        // nothing and no observers remain.
        LiveDataUtils.observeOnce(liveData, seen::add);
        liveData.setValue(1);
        liveData.setValue(2);

        assertEquals(1, seen.size());
        assertFalse(liveData.hasObservers());
    }

    /** Birthday from the screen format to the API format and to the epoch seconds sent on. */
    @Test
    public void dateConversions() {
        assertEquals("1985-03-07", DateHelper.convertDate("07.03.1985", "dd.MM.yyyy", "yyyy-MM-dd"));
        // Unparseable input yields an empty string instead of an exception.
        assertEquals("", DateHelper.convertDate("not a date", "dd.MM.yyyy", "yyyy-MM-dd"));

        // The result is in seconds and is checked through calendar fields in the default zone, so
        // the test does not depend on that zone's offset.
        long seconds = Long.parseLong(DateHelper.convertDateToTimeStamp("1985-03-07", "-"));
        Calendar actual = Calendar.getInstance();
        actual.setTimeInMillis(seconds * 1000);
        assertEquals(1985, actual.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, actual.get(Calendar.MONTH));
        assertEquals(7, actual.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void md5IsUppercaseAndKeepsLeadingZeros() {
        // The hex is uppercase and always 32 digits long.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Algorithm.getMd5("abc"));
        // MD5("jk8ssl") starts with a zero byte.
        assertEquals("0000000018E6137AC2CAAB16074784A6", Algorithm.getMd5("jk8ssl"));
    }
}
