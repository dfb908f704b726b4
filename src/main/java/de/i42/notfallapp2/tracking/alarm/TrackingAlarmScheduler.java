/*
 * Sets and cancels one exact wake-up alarm that broadcasts to a receiver class, by default
 * TrackingAlarmBroadcastReceiver. Scheduling and cancelling build the PendingIntent the same way,
 * with the same request code and target class, so the system treats them as the same intent:
 * cancelAlarm removes what scheduleNextAlarm set, and scheduling again replaces the earlier alarm
 * instead of adding a second one.
 */
package de.i42.notfallapp2.tracking.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import timber.log.Timber;

public class TrackingAlarmScheduler {

    private static final int ALARM_INTENT_REQUEST_CODE = 600;
    private String TAG = "ReceiverAlarm";
    private Class<? extends BroadcastReceiver> receiverClassForPendingIntent;

    /**
     * Constructor taking the broadcast receiver class targeted by the alarm.
     * @param receiverClassForPendingIntent receiver started by the alarm
     */
    public TrackingAlarmScheduler(Class<? extends BroadcastReceiver> receiverClassForPendingIntent) {
        this.receiverClassForPendingIntent = receiverClassForPendingIntent;
    }

    // Default Constructor
    public TrackingAlarmScheduler() {
        this(TrackingAlarmBroadcastReceiver.class);
    }

    /**
     * Schedules the next alarm which starts the broadcast receiver in the interval provided.
     * The seconds are converted to milliseconds
     *
     * @param context
     * @param intervalSeconds
     */
    public void scheduleNextAlarm(Context context, long intervalSeconds) {
        AlarmManager alarmManager = getAlarmManager(context);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = getPendingIntent(context, PendingIntent.FLAG_IMMUTABLE);
        }
        else{
            pendingIntent = getPendingIntent(context, 0);
        }

        // The trigger time is the current wall-clock time plus the interval, so 300 seconds
        // becomes 300000 ms ahead; the 1000L keeps the product in long arithmetic, and RTC_WAKEUP
        // with allow-while-idle lets it fire while the device is idle.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, intervalSeconds * 1000L + System.currentTimeMillis(),
                pendingIntent);
    }

    /**
     * Cancels the alarm.
     *
     * @param context
     */
    public void cancelAlarm(Context context) {
        Timber.tag(TAG).d("cancelAlarm called");
        PendingIntent pendingIntent;
        pendingIntent = getPendingIntent(context, PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarmManager = getAlarmManager(context);

        // With FLAG_NO_CREATE, getBroadcast returns null when no matching intent exists, and then
        // there is nothing to cancel.
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    private PendingIntent getPendingIntent(Context context, int pendingIntentFlag) {

        PendingIntent pendingIntent;

        Intent intent = new Intent(context, receiverClassForPendingIntent);

        // From Android 12 on, FLAG_IMMUTABLE is used whatever flag was passed; on older versions
        // the caller's flag applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, ALARM_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        else{
            pendingIntent = PendingIntent.getBroadcast(context, ALARM_INTENT_REQUEST_CODE, intent, pendingIntentFlag);
        }

        return pendingIntent;
    }

    private AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
