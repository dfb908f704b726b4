/*
 * Arms and disarms one exact wake-up alarm that broadcasts to a receiver class, by default the
 * change-country receiver. scheduleNextAlarm and cancelAlarm both build their PendingIntent
 * through getPendingIntent with the same request code and target. The system therefore treats them
 * as the same alarm: scheduling again replaces the pending alarm, and cancel removes it.
 */
package de.i42.notfallapp2.changecountry;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ChangeCountryAlarmScheduler {
    private static final int ALARM_INTENT_REQUEST_CODE = 700;
    private Class<? extends BroadcastReceiver> receiverClassForPendingIntent;

    public ChangeCountryAlarmScheduler() {
        this(ChangeCountryAlarmBroadcastReceiver.class);
    }

    /**
     * The receiver class can be swapped so the same scheduling runs against another receiver.
     */
    public ChangeCountryAlarmScheduler(Class<? extends BroadcastReceiver> receiverClassForPendingIntent) {
        this.receiverClassForPendingIntent = receiverClassForPendingIntent;
    }

    public void scheduleNextAlarm(Context context, long intervalsSeconds) {
        AlarmManager alarmManager = getAlarmManager(context);
        PendingIntent alarmIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmIntent = getPendingIntent(context, PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmIntent = getPendingIntent(context, 0);
        }
        // Seconds are converted to milliseconds and added to wall-clock time, so 300 sets the
        // alarm 300000 ms from now.
        long nextTime = (intervalsSeconds * 1000) + System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later, exact alarms need the user's permission. Without it no
            // alarm is set and the method returns silently.
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime, alarmIntent);
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime, alarmIntent);
        }
    }

    public void cancelAlarm(Context context) {
        // If the alarm has been set, cancel it.
        PendingIntent alarmIntent = getPendingIntent(context, PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarmManager = getAlarmManager(context);
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    private PendingIntent getPendingIntent(Context context, int flags) {
        Intent alarmIntent = new Intent(context, receiverClassForPendingIntent);
        PendingIntent alarm;
        // Below Android 12 the caller's flags are used. From Android 12 on they are replaced by
        // FLAG_IMMUTABLE, which meets that version's rule that each PendingIntent declare its
        // mutability.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            alarm = PendingIntent.getBroadcast(context,ALARM_INTENT_REQUEST_CODE, alarmIntent, flags);
        } else {
            alarm = PendingIntent.getBroadcast(context,ALARM_INTENT_REQUEST_CODE, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        return alarm;
    }

    private AlarmManager getAlarmManager(Context context){
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
