/*
 * Shows a menu of three device rows and routes a tap on each row to its own device-scan screen in
 * AppActivity. The rows are looked up once in onCreateView, and each gets a separate listener. The
 * title and the header both use the main health title string.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class HealthDevicesFragment extends BaseFragment {

    ConstraintLayout medisanaBloodPressureLayout;
    ConstraintLayout iHealthBloodPressureLayout;
    ConstraintLayout iHealthBloodSugarLayout;

    public static HealthDevicesFragment create() {
        return new HealthDevicesFragment();
    }

    @Override
    public String getTitle(Context context) {
        // Uses the same title string as HealthMainFragment, so both screens show the same header
        // text.
        return context.getString(R.string.ihealth_fragment_main_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_devices, container, false);
        medisanaBloodPressureLayout =  view.findViewById(R.id.medisana_blood_pressure_layout);
        iHealthBloodPressureLayout =  view.findViewById(R.id.ihealth_blood_pressure_layout);
        iHealthBloodSugarLayout =  view.findViewById(R.id.ihealth_blood_sugar_layout);



        // Each listener casts the host to AppActivity, so this fragment must be attached to that
        // activity when a row is tapped. The AppActivity method called decides which scan screen
        // appears.
        medisanaBloodPressureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppActivity) getActivity()).setMedisanaDeviceScanFragment();
            }
        });

        iHealthBloodPressureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppActivity) getActivity()).setIHealthBloodPressureDeviceScanFragment();
            }
        });
        iHealthBloodSugarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppActivity) getActivity()).setIHealthBloodSugarDeviceScanFragment();
            }
        });
        return view;
    }



}
