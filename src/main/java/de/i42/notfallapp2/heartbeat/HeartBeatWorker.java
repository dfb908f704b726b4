/*
 * Schedules and runs a daily heartbeat ping through WorkManager. startWorker enqueues one periodic
 * request that only runs while a network is connected. Each run of doWork calls PingerHelper with
 * the wake-up URL, blocks its worker thread on a latch until the listener reports, and maps the
 * outcome to success or retry. Both entry points check the heartbeat flag.
 */
package de.i42.notfallapp2.heartbeat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.i42.notfallapp2.core.sync.PingerHelper;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.customization.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Periodic heartbeat: pings the wake-up url, so the server knows the device is still alive.
 */
public class HeartBeatWorker extends Worker {
    /**
     * This is the unique work name. With KEEP, a pending schedule under this name stays as it is,
     * so a changed interval or constraint only takes effect once that work is gone.
     */
    private static final String WORK_NAME = "heartbeat";
    private static final long INTERVAL_HOURS = 24;

    public HeartBeatWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Enqueued as unique work with KEEP, so the calls from every app start and every boot leave
     * one schedule.
     */
    public static void startWorker(Context context) {
        if (!Config.isHeartBeatEnabled) {
            return;
        }
        // The ping needs a connection, so runs wait until one is present.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(HeartBeatWorker.class, INTERVAL_HOURS, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(context.getApplicationContext())
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * Waits for the ping's result, so a failed ping is retried by WorkManager.
     */
    @NonNull
    @Override
    public Result doWork() {
        // A schedule left from before does nothing while the flag is off.
        if (!Config.isHeartBeatEnabled) {
            return Result.success();
        }
        Context context = getApplicationContext();
        // A one-element array lets the anonymous listener set the flag. Because countDown happens
        // before await returns, the write is visible to this thread.
        final boolean[] success = {false};
        final CountDownLatch done = new CountDownLatch(1);
        PingerHelper.ping(context, new PingerHelper.Listener() {
            @Override
            public void onPingSuccess() {
                success[0] = true;
                done.countDown();
            }

            @Override
            public void onPingFail(Exception e) {
                done.countDown();
            }
        }, DefaultConfig.getInstance(context).getWakeUpUrl());
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupted wait counts as a failed run.
            return Result.retry();
        }
        return success[0] ? Result.success() : Result.retry();
    }
}
