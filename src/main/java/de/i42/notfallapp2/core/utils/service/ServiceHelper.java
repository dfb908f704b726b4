package de.i42.notfallapp2.core.utils.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

/**
 * Looks up and stops this app's services.
 */
public class ServiceHelper {

    /**
     * True if a service of that class is running. The system still reports an app's own
     * services here.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void stopService(Context context, Class<?> serviceClass) {
        context.stopService(new Intent(context, serviceClass));
    }
}
