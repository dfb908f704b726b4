/*
 * Shows a switch that turns location tracking on or off, together with the current coordinates and
 * a looked-up street address, and keeps the switch in step with the system GPS state. Location
 * updates arrive through a LiveData observer registered in onCreate; while the switch is checked,
 * each update writes the coordinates and, if a Geocoder is present, starts
 * FetchAddressIntentService, whose reply returns through AddressResultReceiver. Toggling the
 * switch runs onCheckedChanged, which updates icon and texts, enables or disables GPS through
 * LocationHelper, notifies a parent-fragment listener held between onStart and onStop, and
 * refreshes the supplier search. onGPSStateChange and onResume push outside GPS changes back into
 * the switch, which re-enters onCheckedChanged.
 */
package de.i42.notfallapp2.core.fragment;

import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.viewmodel.LocationViewModel;
import de.i42.notfallapp2.fragment.MyPositionFragment;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;
import de.i42.notfallapp2.location.service.FetchAddressIntentService;
import de.i42.notfallapp2.location.utils.LocationHelper;
import de.i42.notfallapp2.supplier.SupplierHelper;
import de.i42.notfallapp2.supplier.SuppliersViewModel;

/**
 * Fragment to show current gps state
 */

public class CurrentLocationFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, LocationHelper.OnGPSStateChangeListener {

    /**
     * Obtained in onCreate; supplies the location LiveData observed for the whole fragment
     * lifetime.
     */
    private LocationViewModel model;
    Switch switchButton;
    TextView addressTextView;
    TextView coordinatesTextView;
    ImageView gpsIconImageView;
    /**
     * Held only between onStart and onStop, and only when the parent fragment implements the
     * interface; otherwise null, which is why onCheckedChanged checks it before calling.
     */
    private OnSwitchButtonChangeListener onSwitchButtonChangeListener;

    @Override
    public void onClick(View view) {
        // CompoundButton toggles before calling the click listener, and onCheckedChanged has run
        // by now: without location permission it switched GPS off, and the GPS listener unchecked
        // the switch again. A refused switch-on therefore arrives here unchecked.
        if (switchButton.isChecked() == false) {

            // An unchecked switch counts as a refused switch-on only while permission is missing
            // or location services are off; with both available, unchecking is an ordinary
            // switch-off and is left alone.
            if(!LocationHelper.isLocationAccessPermissionGranted(getActivity().getApplicationContext()) ||
                    !LocationHelper.isLocationEnabled(getActivity().getApplicationContext())){

                //Avoid to repeat onCheckedChanged
                switchButton.setOnClickListener(null);
                // The flip goes through setChecked, so the checked-change listener, which stays
                // attached, still runs onCheckedChanged; only the click listener is detached
                // around it.
                switchButton.setChecked(!switchButton.isChecked());
                switchButton.setOnClickListener(this);

                // Tells the user why the switch could not be turned on.
                DialogHelper.alert(getString(R.string.enable_gps_but_permissions_not_granted_dialog_title),
                        getString(R.string.enable_gps_but_permissions_not_granted_dialog_text),
                        getActivity());
            }
        }
    }

    /**
     * Receives the address lookup result; the Handler passed in decides the thread that runs
     * onReceiveResult.
     */
    class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Display the address string sent from the intent service.
            if(resultData == null) {
                // A reply without data is ignored, so the address text keeps its current value.
                return;
            }

            String addressOutput = resultData.getString("de.i42.drwalter.location.RESULT_DATA_KEY");
            if (addressOutput == null) {
                // A missing string becomes empty so the log line and setText never get null.
                addressOutput = "";
            }

            // 0 marks a successful address lookup
            if (resultCode == 0) {
                Log.d("DrWalter", "address found: " + addressOutput);
                // The lookup is asynchronous; if the switch was turned off in the meantime the
                // address is dropped, so the "GPS off" text set by onCheckedChanged stays visible.
                if (switchButton.isChecked()) {
                    addressTextView.setText(addressOutput);
                }
            }
        }
    }


    /**
     * Each call creates its own receiver, so replies for older locations can still arrive and
     * overwrite the address text in the order they come back.
     */
    protected void startIntentService(Location location) { ;
        Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);
        // A Handler built without arguments binds to the calling thread's Looper, so replies are
        // delivered to the thread that started the lookup, here the UI thread.
        AddressResultReceiver addressResultReceiver = new AddressResultReceiver(new Handler());
        intent.putExtra("de.i42.drwalter.location.RECEIVER", addressResultReceiver);
        intent.putExtra("de.i42.drwalter.location.LOCATION_LATITUDE_DATA_EXTRA", location.getLatitude());
        intent.putExtra("de.i42.drwalter.location.LOCATION_LONGITUDE_DATA_EXTRA", location.getLongitude());
        getActivity().startService(intent);
    }

    public CurrentLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the view model lives as long as the fragment and survives
        // configuration changes.
        model = ViewModelProviders.of(this).get(LocationViewModel.class);

        Observer<Location> locationObserver = new Observer<Location>() {
            @Override
            public void onChanged(final Location location) {
                // The observer is registered in onCreate, before onCreateView has found the views,
                // so switchButton can still be null for an early value; updates are also skipped
                // while the switch is off.
                if (switchButton != null && switchButton.isChecked()) {
                    Log.d("DrWalter", "CurrentLocationFragment UPDATE");
                    coordinatesTextView.setText(String.format(getString(R.string.my_position_gps_location), location.toString()));
                    if (Geocoder.isPresent()) {
                        startIntentService(location);
                    }
                }
            }
        };

        // With the fragment as lifecycle owner, values are delivered only while it is at least
        // started, and observation ends when it is destroyed.
        model.getLocationLiveData(getContext()).observe(this, locationObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_current_location, container, false);
        gpsIconImageView = view.findViewById(R.id.gps_icon);

        addressTextView = view.findViewById(R.id.gps_address);
        coordinatesTextView = view.findViewById(R.id.gps_coordinates);
        switchButton = view.findViewById(R.id.switch_button);

        // Avoid to handle click on icon
        gpsIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        addressTextView.setText("");
        coordinatesTextView.setText("");

        // Initialize GPS switch button
        if(LocationHelper.isGPSOn(getActivity().getApplicationContext()) &&
                LocationHelper.isLocationAccessPermissionGranted(getActivity().getApplicationContext())) {
            // Starts checked only when GPS is on and permission is granted; either missing shows
            // the off state with the coordinates hidden.
            switchButton.setChecked(true);
            gpsIconImageView.setImageResource(R.drawable.ic_gps_on);
            addressTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gps_on_text_color));
            SharedPreferenceLocationProvider provider = new SharedPreferenceLocationProvider();
            Location lastGPSLocation = provider.getLastKnownLocation(getContext());
            coordinatesTextView.setVisibility(View.VISIBLE);
        }
        else {
            switchButton.setChecked(false);
            gpsIconImageView.setImageResource(R.drawable.ic_gps_off);
            addressTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gps_off_text_color));
            addressTextView.setText(R.string.my_position_gps_off);
            coordinatesTextView.setText("");
            coordinatesTextView.setVisibility(View.GONE);
        }

        // The listeners are attached only after the initial state is set, so the setChecked calls
        // above do not run onCheckedChanged, which would switch GPS and touch the activity.
        switchButton.setOnClickListener(this);
        switchButton.setOnCheckedChangeListener(this);

        LocationHelper.setGpsStateChangeListener(this);

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
        Log.d("DrWalter", "switch button is " + status);

        // Clears the previous address first so no stale address stays visible after a toggle.
        addressTextView.setText("");

        ((AppActivity)getActivity()).adjustEmergencyIcon(status);

        // A checked switch without permission falls into the off branch, so GPS is disabled and
        // the off text shown.
        if(status && LocationHelper.isLocationAccessPermissionGranted(getActivity().getApplicationContext())) {
            gpsIconImageView.setImageResource(R.drawable.ic_gps_on);
            addressTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gps_on_text_color));

            SharedPreferenceLocationProvider provider = new SharedPreferenceLocationProvider();
            Location lastGPSLocation = provider.getLastKnownLocation(getContext());
            // Without a stored location or a Geocoder no lookup starts; the address then comes
            // from a later observer update.
            if (lastGPSLocation != null && Geocoder.isPresent()) {
                startIntentService(lastGPSLocation);
            }

            // Before the first fix no location is stored; the observer fills in the coordinates
            // once one arrives.
            coordinatesTextView.setText(lastGPSLocation == null ? "" : String.format(getString(R.string.my_position_gps_location), lastGPSLocation.toString()));
            coordinatesTextView.setVisibility(View.VISIBLE);

            LocationHelper.enableGPS(getActivity().getApplicationContext());
        }
        else {
            gpsIconImageView.setImageResource(R.drawable.ic_gps_off);
            addressTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gps_off_text_color));
            addressTextView.setText(R.string.my_position_gps_off);
            coordinatesTextView.setText("");
            coordinatesTextView.setVisibility(View.GONE);

            // Turning GPS off follows the UI change, mirroring enableGPS in the branch above.
            LocationHelper.disableGPS(getActivity().getApplicationContext());
        }

        if (onSwitchButtonChangeListener != null) {
            onSwitchButtonChangeListener.OnSwitchButtonChange(status);
        }

        // Show/Hide supplier message depending on whether supplier search is possible
        if(SupplierHelper.isSupplierSearchPossible(getContext())){
            ((AppActivity)getActivity()).setSupplierSearchMessageLayoutVisibility(View.GONE);
        }
        else {
            // The hint is shown only when the fragment in the container is exactly
            // MyPositionFragment; subclasses do not match, and in other cases the visibility stays
            // as it was.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(fragment != null && fragment.getClass() == MyPositionFragment.class) {
                ((AppActivity) getActivity()).setSupplierSearchMessageLayoutVisibility(View.VISIBLE);
            }
        }

        // The view model is activity-scoped, so it is shared with other fragments of the activity;
        // writing back the unchanged search word runs its setter again under the new GPS state.
        SuppliersViewModel suppliersViewModel = new ViewModelProvider(getActivity()).get(SuppliersViewModel.class);
        String existingCategory = suppliersViewModel.getSearchWord(getContext());
        suppliersViewModel.setSearchWord(getContext(), existingCategory);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the parent fragment is checked, not the hosting activity.
        Fragment fragment = getParentFragment();
        if (fragment instanceof OnSwitchButtonChangeListener) {
            this.onSwitchButtonChangeListener = (OnSwitchButtonChangeListener) fragment;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on stop so switch changes while stopped do not reach the parent.
        this.onSwitchButtonChangeListener = null;
    }

    public interface OnSwitchButtonChangeListener {
        void OnSwitchButtonChange(boolean isOn);
    }

    @Override
    public void onGPSStateChange(boolean isEnabled) {
        if(LocationHelper.isLocationAccessPermissionGranted(getActivity().getApplicationContext())) {
            // setChecked calls onCheckedChanged only when the value actually changes, so repeated
            // reports of the same state do nothing.
            switchButton.setChecked(isEnabled);
        }
        else{
            // Without permission the switch stays off even when GPS reports enabled.
            switchButton.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Catches GPS being turned off while the fragment was in the background; this check only
        // switches off, never on.
        if(!LocationHelper.isGPSOn(getActivity().getApplicationContext())){
            switchButton.setChecked(false);
        }
    }
}
