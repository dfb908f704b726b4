package de.i42.notfallapp2.documents.model.db;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.Room;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * An in-memory DocumentDatabase put in place of DocumentDatabase.getInstance's singleton, so the
 * app's own code runs against it.
 */
public final class TestDocumentDatabase {

    public static DocumentDatabase install() throws Exception {
        DocumentDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), DocumentDatabase.class)
                .allowMainThreadQueries()
                .setQueryExecutor(Runnable::run)
                .setTransactionExecutor(Runnable::run)
                .build();
        Field instance = DocumentDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, db);
        return db;
    }

    /** Current value of a Room LiveData. */
    public static <T> T value(LiveData<T> liveData) {
        Observer<T> observer = t -> { };
        liveData.observeForever(observer);
        shadowOf(Looper.getMainLooper()).idle();
        T value = liveData.getValue();
        liveData.removeObserver(observer);
        return value;
    }

    /** Waits up to five seconds for work the app runs on its own threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }
}
