/*
 * Tests that HeartBeatWorker.startWorker schedules unique work named "heartbeat": starting twice
 * must still leave one enqueued entry.
 */
package de.i42.notfallapp2.heartbeat;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatWorkerTest {

    @Test
    public void everyStartKeepsTheOneScheduledHeartbeat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getInstance throws IllegalStateException until WorkManager is initialized, so a default
        // configuration is installed only then.
        try {
            WorkManager.getInstance(context);
        } catch (IllegalStateException notYetInitialized) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        // The second start must keep or replace the existing entry, not add one; the size check of
        // 1 proves this.
        HeartBeatWorker.startWorker(context);
        HeartBeatWorker.startWorker(context);
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("heartbeat").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }
}
