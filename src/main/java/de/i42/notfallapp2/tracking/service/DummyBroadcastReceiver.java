/*
 * On each broadcast, sends a ping tagged "Alarm" to the configured data URL. Then, while the
 * tracking conditions hold, it schedules the next broadcast to this same receiver with interval 60
 * (the same value as TrackingModel.ALARM_TIME_INTERVAL). This forms a self-renewing chain that
 * ends once the conditions fail.
 */
package de.i42.notfallapp2.tracking.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.TrackingHelper;
import de.i42.notfallapp2.tracking.alarm.TrackingAlarmScheduler;

public class DummyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        (new DummyTrackingTransmitter(context.getString(R.string.config_url_data))).ping("Alarm", context);

        TrackingAlarmScheduler alarmScheduler = new TrackingAlarmScheduler(DummyBroadcastReceiver.class);
        if(TrackingHelper.allNeededConditionsAreMetForTracking(context)){
            long interval = 1 * 60L;
            alarmScheduler.scheduleNextAlarm(context, interval);
        }
    }

}
