/*
 * Settings-screen variant of the location explanation screen. Besides switching icon, message and
 * buttons with the permission state, it keeps a DefaultConfig flag saying whether location setup
 * was completed from settings. A fine-location grant from the launcher sets that flag. An
 * approximate-only or denied result clears it and stops the location service if it is running.
 * When permission is already granted, the turn-on button shows a dialog whose positive button
 * clears the flag and opens the app's system settings; on return, onActivityResult sets the flag
 * again if permission is still granted.
 */
package de.i42.notfallapp2.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.location.utils.LocationHelper;

public class LocationInfoFragmentInSettings extends BaseFragment {

    /**
     * Same value as LocationInfoFragment's constant; onActivityResult below matches it for the
     * settings page opened from this fragment.
     */
    public static final int REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING = 6971;
    TextView turnOnTV;
    TextView noThanksTV;
    ImageView locationIcon;
    Fragment fragment;
    Activity activity;
    AppTextView locationTextView;


    /**
     * Picks the message from the current permission state; setLocationIconAndText also ends by
     * calling this.
     */
    void setMessageText() {
        if (LocationHelper.isLocationAccessPermissionGranted(getContext())) {
            locationTextView.setText(R.string.location_info_fragment_location_message_permission_granted);
        } else {
            locationTextView.setText(R.string.location_info_fragment_location_message_permission_not_granted);
        }
    }

    @Override
    public String getTitle(Context context) {
        // Unlike LocationInfoFragment, this screen has a title from a string resource; getHeader
        // still returns null.
        return context.getResources().getString(R.string.tracking_fragment_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs under LocationInfoFragment's tag and with its name, so log lines from both classes
        // read the same.
        Log.d(LocationInfoFragment.LocationPermissionTagSettings, "LocationInfoFragment onCreate");

        View view = inflater.inflate(R.layout.fragment_location_info_in_settings, container, false);

        fragment = this;
        // Captured once for the permission request and for the settings dialog, which needs both
        // the activity and this fragment.
        activity = getActivity();

        locationIcon = (ImageView) view.findViewById(R.id.locationIcon);
        noThanksTV = (TextView) view.findViewById(R.id.no_thanks);
        turnOnTV = (TextView) view.findViewById(R.id.turn_on);
        locationTextView = (AppTextView) view.findViewById(R.id.location_text_message);

        setLocationIconAndText();
        setMessageText();

        noThanksTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving closes the hosting activity rather than popping only this fragment.
                getActivity().finish();
            }
        });

        // Registered before the fragment is started, as the AndroidX result API requires. Besides
        // refreshing the screen, the callback keeps the stored flag and the location service in
        // step with the result.
        locationPermissionRequest =
                registerForActivityResult(new ActivityResultContracts
                                .RequestMultiplePermissions(), result -> {
                    // Missing entries default to false; fine is tested first, so granting both
                    // counts as precise.
                    Boolean fineLocationGranted = result.getOrDefault(
                            Manifest.permission.ACCESS_FINE_LOCATION, false);
                    Boolean coarseLocationGranted = result.getOrDefault(
                            Manifest.permission.ACCESS_COARSE_LOCATION,false);
                    DefaultConfig config = new DefaultConfig(getContext());
                    if (fineLocationGranted != null && fineLocationGranted) {
                        // Precise location access granted.
                        setLocationIconAndText();
                        // Only a precise grant marks the setting as done.
                        config.setGoToLocationPermissionSettingsIsDoneFromSettings(true);
                        Log.d(LocationInfoFragment.LocationPermissionTagSettings, "Precise location access granted.");
                    } else if (coarseLocationGranted != null && coarseLocationGranted) {
                        // Only approximate location access granted.
                        setLocationIconAndText();
                        // An approximate-only grant is treated like a denial: it clears the flag
                        // and stops the location service.
                        config.setGoToLocationPermissionSettingsIsDoneFromSettings(false);
                        // Checked first, so stopLocationService is only called while the service
                        // is running.
                        if(LocationHelper.isLocationServiceRunning(getContext())){
                            LocationHelper.stopLocationService(getContext());
                        }
                        Log.d(LocationInfoFragment.LocationPermissionTagSettings, "Only approximate location access granted.");

                    } else {
                        // No location access granted.
                        setLocationIconAndText();
                        config.setGoToLocationPermissionSettingsIsDoneFromSettings(false);
                        if(LocationHelper.isLocationServiceRunning(getContext())){
                            LocationHelper.stopLocationService(getContext());
                        }
                        Log.d(LocationInfoFragment.LocationPermissionTagSettings, " No location access granted.");
                    }
                });

        turnOnTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askLocationPermissionIfNeededDirectly();
            }
        });

        return view;
    }

    void goToSettingsForLocationPermission(int requestCode) {
        // Opens this app's system settings page; the result returns to onActivityResult under
        // requestCode.
        Intent appDetailsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appDetailsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivityForResult(appDetailsIntent, requestCode);
    }

    /**
     * Granted hides "no thanks" and turns the button into a link to settings; not granted shows
     * both with the turn-on label. The message is refreshed last so all parts change together.
     */
    void setLocationIconAndText() {
        if (LocationHelper.isLocationAccessPermissionGranted(getContext())) {
            locationIcon.setImageResource(R.drawable.ic_tracking_info_granted);
            noThanksTV.setVisibility(View.GONE);
            turnOnTV.setText(getResources().getString(R.string.location_info_fragment_go_to_settings));
            turnOnTV.setTextColor(getResources().getColor(R.color.location_info_fragment_go_to_setting_text));
        } else {
            locationIcon.setImageResource(R.drawable.ic_tracking_info_not_granted);
            noThanksTV.setVisibility(View.VISIBLE);
            turnOnTV.setText(getResources().getString(R.string.location_permission_dialog_button_p_turn_on));
            turnOnTV.setTextColor(getResources().getColor(R.color.colorSelected));
        }
        setMessageText();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LocationInfoFragment.LocationPermissionTagSettings, "LocationInfoFragment OnResume");
        // Refreshes the screen after the permission dialog or system settings; unlike the launcher
        // callback, it leaves the stored flag and the service alone.
        setLocationIconAndText();
    }

    private ActivityResultLauncher<String[]> locationPermissionRequest;
    void askLocationPermissionIfNeededDirectly() {
        // On Android 12 and later, both permissions go through the launcher so the user can pick
        // approximate, and its callback updates the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!LocationHelper.isLocationAccessPermissionGranted(getContext())) {
                Log.d("DrWalter", "Requesting location percise and approximatepermission...");

                String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                };

                locationPermissionRequest.launch(PERMISSIONS_STORAGE);
            } else {
                // Already granted: the dialog lets the user go to settings, and its positive
                // button clears the flag before leaving.
                showLocationPermissionDialogFromFragment(activity, fragment, REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING);
                setLocationIconAndText();
            }

        } else {
            if (!LocationHelper.isLocationAccessPermissionGranted(getContext())) {
                Log.d("DrWalter", "Requesting location permission...");
                // Before Android 12, only fine location is requested, through the activity, so the
                // launcher callback does not run and the flag is not changed here; the screen
                // refreshes in onResume.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING);
            } else {
                showLocationPermissionDialogFromFragment(activity, fragment, REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING);
                setLocationIconAndText();
            }
        }
    }

    /**
     * Shows a titled dialog whose button opens this app's settings page in a new task with the
     * shared request code, without touching the stored flag.
     */
    private void showLocationPermissionIsAlreadyActivatedDialog() {
        DialogHelper.showAlertWithTitleMessageAndActionButton(getString(R.string.permission_activity_dialog_title),
                getString(R.string.permission_activity_dialog_text), getString(R.string.permission_activity_dialog_open_settigns_button_text),
                getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent appDetailsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appDetailsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivityForResult(appDetailsIntent, REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING);
                    }
                });
    }


    /**
     * These lifecycle overrides only add log lines around the superclass behaviour.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(LocationInfoFragment.LocationPermissionTagSettings, "LocationInfoFragment onStop");
    }

    @Override
    public void onStart() {
        Log.d(LocationInfoFragment.LocationPermissionTagSettings, "LocationInfoFragment onStart");
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LocationInfoFragment.LocationPermissionTagSettings, "LocationInfoFragment OnActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the shared code count. The result code is ignored because the outcome
        // is read from the permission state itself.
        if (requestCode == REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING) {
            DefaultConfig config = new DefaultConfig(getContext());
            // Sets the flag again when permission is still granted after the settings visit; if it
            // was revoked, the flag stays false as the dialog's positive button left it. For
            // example: the dialog is confirmed and the flag becomes false; the user keeps access
            // and returns, and the flag becomes true.
            if (LocationHelper.isLocationAccessPermissionGranted(getContext())) {
                config.setGoToLocationPermissionSettingsIsDoneFromSettings(true);
                Log.d(LocationInfoFragment.LocationPermissionTagSettings, "onActivityResult SettingsFragment val set to TRUE");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LocationInfoFragment.LocationPermissionTagSettings, "LocationInfoFragment onDestroy");
    }

    /**
     * Builds a two-button dialog with an empty title. The settings page is started from the passed
     * fragment, so its result reaches this class's onActivityResult.
     */
    private void showLocationPermissionDialogFromFragment(Activity activity, Fragment fragment, int requestCode) {
        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the flag before leaving, so it ends up true only if onActivityResult
                // finds permission granted on return.
                DefaultConfig config = new DefaultConfig(getContext());
                config.setGoToLocationPermissionSettingsIsDoneFromSettings(false);

                Intent appDetailsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                appDetailsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                fragment.startActivityForResult(appDetailsIntent, requestCode);
            }
        };

        // The negative button's listener has no action; the flag and the screen stay as they were.
        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        DialogHelper.showAlertWithPositiveNegativeButtons(activity, "", activity.getString(R.string.settings_fragment_location_permission_dialog_message),
                activity.getString(R.string.settings_fragment_location_permission_dialog_positive_button_text),
                activity.getString(R.string.settings_fragment_location_permission_dialog_negative_button_text), listener1, listener2);
    }
}
