/*
 * Adds a null-checked method that pushes updated settings to the shared push notification client.
 */
package de.i42.notfallapp2.app.application;

import android.app.Application;

/**
 * Custom flavor specific App
 */
public class FlavorApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks {

    public void updatePushNotificationSettings() {
        if (pushNotificationClient != null) {
            pushNotificationClient.updateSettings();
        }
    }
}
