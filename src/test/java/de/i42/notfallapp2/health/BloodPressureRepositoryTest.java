/*
 * Tests BloodPressureRepository against the Room-backed HealthDatabase: readings inserted in two
 * batches must come back oldest first through LiveData. The objects passed to insert must carry
 * their new ids, so a later updateIsUploaded on the same objects marks exactly those rows. After
 * each test the database is closed and its singleton field cleared.
 */
package de.i42.notfallapp2.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Android context and main looper that Room and LiveData need here.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clears HealthDatabase's static "instance" by reflection after closing it, so rows never leak
     * into the next test.
     */
    @After
    public void closeDatabase() throws Exception {
        HealthDatabase.getInstance(context).close();
        Field instance = HealthDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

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
     * Observes forever, idles the main looper up to 500 times 10 ms until a non-null value
     * arrives, then removes the observer. A null emission counts as no value, and on timeout null
     * is returned.
     */
    private static <T> T await(LiveData<T> liveData) throws InterruptedException {
        final Object[] value = {null};
        Observer<T> observer = v -> value[0] = v;
        liveData.observeForever(observer);
        for (int i = 0; i < 500 && value[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        liveData.removeObserver(observer);
        return (T) value[0];
    }

    @Test
    public void insertedReadingsAreListedOldestFirstAndMarkedUploadedByTheirNewIds() throws Exception {
        BloodPressureRepository repository = new BloodPressureRepository(context);
        BloodPressureDao dao = HealthDatabase.getInstance(context).bloodPressureDao();
        // A fresh database has no last reading, so this also proves the previous test's rows are
        // gone.
        assertNull(dao.findLastBloodPressure());

        List<BloodPressure> first = Arrays.asList(reading("120", "80", "01-03-2024 08:00:00"));
        List<BloodPressure> second = Arrays.asList(reading("135", "85", "02-03-2024 08:00:00"),
                reading("145", "95", "03-03-2024 08:00:00"));
        // Two separate inserts give three rows with ascending ids.
        repository.insert(first);
        repository.insert(second);

        List<BloodPressure> all = await(repository.getAllAsLiveData());
        assertEquals(3, all.size());
        // With the list oldest first, the last element is the newest reading, and
        // findLastBloodPressure must return the same id.
        BloodPressure newest = all.get(all.size() - 1);
        assertEquals("145", newest.sys);
        assertEquals("03-03-2024 08:00:00", newest.time);
        assertEquals(newest.id, dao.findLastBloodPressure().id);
        assertFalse(newest.isUploaded);

        // The repository gets back the very objects it inserted, as the details screen does.
        repository.updateIsUploaded(second, true);
        List<BloodPressure> stored = dao.findAll();
        // Only the second batch's two rows change; the first stays not uploaded. This holds only
        // if insert wrote the new ids into the objects of `second`.
        assertFalse(stored.get(0).isUploaded);
        assertTrue(stored.get(1).isUploaded);
        assertTrue(stored.get(2).isUploaded);
        // The upload flag update keeps the row's other columns, such as heart rate and type.
        assertEquals("70", stored.get(1).heartRate);
        assertEquals("KN-550BT", stored.get(1).type);
    }
}
