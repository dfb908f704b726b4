/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed token is written to the shared
 * preferences file as the pending token, where PushNotificationService's preference listener picks
 * it up and syncs it with the backend. Incoming messages are forwarded as a local broadcast
 * carrying the notification title and body plus the data map, wrapped in
 * ParcelableRemoteMessageData so it can travel as an Intent extra.
 */
package de.i42.notfallapp.pushnotification.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.i42.notfallapp.pushnotification.R;
import de.i42.notfallapp.pushnotification.data.ParcelableRemoteMessageData;

import java.util.Map;

import timber.log.Timber;

public class FCMTokenService extends FirebaseMessagingService {

    private static final String TAG = "FCMTokenService";
    private SharedPreferences preferences;

    @Override
    public void onNewToken(String newToken) {
        Timber.tag(FCMTokenService.TAG).d("Refreshed token: " + newToken);

        // Only the pending key is written here; the accepted-token key is set by
        // PushNotificationService once the backend confirms the token.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(getString(R.string.pref_new_push_token), newToken);
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part, so title and message are broadcast as
        // null.
        String title = notification != null ? notification.getTitle() : null;
        String message = notification != null ? notification.getBody() : null;
        Map<String, String> data = remoteMessage.getData();

        sendBroadcast(title, message, new ParcelableRemoteMessageData(data));
    }

    private void sendBroadcast(String title, String message, ParcelableRemoteMessageData messageData) {
        Intent localIntent = new Intent("intent_filter_message_received");
        localIntent.putExtra("extra_title", title);
        localIntent.putExtra("extra_message", message);
        localIntent.putExtra("extra_data", messageData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    private SharedPreferences getPreferences() {
        // Created lazily on first use because the service's context, which getSharedPreferences
        // needs, is only attached after construction.
        if (this.preferences == null) {
            preferences = getSharedPreferences(getString(R.string.pref_file_key), Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
