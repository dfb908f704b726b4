package de.i42.notfallapp2.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import de.i42.notfallapp2.R;

/**
 * Battery optimization related helper and manager functions.
 */
public class BatteryOptimizationHelper {

    /**
     * Checks if the app (package) is in the exempt list.
     * @param context
     * @return
     *  true - if the app is in the exempt list
     *  false - otherwise, or if the check fails
     */
    public static boolean isIgnoringBatteryOptimization(Context context) {
        // A null PowerManager also ends in the NullPointerException catch and yields false.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        } catch (NullPointerException ignored) {
            // Should never throw NullPointerException, but it can on buggy devices
        }
        return false;
    }

    /**
     * Shows the system dialog, that asks, if the "Don't optimise battery usage" should be activated.
     * @param context
     */
    public static void askIgnoreOptimization(Context context) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The system request targets an app only through a "package:" URI built from this package
        // name.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Shows a warning dialog. On confirmation the native system dialog is requested from the fragment,
     * which gets notified by the return event in onActivityResult.
     * @param activity
     * @param fragment
     * @param returnValue
     */
    public static void requestIgnoreBatteryOptimizationInDialogFromFragment(Activity activity,
                                                                            Fragment fragment,
                                                                            int returnValue) {
        // returnValue is handed on unchanged as the code the caller later sees in
        // onActivityResult.
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TrackingHelper.askIgnoreOptimizationForResultFromFragment(activity, fragment, returnValue);
            }
        };
        // Cancel does nothing, so no system dialog is requested and no result comes back.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        // Empty title; only the message and the two button labels come from resources.
        DialogHelper.showAlertWithPositiveNegativeButtons(
                activity,
                "",
                activity.getString(R.string.permissions_tracking_warning_text),
                activity.getString(R.string.permissions_tracking_warning_button_1),
                activity.getString(R.string.permissions_tracking_warning_button_2),
                confirmListener,
                cancelListener);
    }

    /**
     * Shows a warning dialog. On confirmation the native system dialog is requested from the activity,
     * which gets notified by the return event in onActivityResult.
     * @param activity
     * @param returnValue
     */
    public static void requestIgnoreBatteryOptimizationInDialogFromActivity(Activity activity,
                                                                            int returnValue) {
        // returnValue is handed on unchanged as the code the activity later sees in
        // onActivityResult.
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TrackingHelper.askIgnoreOptimizationForResultFromActivity(activity, returnValue);
            }
        };
        // Cancel does nothing, so no system dialog is requested and no result comes back.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        // Same dialog texts as the fragment variant; only the target of the result differs.
        DialogHelper.showAlertWithPositiveNegativeButtons(
                activity,
                "",
                activity.getString(R.string.permissions_tracking_warning_text),
                activity.getString(R.string.permissions_tracking_warning_button_1),
                activity.getString(R.string.permissions_tracking_warning_button_2),
                confirmListener,
                cancelListener);
    }

    /**
     * Asks to ignore battery optimizations directly. Starts the system settings.
     * @param context
     */
    public static void askIgnoreOptimizationDirectly(Context context) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // Same "package:" URI as askIgnoreOptimization; the system request needs it to target this
        // app.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

}
