/*
 * Resumes background work after the device boots: on the boot-completed broadcast it starts the
 * heartbeat worker and, when tracking is switched on and GPS is enabled, sends one ping to the
 * configured tracking URL off the main thread and schedules the next tracking alarm. Any other
 * broadcast action is ignored.
 */
package de.i42.notfallapp2.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import de.i42.notfallapp2.core.sync.PingerHelper;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.TrackingHelper;
import de.i42.notfallapp2.heartbeat.HeartBeatWorker;
import de.i42.notfallapp2.location.utils.LocationHelper;
import de.i42.notfallapp2.tracking.alarm.TrackingAlarmScheduler;
import de.i42.notfallapp2.tracking.model.TrackingModel;

import timber.log.Timber;

public class BootBroadCastReceiver extends BroadcastReceiver {

    private String TAG = "ReceiverAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.tag(TAG).d("onReceive ran");
        Log.d("ReceiverAlarm", "onReceive");

        // Only the boot-completed action is handled, and inside it the heartbeat worker starts
        // whatever the tracking or GPS state is.
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Starts heartbeat worker
            HeartBeatWorker.startWorker(context);

            // Intent seems to be correct.
            Timber.tag("TAG").d("BOOT_COMPLETED action ran");
            boolean isTrackingActivated = Tracking.isActive(context);
            Timber.tag("TAG").d("BOOT_COMPLETED isTrackingActivated: " + isTrackingActivated);
            // Check gps is on
            boolean isGpsOn = LocationHelper.isGPSOn(context.getApplicationContext());
            Timber.tag("TAG").d("BOOT_COMPLETED isGpsOn: " + isGpsOn);

            if(isTrackingActivated && isGpsOn) {

                Timber.tag("TAG").d("Running the task");

                // The ping runs on AsyncTask's background executor, so it may still be running
                // when the alarm below is scheduled and onReceive returns.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Note: this object is used to retrieve the standard url for sending data to the server
                        DefaultConfig config = DefaultConfig.getInstance(context);
                        String standardUrlWhereToSendTheData = config.getTrackingUrl();
                        PingerHelper.ping(context, standardUrlWhereToSendTheData);
                    }
                });

                // Schedule the next alarm so that tracking continues after the boot
                TrackingAlarmScheduler alarmScheduler = new TrackingAlarmScheduler();
                int locationTrackingInterval = TrackingModel.getActiveTimeInterval(context);
                // Scheduling has its own condition check in TrackingHelper, separate from the
                // activation and GPS checks above; the interval is passed as seconds, which
                // scheduleNextAlarm converts to milliseconds.
                if(TrackingHelper.allNeededConditionsAreMetForTracking(context)){
                    alarmScheduler.scheduleNextAlarm(context, locationTrackingInterval);
                }
            }
            else {
                Timber.tag("TAG").d("NOT Running the task");
            }
        }
    }
}
