/*
 * Base for services that run in the foreground. A subclass supplies the notification id, channel
 * id, small icon, title and text, and then calls startNotification. That method registers the
 * notification channel, builds a notification from those values and promotes the service to the
 * foreground with it.
 */
package de.i42.notfallapp2.core.utils.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;

public abstract class BaseService extends Service {

    protected void startNotification() {
        final String title = getTitle();
        final String text = getText();
        // The channel has to exist before a notification posted to it can be shown. Creating a
        // channel whose id already exists does not fail, so this may run on every start.
        initNotificationChannel();
        Notification notification = new Notification.Builder(this, getNotificationChannelId())
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setSmallIcon(getSmalIconResourceId())
                .build();

        // From API level Q on, the data-sync foreground service type is passed explicitly. Older
        // levels use the two-argument overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(getNotificationId(), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        }else {
            startForeground(getNotificationId(), notification);
        }
    }

    private void initNotificationChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The title also becomes the channel name that the user sees in the system settings.
        NotificationChannel notificationChannel =
                new NotificationChannel(getNotificationChannelId(), getTitle(), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public abstract int getNotificationId();
    public abstract String getNotificationChannelId();
    public abstract int getSmalIconResourceId();
    public abstract String getTitle();
    public abstract String getText();
}
