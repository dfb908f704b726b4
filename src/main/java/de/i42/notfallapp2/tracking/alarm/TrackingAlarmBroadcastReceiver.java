package de.i42.notfallapp2.tracking.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.i42.notfallapp2.core.sync.PingerHelper;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.TrackingHelper;
import de.i42.notfallapp2.location.utils.LocationHelper;
import de.i42.notfallapp2.tracking.Tracking;
import de.i42.notfallapp2.tracking.model.TrackingModel;

import timber.log.Timber;

/**
 * Broadcast Receiver that receives the alarm requesting that the tracking be performed once.
 * After each ping the next alarm is scheduled if all conditions for tracking are met.
 */
public class TrackingAlarmBroadcastReceiver extends BroadcastReceiver {

        private  String TAG = "AlarmReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.tag(TAG).d("Intent:" + intent.getAction()+ "");
            Timber.tag(TAG).d("TrackingAlarmBroadcastReceiver");

            // Intent seems to be correct.
            boolean isTrackingActivated = Tracking.isActive(context);
            Timber.tag(TAG).d("isTrackingActivated: " + isTrackingActivated);
            // Check gps is on
            boolean isGpsOn = LocationHelper.isGPSOn(context.getApplicationContext());
            Timber.tag(TAG).d("isGpsOn: " + isGpsOn);


            Timber.tag(TAG).d("done");
            // Note: this object is used to retrieve the standard url for sending data to the server
            DefaultConfig config = DefaultConfig.getInstance(context);
            String standardUrlWhereToSendTheData = config.getTrackingUrl();
            // Called directly on the receiver's thread, unlike the boot receiver, which hands the
            // ping to AsyncTask.
            PingerHelper.ping(context, standardUrlWhereToSendTheData);

            int locationTrackingInterval = TrackingModel.getActiveTimeInterval(context);
            TrackingAlarmScheduler alarmScheduler = new TrackingAlarmScheduler();
            // Alarms fire once, so skipping this call ends the chain of tracking alarms until
            // another caller schedules one.
            if(TrackingHelper.allNeededConditionsAreMetForTracking(context)){
                alarmScheduler.scheduleNextAlarm(context, locationTrackingInterval);
            }
        }
    }
