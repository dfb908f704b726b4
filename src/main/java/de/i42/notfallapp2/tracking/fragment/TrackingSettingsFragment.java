/*
 * Shows two groups of three selectable time intervals, one for standard tracking and one for live
 * tracking, and writes the user's choice back to the TrackingConfiguration. onCreateView fills
 * each view from the configuration's description arrays, then checks the view whose interval
 * equals the stored selection. Clicks on standard views reach onClick and clicks on live views
 * reach liveTrackingViewOnClick. Each handler turns off the backend interval for its group, stores
 * the clicked interval and redraws the checks. The select and reset helpers keep at most one view
 * per group checked.
 */
package de.i42.notfallapp2.tracking.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.view.SectionView;
import de.i42.notfallapp2.tracking.model.TrackingConfiguration;
import de.i42.notfallapp2.tracking.model.TrackingDescription;
import de.i42.notfallapp2.tracking.view.TimeIntervalSelectionView;

/**
 * Class to handel the tracking section
 */
public class TrackingSettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set by create(), which also keeps it in the arguments for a fragment that the system
     * recreates; onCreateView reads it with no null check, so instances must be built through
     * create() and not the bare constructor.
     */
    private TrackingConfiguration trackingConfiguration;

    private SectionView sectionView;
    /**
     * The three standard-tracking choices, filled from desc[0], desc[1] and desc[2] in that order;
     * the select helpers compare the clicked view against these fields with equals, so they must
     * hold the views of the current layout.
     */
    private TimeIntervalSelectionView firstTimeIntervalView;
    private TimeIntervalSelectionView secondTimeIntervalView;
    private TimeIntervalSelectionView thirdTimeIntervalView;

    private SectionView sectionViewLiveTracking;
    private TimeIntervalSelectionView firstLiveTrackingTimeIntervalView;
    private TimeIntervalSelectionView secondLiveTrackingTimeIntervalView;
    private TimeIntervalSelectionView thirdLiveTrackingTimeIntervalView;

    /**
     * The Bundle key written here must match the one onCreate reads, and putSerializable requires
     * TrackingConfiguration to be Serializable.
     */
    public static TrackingSettingsFragment create(TrackingConfiguration trackingConfiguration) {
        TrackingSettingsFragment instance = new TrackingSettingsFragment();
        instance.trackingConfiguration = trackingConfiguration;
        Bundle arguments = new Bundle();
        arguments.putSerializable("trackingConfiguration", trackingConfiguration);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the field with the copy kept in the arguments, so a fragment the system
        // recreates still has a configuration before onCreateView runs.
        trackingConfiguration = (TrackingConfiguration) getArguments().getSerializable("trackingConfiguration");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (attachToRoot false); the root is returned from
        // onCreateView for the fragment machinery to attach.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_tracking_settings, container, false);

        // Tracking / Standard Tracking
        sectionView = (SectionView) linearLayout.findViewById(R.id.tracking_settings_secion_view);
        sectionView.setTitle(getContext().getString(R.string.tracking_settings_fragment_title).toUpperCase());

        firstTimeIntervalView = (TimeIntervalSelectionView) linearLayout.findViewById(R.id.tracking_time_interval_first);
        secondTimeIntervalView = (TimeIntervalSelectionView) linearLayout.findViewById(R.id.tracking_time_interval_second);
        thirdTimeIntervalView = (TimeIntervalSelectionView) linearLayout.findViewById(R.id.tracking_time_interval_third);

        firstTimeIntervalView.setOnClickListener(this);
        secondTimeIntervalView.setOnClickListener(this);
        thirdTimeIntervalView.setOnClickListener(this);

        // Indexes 0 to 2 are read below, so the array must hold at least three descriptions; fewer
        // throws ArrayIndexOutOfBoundsException.
        TrackingDescription[] desc = trackingConfiguration.getTrackingDescriptions(getContext());

        // set title, subtitle, time intervall
        firstTimeIntervalView.setTitle(desc[0].getTitle().toUpperCase());
        firstTimeIntervalView.setSubtitle(desc[0].getSubtitle().toUpperCase());
        firstTimeIntervalView.setTimeInteval(desc[0].getTimeInterval());

        secondTimeIntervalView.setTitle(desc[1].getTitle().toUpperCase());
        secondTimeIntervalView.setSubtitle(desc[1].getSubtitle().toUpperCase());
        secondTimeIntervalView.setTimeInteval(desc[1].getTimeInterval());

        thirdTimeIntervalView.setTitle(desc[2].getTitle().toUpperCase());
        thirdTimeIntervalView.setSubtitle(desc[2].getSubtitle().toUpperCase());
        thirdTimeIntervalView.setTimeInteval(desc[2].getTimeInterval());

        // Clears all three first, so a stored interval that matches none of the descriptions
        // leaves the group with nothing checked.
        resetSelection();
        int selected = trackingConfiguration.getTrackingTimeSelectedInterval(getContext());

        // check for current selection
        if (selected == desc[0].getTimeInterval()) {
            selectViewTracking(firstTimeIntervalView);
        } else if (selected == desc[1].getTimeInterval()) {
            selectViewTracking(secondTimeIntervalView);
        } else if (selected == desc[2].getTimeInterval()) {
            selectViewTracking(thirdTimeIntervalView);
        }

        // Live tracking
        sectionViewLiveTracking = (SectionView) linearLayout.findViewById(R.id.live_tracking_settings_secion_view);
        sectionViewLiveTracking.setTitle(getContext().getString(R.string.live_tracking_settings_fragment_title).toUpperCase());

        firstLiveTrackingTimeIntervalView = (TimeIntervalSelectionView) linearLayout.findViewById(R.id.live_tracking_time_interval_first);
        secondLiveTrackingTimeIntervalView = (TimeIntervalSelectionView) linearLayout.findViewById(R.id.live_tracking_time_interval_second);
        thirdLiveTrackingTimeIntervalView = (TimeIntervalSelectionView) linearLayout.findViewById(R.id.live_tracking_time_interval_third);

        // Live views show no subtitle, and below only title and interval are set, without the
        // upper-casing used for the standard group.
        firstLiveTrackingTimeIntervalView.setSubtitleVisibility(View.GONE);
        secondLiveTrackingTimeIntervalView.setSubtitleVisibility(View.GONE);
        thirdLiveTrackingTimeIntervalView.setSubtitleVisibility(View.GONE);

        // The live views get their own listeners because onClick is already bound to the standard
        // group; all three route to liveTrackingViewOnClick, which tells them apart by the view
        // passed in.
        firstLiveTrackingTimeIntervalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liveTrackingViewOnClick(view);
            }
        });

        secondLiveTrackingTimeIntervalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liveTrackingViewOnClick(view);
            }
        });

        thirdLiveTrackingTimeIntervalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liveTrackingViewOnClick(view);
            }
        });

        // Same three-entry requirement as the standard descriptions.
        TrackingDescription[] liveTrackingDesc = trackingConfiguration.getLiveTrackingDescriptions(getContext());
        // set titles and time intervall
        firstLiveTrackingTimeIntervalView.setTitle(liveTrackingDesc[0].getTitle());
        firstLiveTrackingTimeIntervalView.setTimeInteval(liveTrackingDesc[0].getTimeInterval());

        secondLiveTrackingTimeIntervalView.setTitle(liveTrackingDesc[1].getTitle());
        secondLiveTrackingTimeIntervalView.setTimeInteval(liveTrackingDesc[1].getTimeInterval());

        thirdLiveTrackingTimeIntervalView.setTitle(liveTrackingDesc[2].getTitle());
        thirdLiveTrackingTimeIntervalView.setTimeInteval(liveTrackingDesc[2].getTimeInterval());


        int selectedInterval = trackingConfiguration.getLiveTrackingSelectedTimeInterval(getContext());
        // Here the stored value is read before the reset; neither step depends on the other, so
        // the order does not change the result.
        resetSelectionLiveTracking();
        // check for current selection
        if (selectedInterval == liveTrackingDesc[0].getTimeInterval()) {
            selectViewLiveTracking(firstLiveTrackingTimeIntervalView);
        } else if (selectedInterval == liveTrackingDesc[1].getTimeInterval()) {
            selectViewLiveTracking(secondLiveTrackingTimeIntervalView);
        } else if (selectedInterval == liveTrackingDesc[2].getTimeInterval()) {
            selectViewLiveTracking(thirdLiveTrackingTimeIntervalView);
        }
        return linearLayout;
    }

    @Override
    public void onClick(View view) {
        // if the user has selected a value disable the backend conf
        trackingConfiguration.setIsBackendTrackingIntervalEnabled(false, getContext());

        // The cast holds only because this listener is registered on the three
        // TimeIntervalSelectionView instances; the value is the interval set from the descriptions
        // in onCreateView.
        int minutes = ((TimeIntervalSelectionView) view).getTimeInteval();
        trackingConfiguration.setTrackingSelectedTimeInterval(minutes, getContext());

        // draw view as selected
        selectViewTracking(view);
    }


    /**
     * Live-tracking counterpart of onClick: it turns off the backend live interval, stores the
     * clicked view's interval, then redraws the checks for the live group only.
     */
    public void liveTrackingViewOnClick(View view) {
        // if the user has selected a value disable the backend conf
        trackingConfiguration.setIsBackendLiveTrackingIntervalEnabled(false, getContext());

        int minutes = ((TimeIntervalSelectionView) view).getTimeInteval();
        trackingConfiguration.setLiveTrackingSelectedTimeInterval(minutes, getContext());

        selectViewLiveTracking(view);
    }

    @Override
    public String getTitle(Context context) {
        // The empty title leaves the header to getHeader.
        return "";
    }

    @Override
    public ImageHeaderDecorator getHeader(Context context) {
        // Builds a new DefaultConfig from the fragment's own context rather than the context
        // argument.
        DefaultConfig defaultConfig = new DefaultConfig(getContext());
        String logoUrl = defaultConfig.getLogoUrl();

        // With no logo URL configured the bundled header drawable is used; otherwise the
        // no-argument decorator is returned.
        if (logoUrl.isEmpty()) {
            return new ImageHeaderDecorator(R.drawable.ic_header_logo);
        } else {
            return new ImageHeaderDecorator();
        }
    }

    /**
     * Unchecks all three before checking one; a view that equals none of the fields leaves the
     * whole group unchecked.
     */
    private void selectViewTracking(View view) {
        resetSelection();
        if (view.equals(firstTimeIntervalView)) {
            firstTimeIntervalView.setChecked(true);
        } else if (view.equals(secondTimeIntervalView)) {
            secondTimeIntervalView.setChecked(true);
        } else if (view.equals(thirdTimeIntervalView)) {
            thirdTimeIntervalView.setChecked(true);
        }
    }

    private void resetSelection() {
        firstTimeIntervalView.setChecked(false);
        secondTimeIntervalView.setChecked(false);
        thirdTimeIntervalView.setChecked(false);
    }

    /**
     * Same rule as selectViewTracking, applied to the live-tracking views.
     */
    private void selectViewLiveTracking(View view) {
        resetSelectionLiveTracking();
        if (view.equals(firstLiveTrackingTimeIntervalView)) {
            firstLiveTrackingTimeIntervalView.setChecked(true);
        } else if (view.equals(secondLiveTrackingTimeIntervalView)) {
            secondLiveTrackingTimeIntervalView.setChecked(true);
        } else if (view.equals(thirdLiveTrackingTimeIntervalView)) {
            thirdLiveTrackingTimeIntervalView.setChecked(true);
        }
    }

    private void resetSelectionLiveTracking() {
        firstLiveTrackingTimeIntervalView.setChecked(false);
        secondLiveTrackingTimeIntervalView.setChecked(false);
        thirdLiveTrackingTimeIntervalView.setChecked(false);
    }
}
