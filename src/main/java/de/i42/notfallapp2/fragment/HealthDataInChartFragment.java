/*
 * Shows the stored blood-pressure readings as a bar chart, plus a badge with the newest reading
 * tinted by the helper's colour for that value. onCreateView inflates the layout and starts in the
 * no-data state. It takes the activity's chart and table toggle icons, marks the chart icon as
 * selected, and then observes the repository's LiveData for the view's lifetime. Each emission
 * replaces bloodPressureList. A non-empty list fills the chart, the section title and the badge,
 * and both the title and the badge read the list's final element through getLastBloodPressure.
 * Tapping the table icon asks AppActivity to switch to the table fragment.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.view.SectionView;
import de.i42.notfallapp2.health.BloodPressure;
import de.i42.notfallapp2.health.BloodPressureBarChartView;
import de.i42.notfallapp2.health.BloodPressureRepository;
import de.i42.notfallapp2.health.IHealthHelper;

import java.util.ArrayList;
import java.util.List;

public class HealthDataInChartFragment extends BaseFragment {
    BloodPressureBarChartView barChart;
    ConstraintLayout lastBloodPressureLayout;
    TextView lastBloodPressureData;
    /**
     * This list is replaced in full on each LiveData emission. getLastBloodPressure treats its
     * last element as the newest reading, so the order the repository delivers decides which
     * reading is shown.
     */
    List<BloodPressure> bloodPressureList;
    LinearLayoutCompat bloodPressureLayout;
    LinearLayoutCompat bloodPressureLayoutNoData;
    ImageView chartImageView;
    ImageView tableImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the activity's toggle icons again when this screen resumes, because
     * HealthMainFragment's onResume hides them. The null check covers a resume that comes before
     * onCreateView has looked them up.
     */
    public void onResume() {
        super.onResume();
        if (chartImageView !=null & tableImageView!=null) {
            chartImageView.setVisibility(View.VISIBLE);
            tableImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the activity-owned icons so they do not stay visible on the screens that follow. Both
     * fields are assigned only in onCreateView, so that method must have run first.
     */
    public void onDestroy() {
        super.onDestroy();
        chartImageView.setVisibility(View.GONE);
        tableImageView.setVisibility(View.GONE);
    }

    public static HealthDataInChartFragment create() {
        return new HealthDataInChartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_haelth_data_in_bar_chart, container, false);
        // The list starts empty, so getLastBloodPressure returns null until the first emission
        // arrives.
        bloodPressureList = new ArrayList<>();

        BloodPressureRepository bloodPressureRepository = new BloodPressureRepository(getContext());
        bloodPressureLayout = view.findViewById(R.id.blood_pressure_layout);
        bloodPressureLayoutNoData = view.findViewById(R.id.blood_pressure_layout_no_data);

        // The screen starts in the no-data state, and the observer below switches to the data
        // layout once a non-empty list arrives.
        bloodPressureLayout.setVisibility(View.GONE);
        bloodPressureLayoutNoData.setVisibility(View.VISIBLE);

        barChart = view.findViewById(R.id.health_bar_chart);
        SectionView bloodPressureSV = view.findViewById(R.id.blood_pressure_sv);
        lastBloodPressureData = view.findViewById(R.id.last_blood_pressure_data);
        lastBloodPressureLayout = view.findViewById(R.id.last_blood_pressure_layout);

        // The toggle icons belong to the activity's layout, not this fragment's, so they are found
        // through getActivity(). The chart icon gets the selected drawable to mark the current
        // view.
        chartImageView = (ImageView) getActivity().findViewById(R.id.app_image_health_chart);
        tableImageView = (ImageView) getActivity().findViewById(R.id.app_image_health_table);
        chartImageView.setVisibility(View.VISIBLE);
        tableImageView.setVisibility(View.VISIBLE);
        chartImageView.setImageResource(R.drawable.ic_ihealth_chart_selected);
        tableImageView.setImageResource(R.drawable.ic_ihealth_table);


        // Only the table icon gets a listener here; the table fragment sets the chart icon's
        // listener when it is shown. The false flag is passed to AppActivity unchanged.
        tableImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppActivity)getActivity()).setHealthTableFragment(false);

            }
        });

        // An empty click listener makes the root layout clickable, so taps on it are consumed by
        // this view.
        LinearLayout wholeView = view.findViewById(R.id.whole_view);
        wholeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Observing with the view's lifecycle owner delivers updates only while the view is at
        // least started, and it removes the observer when the view is destroyed.
        bloodPressureRepository.getAllAsLiveData().observe(getViewLifecycleOwner(), new Observer<List<BloodPressure>>() {
            @Override
            public void onChanged(final List<BloodPressure> bloodPressure) {

                bloodPressureList= bloodPressure;




                // An empty list only swaps the layouts, so the chart, title and badge keep
                // whatever the last non-empty emission set. The field is assigned above because
                // both helper calls read it rather than the parameter.
                if(bloodPressure.size()>0){
                    bloodPressureLayout.setVisibility(View.VISIBLE);
                    bloodPressureLayoutNoData.setVisibility(View.GONE);
                    barChart.setData(bloodPressure);
                    barChart.setVisibility(View.VISIBLE);
                    bloodPressureSV.setTitle(getLastMeasurmentTitle());
                    setLastBloodPressureDataAndColor();

                }
                else
                {
                    bloodPressureLayout.setVisibility(View.GONE);
                    bloodPressureLayoutNoData.setVisibility(View.VISIBLE);
                }



            }
        });
        return view;
    }
    /**
     * Writes the latest reading as "sys/dia", so sys 120 and dia 80 give "120/80". It then tints
     * the rounded background with the colour IHealthHelper picks for that pair, and does nothing
     * when the list is empty.
     */
    void setLastBloodPressureDataAndColor(){
        BloodPressure lastBloodPressure= getLastBloodPressure();
        if(lastBloodPressure!=null){
            lastBloodPressureData.setText(String.valueOf(lastBloodPressure.sys)+"/"+String.valueOf(lastBloodPressure.dia));
            GradientDrawable roundedDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.health_table_rounded_rectangle);
            roundedDrawable.setColor(IHealthHelper.getHighBloodPressureColor(getContext(), lastBloodPressure.sys, lastBloodPressure.dia));
            lastBloodPressureLayout.setBackgroundDrawable(roundedDrawable);

        }

    }
    /**
     * Returns the final element, or null for an empty list; both callers check for null.
     */
    BloodPressure getLastBloodPressure(){
        if(bloodPressureList.size()>0) {
            return bloodPressureList.get(bloodPressureList.size()-1);
        }
        return null;
    }

    /**
     * Builds the title as prefix, date, joining word and time, separated by single spaces, all
     * from the newest reading's time. It returns an empty string when there is no reading.
     */
    String getLastMeasurmentTitle() {
        BloodPressure lastBloodPressure= getLastBloodPressure();
        if(lastBloodPressure!=null) {
            String date = IHealthHelper.getFormattedDate(lastBloodPressure.time);
            String time = IHealthHelper.getFormattedTime(lastBloodPressure.time);
            return getContext().getResources().getString(R.string.ihealth_last_blood_pressure_titel_prefix)+" "+date+" "+getContext().getResources().getString(R.string.ihealth_last_blood_pressure_titel_at)+" "+time;
        }
        return "";

    }
    @Override
    public String getTitle(Context context) {
            return context.getString(R.string.ihealth_fragment_chart_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
