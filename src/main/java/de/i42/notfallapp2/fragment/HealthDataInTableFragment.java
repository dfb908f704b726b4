/*
 * Lists the stored blood-pressure readings in a vertical RecyclerView, with the same
 * newest-reading badge and section title as the chart view. onCreateView wires the adapter to an
 * initially empty list and starts in the no-data layout. It takes the activity's toggle icons,
 * marks the table icon as selected, and observes the repository's LiveData for the view's
 * lifetime. Each non-empty emission replaces bloodPressureList, hands the list to the adapter
 * through updateData, and refreshes the title and badge from the last element. Tapping the chart
 * icon asks AppActivity to switch to the chart fragment, and onDestroy hides both icons.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.view.SectionView;
import de.i42.notfallapp2.health.BloodPressure;
import de.i42.notfallapp2.health.BloodPressureListAdapter;
import de.i42.notfallapp2.health.BloodPressureRepository;
import de.i42.notfallapp2.health.IHealthHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HealthDataInTableFragment extends BaseFragment {

    RecyclerView recyclerView;
    BloodPressureListAdapter adapter;
    ConstraintLayout lastBloodPressureLayout;
    TextView lastBloodPressureData;
    List<BloodPressure> bloodPressureList;
    /**
     * This context is captured in onCreateView. getLastMeasurmentTitle uses it and returns an
     * empty string while it is null.
     */
    Context context;
    LinearLayoutCompat bloodPressureLayout;
    LinearLayoutCompat bloodPressureLayoutNoData;
    ImageView chartImageView;
    ImageView tableImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }
    public void onStop(){
        super.onStop();
    }


    /**
     * Hides the activity's toggle icons when this fragment goes away. Both fields are set only in
     * onCreateView, so that method must have run first.
     */
    public void onDestroy() {
        super.onDestroy();
        chartImageView.setVisibility(View.GONE);
        tableImageView.setVisibility(View.GONE);
    }

    public static HealthDataInTableFragment create() {
        return new HealthDataInTableFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_data_in_table, container, false);
        context = getContext();
        lastBloodPressureLayout = view.findViewById(R.id.last_blood_pressure_layout);
        SectionView bloodPressureSV = view.findViewById(R.id.blood_pressure_sv);

        // The adapter is built on this empty list, and later data reaches it through updateData.
        // The field itself is reassigned to each non-empty emission.
        bloodPressureList = new ArrayList<>();
        adapter= new BloodPressureListAdapter(bloodPressureList);
        BloodPressureRepository bloodPressureRepository = new BloodPressureRepository(getContext());
        recyclerView =view.findViewById(R.id.health_recycler_view);
        lastBloodPressureData = view.findViewById(R.id.last_blood_pressure_data);
        bloodPressureLayout = view.findViewById(R.id.blood_pressure_layout);
        bloodPressureLayoutNoData = view.findViewById(R.id.blood_pressure_layout_no_data);

        bloodPressureLayout.setVisibility(View.GONE);
        bloodPressureLayoutNoData.setVisibility(View.VISIBLE);

        // A vertical linear layout gives one row per reading, in list order.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The icons come from the activity's layout. Here the table icon gets the selected
        // drawable, the reverse of what the chart fragment does.
        chartImageView = (ImageView) getActivity().findViewById(R.id.app_image_health_chart);
        tableImageView = (ImageView) getActivity().findViewById(R.id.app_image_health_table);
        chartImageView.setVisibility(View.VISIBLE);
        tableImageView.setVisibility(View.VISIBLE);
        chartImageView.setImageResource(R.drawable.ic_ihealth_chart);
        tableImageView.setImageResource(R.drawable.ic_ihealth_table_selected);


        // Only the chart icon gets a listener here, and its false flag is passed to AppActivity
        // unchanged.
        chartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppActivity)getActivity()).setBloodPressureChartFragment(false);
                getActivity().getSupportFragmentManager();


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



        // Bound to the view's lifecycle, so updates arrive only while the view is started, and the
        // observer is removed when the view is destroyed.
        bloodPressureRepository.getAllAsLiveData().observe(getViewLifecycleOwner(), new Observer<List<BloodPressure>>() {
            @Override
            public void onChanged(final List<BloodPressure> bloodPressure) {

                // Unlike the chart fragment, the field is replaced only for a non-empty list.
                // After an empty emission, bloodPressureList keeps the previous readings while the
                // no-data layout is shown.
                if(bloodPressure.size()>0) {
                    bloodPressureLayout.setVisibility(View.VISIBLE);
                    bloodPressureLayoutNoData.setVisibility(View.GONE);
                    // Assigned before the title and badge are computed, because both read this
                    // field through getLastBloodPressure.
                    bloodPressureList=bloodPressure;
                    bloodPressureSV.setTitle(getLastMeasurmentTitle());
                    adapter.updateData(bloodPressure);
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
     * Shows "sys/dia" for the newest reading, so 120 and 80 give "120/80". It tints the rounded
     * background with IHealthHelper's colour for that pair, and skips everything when the list is
     * empty.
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

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.ihealth_fragment_table_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    /**
     * Returns the final element as the newest reading, or null for an empty list.
     */
    BloodPressure getLastBloodPressure(){
        if(bloodPressureList.size()>0) {
            return bloodPressureList.get(bloodPressureList.size()-1);
        }
        return null;
    }
    /**
     * Parses date with a SimpleDateFormat built from pattern in the default locale. A mismatch
     * reaches the caller as a ParseException.
     */
    private Date parseDate(String date, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.parse(date);
    }
    /**
     * Needs both a reading and the captured context; without either it returns an empty string.
     * The parts are prefix, date, joining word and time, separated by single spaces.
     */
    String getLastMeasurmentTitle() {
        BloodPressure lastBloodPressure= getLastBloodPressure();
        if(lastBloodPressure!=null&&context!=null) {
            String date = IHealthHelper.getFormattedDate(lastBloodPressure.time);
            String time = IHealthHelper.getFormattedTime(lastBloodPressure.time);
            return context.getResources().getString(R.string.ihealth_last_blood_pressure_titel_prefix)+" "+date+" "+context.getResources().getString(R.string.ihealth_last_blood_pressure_titel_at)+" "+time;
        }
        return "";

    }
}
