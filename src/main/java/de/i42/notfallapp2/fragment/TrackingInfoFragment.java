/*
 * Shows two status rows for background tracking: location permission and battery optimization.
 * Each row has a granted or not-granted icon and a button that opens the matching system settings
 * screen. Icons are set in onCreateView and again in every onResume, so they reflect any change
 * the user made in settings. Returning from the location settings screen with request code 100
 * lands in onActivityResult, which stores in DefaultConfig whether permission is now granted and
 * stops a running location service when it is not. The battery row is hidden below Android 12.
 */
package de.i42.notfallapp2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.TrackingHelper;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.location.utils.LocationHelper;

public class TrackingInfoFragment extends BaseFragment {
    /**
     * Captured in onCreateView for the anonymous click listener, where this would refer to the
     * listener rather than the fragment.
     */
    Fragment fragment;
    /**
     * Host activity, captured once in onCreateView and passed to TrackingHelper on click.
     */
    Activity activity;
    /**
     * Request codes let onActivityResult tell a return from location settings apart from a return
     * from battery settings; only the location code is acted on there.
     */
    private final int REQUEST_CODE_LOCATION_PERMISSION_TRACKING = 100;
    private final int REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_TRACKING = 200;
    ImageView locationIcon;
    ImageView trackingIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracking_info, container, false);
        fragment = this;
        activity = getActivity();
        LinearLayoutCompat locationLayout = view.findViewById(R.id.location_layout);
        LinearLayoutCompat trackingLayout = view.findViewById(R.id.tracking_layout);
        locationIcon = view.findViewById(R.id.locationIcon);
        trackingIcon = view.findViewById(R.id.trackingIcon);
        setLocationIcon();
        setTrackingIcon();
        AppTextView distHelpText = view.findViewById(R.id.location_text_message);
        AppTextView trackingHelpText = view.findViewById(R.id.tracking_text_message);
        // Below API 31 (S), the battery-optimization row is removed from the layout entirely with
        // GONE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            trackingLayout.setVisibility(View.GONE);
        }
        // The location help text has one wording for API 29 (Q) and newer and another for older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            distHelpText.setText(R.string.tracking_info_fragment_location_message_q_and_above);
        } else {
            distHelpText.setText(R.string.tracking_info_fragment_location_message_below_q);
        }

        AppButton locationGoToSettingsButton = view.findViewById(R.id.locationGoToSettings);
        AppButton trackingGoToSettingsButton = view.findViewById(R.id.trackingGoToSettings);

        locationGoToSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSettingsForLocationPermission(REQUEST_CODE_LOCATION_PERMISSION_TRACKING);
            }
        });

        trackingGoToSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIgnoreBatteryOptimization(fragment, activity, REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_TRACKING);
            }
        });

        return view;
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.tracking_fragment_title);
    }

    @Override
    public BaseFragment.HeaderDecorator getHeader(Context context) {
        // Returns null, so this screen supplies no header decorator.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LocationInfoFragment.LocationPermissionTagSettings, "TrackingInfoFragment OnActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Results with the battery request code fall through here with only the super call.
        if (requestCode == this.REQUEST_CODE_LOCATION_PERMISSION_TRACKING) {
            DefaultConfig config = new DefaultConfig(getContext());
            if (LocationHelper.isLocationAccessPermissionGranted(getContext())) {
                // Persists through DefaultConfig that permission was granted after the settings
                // visit.
                config.setGoToLocationPermissionSettingsIsDoneFromSettings(true);
                Log.d(LocationInfoFragment.LocationPermissionTagSettings, "onActivityResult TrackingInfoFragment val set to TRUE");
            } else {
                config.setGoToLocationPermissionSettingsIsDoneFromSettings(false);
                // Without permission, a running location service is stopped; if the service is not
                // running, nothing more happens.
                if (LocationHelper.isLocationServiceRunning(getContext())) {
                    LocationHelper.stopLocationService(getContext());
                }
                Log.d(LocationInfoFragment.LocationPermissionTagSettings, "onActivityResult TrackingInfoFragment val set to FALSE");
            }
        }
    }

    void goToSettingsForLocationPermission(int REQUEST_CODE_LOCATION_PERMISSION_TRACKING) {
        // The package URI targets this app's own details page in system settings, where its
        // permissions can be changed.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivityForResult(intent, REQUEST_CODE_LOCATION_PERMISSION_TRACKING);
    }

    void requestIgnoreBatteryOptimization(Fragment fragment, Activity activity, int requestCode) {
        TrackingHelper.openOptimizationSettingsForResultFromFragment(activity, fragment, requestCode);
    }

    /**
     * Shows the granted icon only for the allow-all-the-time state; any other permission state
     * shows the not-granted icon.
     */
    void setLocationIcon() {
        if (LocationHelper.isLocationPermissionStateAllowAllTheTime(getContext())) {
            locationIcon.setImageResource(R.drawable.ic_tracking_info_granted);
        } else {
            locationIcon.setImageResource(R.drawable.ic_tracking_info_not_granted);
        }
    }

    void setTrackingIcon() {
        // Inverted check: while ignoring battery optimization is still needed, the row counts as
        // not granted.
        if (TrackingHelper.isIgnoreBatteryOptimizationNeeded(getContext())) {
            trackingIcon.setImageResource(R.drawable.ic_tracking_info_not_granted);
        } else {
            trackingIcon.setImageResource(R.drawable.ic_tracking_info_granted);
        }
    }

    @Override
    public void onResume() {
        // Runs again when the user comes back from either settings screen, refreshing both icons.
        super.onResume();
        setLocationIcon();
        setTrackingIcon();
    }
}
