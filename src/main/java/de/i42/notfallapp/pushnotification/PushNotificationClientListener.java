package de.i42.notfallapp.pushnotification;

import de.i42.notfallapp.pushnotification.data.ParcelableRemoteMessageData;

/**
 * Called from the service, and for messages by the client's local receiver, which passes only a
 * non-empty title and message.
 */
public interface PushNotificationClientListener {

    /**
     * Will be triggered from the PushNotificationService.
     * Should be overridden (implemented) in client/app-side, to react on a new token.
     */
    void onRegisteredNewToken();

    /**
     * Will be triggered from the PushNotificationService.
     * Should be overridden (implemented) in client/app-side, to react on a new message.
     *
     * @param title Title of the message
     * @param message Content of the message
     * @param data Extra-Data of the message
     */
    void onMessageReceived(String title, String message, ParcelableRemoteMessageData data);
}
