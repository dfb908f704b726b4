/*
 * Static switch for location tracking: each call creates a fresh DefaultTrackingConfiguration and
 * reads or writes its active flag, so the state lives in that configuration's storage rather than
 * in this class.
 */
package de.i42.notfallapp2.tracking;

import android.content.Context;

import de.i42.notfallapp2.tracking.model.DefaultTrackingConfiguration;

import timber.log.Timber;

public class Tracking {

    private String TAG = "ReceiverAlarm";

    public static void setActive(Context context) {
        Timber.tag("TAG").d("setActive called");
        new DefaultTrackingConfiguration().setTrackingActive(true, context);
    }

    public static void setInactive(Context context) {
        Timber.tag("TAG").d("setInactive called");
        new DefaultTrackingConfiguration().setTrackingActive(false, context);
    }

    public static boolean isActive(Context context) {
        return new DefaultTrackingConfiguration().isTrackingActive(context);
    }
}
