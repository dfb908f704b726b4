/*
 * Acts as the entry screen of the health section, with two tiles: one opens the device list and
 * the other opens the readings table, both through AppActivity. onResume hides the activity's
 * chart and table toggle icons. The chart and table fragments show those icons, so they appear
 * only on the data screens. The root layout gets an empty click listener so that it consumes taps.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class HealthMainFragment extends BaseFragment {

    public static HealthMainFragment create() {
        return new HealthMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_main, container, false);
        ConstraintLayout layoutDevices = view.findViewById(R.id.layout_devices);
        // An empty listener makes the root clickable, so taps on empty areas are consumed here.
        LinearLayoutCompat wholeView = view.findViewById(R.id.whole_view);
        wholeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ConstraintLayout layoutData = view.findViewById(R.id.layout_data);

        layoutDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppActivity) getActivity()).setHealthDevicesFragment();
            }
        });
        // Passes true to setHealthTableFragment, while the chart fragment's table icon passes
        // false. What the flag means is decided inside AppActivity.
        layoutData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppActivity) getActivity()).setHealthTableFragment(true);
            }
        });
        return view;
    }


    @Override
    public String getTitle(Context context) {
        return   context.getResources().getString(R.string.ihealth_fragment_main_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    /**
     * Runs on every return to this screen, for example after backing out of the table, so the
     * toggle icons disappear again. They are looked up on the activity each time rather than
     * cached.
     */
    @Override
    public void onResume() {
        super.onResume();


            getActivity().findViewById(R.id.app_image_health_chart).setVisibility(View.GONE);
            getActivity().findViewById(R.id.app_image_health_table).setVisibility(View.GONE);



    }
    public void onStop(){
        super.onStop();


    }

    public void onDestroy() {
        super.onDestroy();
    }
}
