package de.i42.notfallapp2.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import de.i42.notfallapp2.location.utils.LocationHelper;

/**
 * Checks and system screens that background tracking depends on.
 */
public class TrackingHelper {

    /**
     * True if the system exempts this app from battery optimisation. Before API 23 there is no
     * such optimisation, so it counts as ignored.
     */
    public static boolean isBatteryOptimizationIgnored(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isIgnoreBatteryOptimizationNeeded(Context context) {
        return !isBatteryOptimizationIgnored(context);
    }

    /** Asks the user to exempt this app; the answer comes to the activity's onActivityResult. */
    public static void askIgnoreOptimizationForResultFromActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(createIgnoreOptimizationIntent(activity), requestCode);
    }

    /** Asks the user to exempt this app; the answer comes to the fragment's onActivityResult. */
    public static void askIgnoreOptimizationForResultFromFragment(Activity activity, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createIgnoreOptimizationIntent(activity), requestCode);
    }

    /** Opens the system list of battery optimisation exemptions. */
    public static void openOptimizationSettingsForResultFromFragment(Activity activity, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), requestCode);
    }

    /**
     * From API 29 on, location must be allowed all the time, before that any location grant is
     * enough; in both cases battery optimisation must be ignored.
     */
    public static boolean allNeededConditionsAreMetForTracking(Context context) {
        boolean locationIsGranted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            locationIsGranted = LocationHelper.isLocationPermissionStateAllowAllTheTime(context);
        } else {
            locationIsGranted = LocationHelper.isLocationAccessPermissionGranted(context);
        }
        return locationIsGranted && !isIgnoreBatteryOptimizationNeeded(context);
    }

    private static Intent createIgnoreOptimizationIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        return intent;
    }
}
