package de.i42.notfallapp2.pushnotification;

/**
 * Interface for receiving callbacks of rights permissions.
 */
public interface OnPermissionsChangeListener {
    /**
     * Notify the listener about push notification permission changes.
     * @param hasPermission true if push notifications are allowed, otherwise false
     */
    void onPushNotificationPermissionChange(boolean hasPermission);
}
