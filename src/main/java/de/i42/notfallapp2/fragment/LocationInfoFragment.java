/*
 * Explains location access and lets the user grant it or leave the screen. onCreateView binds the
 * icon, message and two text buttons, registers a permission launcher and wires the buttons.
 * setLocationIconAndText switches the screen between a granted and a not-granted look. It reruns
 * after each launcher result and in every onResume, which also picks up changes made in system
 * settings. The turn-on button requests permission when it is missing and offers the app's
 * settings page when it is already granted.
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

public class LocationInfoFragment extends BaseFragment {

    /**
     * Request code shared by the pre-Android 12 permission request and the settings activity, so
     * either result can be matched to this screen.
     */
    public static final int REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING = 6971;
    TextView turnOnTV;
    TextView noThanksTV;
    ImageView locationIcon;
    Fragment fragment;
    Activity activity;
    AppTextView locationTextView;

    /**
     * Log tag that LocationInfoFragmentInSettings also uses for its own log lines.
     */
    public static String LocationPermissionTagSettings = "LocationPermissionTagSettings";

    /**
     * Picks the message from whether permission is currently granted; setLocationIconAndText also
     * calls this at its end.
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
        // Empty title; getHeader below returns null, so no header decorator is supplied.
        return "";
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LocationPermissionTagSettings, "LocationInfoFragment onCreate");
        View view = inflater.inflate(R.layout.fragment_location_info, container, false);

        // Kept in fields so the listeners and askLocationPermissionIfNeededDirectly can reach
        // them; the activity is captured once, here.
        fragment = this;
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
                // Declining closes the whole hosting activity, not only this fragment.
                getActivity().finish();
            }
        });

        // Registered here, before the fragment reaches STARTED, as the AndroidX result API
        // requires, so the launcher exists by the time the turn-on button can be tapped. The
        // callback receives one boolean per requested permission.
        locationPermissionRequest =
                registerForActivityResult(new ActivityResultContracts
                                .RequestMultiplePermissions(), result -> {
                    // getOrDefault gives false for a permission missing from the result map. Fine
                    // is checked before coarse, so granting both takes the first branch.
                    Boolean fineLocationGranted = result.getOrDefault(
                            Manifest.permission.ACCESS_FINE_LOCATION, false);
                    Boolean coarseLocationGranted = result.getOrDefault(
                            Manifest.permission.ACCESS_COARSE_LOCATION,false);
                    DefaultConfig config = new DefaultConfig(getContext());
                    // Each branch only refreshes the screen and logs; the branches differ only in
                    // the log message.
                    if (fineLocationGranted != null && fineLocationGranted) {
                        // Precise location access granted.
                        setLocationIconAndText();
                        Log.d(LocationPermissionTagSettings, "Precise location access granted.");
                    } else if (coarseLocationGranted != null && coarseLocationGranted) {
                        // Only approximate location access granted.
                        setLocationIconAndText();
                        Log.d(LocationPermissionTagSettings, "Only approximate location access granted.");
                    } else {
                        // No location access granted.
                        setLocationIconAndText();
                        Log.d(LocationPermissionTagSettings, " No location access granted.");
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
        // Opens this app's page in system settings; the package URI selects the app, and the
        // result returns to this fragment under requestCode.
        Intent appDetailsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appDetailsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivityForResult(appDetailsIntent, requestCode);
    }

    /**
     * When permission is granted, "no thanks" is hidden and the turn-on button is relabelled to
     * lead to settings. Otherwise both are shown and the button keeps the turn-on label. The
     * message is refreshed last, so icon, buttons and text are updated together.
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
        Log.d(LocationPermissionTagSettings, "LocationInfoFragment OnResume");
        // Refreshing on resume picks up changes made while the screen was covered, such as in the
        // permission dialog or the settings page.
        setLocationIconAndText();
    }

    private ActivityResultLauncher<String[]> locationPermissionRequest;
    void askLocationPermissionIfNeededDirectly() {
        // From Android 12 (S), fine and coarse are requested together so the user can choose
        // approximate location; the answer arrives in the launcher callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!LocationHelper.isLocationAccessPermissionGranted(getContext())) {
                Log.d("DrWalter", "Requesting location percise and approximatepermission...");

                String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                };

                locationPermissionRequest.launch(PERMISSIONS_STORAGE);
            } else {
                // With permission already granted, the button opens a dialog that offers the app
                // settings, where the permission can be changed.
                showLocationPermissionIsAlreadyActivatedDialog();
                setLocationIconAndText();
            }

        } else {
            if (!LocationHelper.isLocationAccessPermissionGranted(getContext())) {
                Log.d("DrWalter", "Requesting location permission...");
                // Below Android 12, only fine location is requested, and through the activity, so
                // the result goes to the activity rather than to the launcher; this screen is
                // refreshed by onResume instead.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING);
            } else {
                showLocationPermissionIsAlreadyActivatedDialog();
                setLocationIconAndText();
            }
        }
    }

    private void showLocationPermissionIsAlreadyActivatedDialog() {
        DialogHelper.showAlertWithTitleMessageAndActionButton(getString(R.string.permission_activity_dialog_title),
                getString(R.string.permission_activity_dialog_text), getString(R.string.permission_activity_dialog_open_settigns_button_text),
                getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent appDetailsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // NEW_TASK starts the settings page in its own task; the call is still
                        // made on this fragment with the shared request code.
                        appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appDetailsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivityForResult(appDetailsIntent, REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING);
                    }
                });
    }
}
