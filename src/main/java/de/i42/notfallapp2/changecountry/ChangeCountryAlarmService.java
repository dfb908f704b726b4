/*
 * Starts the change-country alarm chain: each start command builds a scheduler and arms the first
 * alarm 300 seconds out, and destroying the service cancels it. START_STICKY asks the system to
 * recreate the service after it is killed. The remaining overrides give BaseService the title,
 * text, channel id, icon and notification id it asks for.
 */
package de.i42.notfallapp2.changecountry;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.service.BaseService;

public class ChangeCountryAlarmService extends BaseService {

    public static final long DEFAULT_FIRST_INTERVAL = 300;
    public static final long DEFAULT_SECOND_INTERVAL = 3600;
    ChangeCountryAlarmScheduler alarmScheduler;
    Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        alarmScheduler = new ChangeCountryAlarmScheduler();
        alarmScheduler.scheduleNextAlarm(this, DEFAULT_FIRST_INTERVAL);
        return START_STICKY;
    }

    @Override
    public String getTitle() {
        return "ChangeCountry Service";
    }

    @Override
    public String getText() {
        return "ChangeCountry via alarm manager";
    }

    @Override
    public String getNotificationChannelId() {
        return "de.i42.ChangeCountry";
    }

    @Override
    public int getSmalIconResourceId() {
        return R.drawable.ic_tracking_notification;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scheduler is null if the service is destroyed before any start command arrived.
        if (alarmScheduler != null) alarmScheduler.cancelAlarm(context);
    }

    @Override
    public int getNotificationId() {
        return 8000;
    }
}
