/*
 * Runs as a service with a notification that keeps a repeating tracking alarm going while
 * TrackingHelper reports that tracking can proceed. On each start it takes the interval from the
 * intent or, failing that, from its own stored value, saves it, shows the notification and
 * schedules the next alarm; otherwise it stops itself and turns off the tracking, live-tracking
 * and alarm flags. Because it returns START_STICKY, a system restart arrives with a null intent
 * and reuses the saved interval. onDestroy cancels the alarm through the last scheduler it
 * created.
 */
package de.i42.notfallapp2.tracking.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.utils.TrackingHelper;
import de.i42.notfallapp2.core.utils.service.BaseService;
import de.i42.notfallapp2.core.utils.service.ServiceHelper;
import de.i42.notfallapp2.tracking.alarm.TrackingAlarmScheduler;
import de.i42.notfallapp2.tracking.model.DefaultTrackingConfiguration;
import de.i42.notfallapp2.tracking.model.TrackingConfiguration;

public class AlarmTrackingService extends BaseService {

    public static final String EXTRA_TRACKING_INTERVAL = "de.i42.tracking.service.trackinginterval";
    private static final String PREF_TRACKINT_INTERVAL_KEY = "pref_tracking_interfal";
    private static final long DEFAULT_TRACKING_INTERVAL = 5*60L;

    /**
     * Set at the start of onStartCommand; the notification getters below read it, so they must not
     * run before a start command.
     */
    Context context;
    TrackingAlarmScheduler alarmScheduler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = this;

        if(TrackingHelper.allNeededConditionsAreMetForTracking(this)){
            long interval = getTrackingInterval(intent);
            saveTrackingInterval(interval);
            startNotification();

            // Each start builds a new scheduler and replaces this field, so onDestroy cancels
            // through the scheduler from the most recent start.
            alarmScheduler = new TrackingAlarmScheduler();
            alarmScheduler.scheduleNextAlarm(this, interval);
        }else{
            // The flags are cleared so the stored settings do not report tracking as on after the
            // service has stopped.
            ServiceHelper.stopService(context, AlarmTrackingService.class);
            TrackingConfiguration configuration = new DefaultTrackingConfiguration();
            configuration.setTrackingActive(false, context);
            configuration.setLiveTrackingActive(false, context);
            configuration.setAlarmActive(false, context);
        }
        return START_STICKY;
    }

    @Override
    public int getNotificationId() {
        return 7000;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.alarm_tracking_service_title);
    }

    @Override
    public String getText() {
        return context.getResources().getString(R.string.alarm_tracking_service_text);
    }

    @Override
    public String getNotificationChannelId() {
        return context.getResources().getString(R.string.notification_channel_id);
    }

    @Override
    public int getSmalIconResourceId() {
        return R.drawable.ic_tracking_notification;
    }

    // Falls back to the last saved interval when the intent carries none
    // (a sticky restart delivers a null intent).
    private long getTrackingInterval(Intent intent) {
        if(intent == null || !intent.hasExtra(EXTRA_TRACKING_INTERVAL)){
            return Preferences.get(PREF_TRACKINT_INTERVAL_KEY, DEFAULT_TRACKING_INTERVAL, this);
        }
        return intent.getLongExtra(EXTRA_TRACKING_INTERVAL, DEFAULT_TRACKING_INTERVAL);
    }

    private void saveTrackingInterval(long interval) {
        Preferences.set(PREF_TRACKINT_INTERVAL_KEY, interval, this);
    }

    @Override
    public void onDestroy(){

        super.onDestroy();

        if(alarmScheduler!= null && context != null){
            alarmScheduler.cancelAlarm(context);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
