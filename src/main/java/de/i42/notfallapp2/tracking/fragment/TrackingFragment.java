/*
 * Runs a screen with three tracking modes: periodic tracking, live tracking and alarm, each
 * switched on and off by its own button. The active flag for each mode is kept through the
 * TrackingConfiguration. Each button handler first stops the other two modes. It then starts its
 * own mode only when the location and battery conditions hold, and otherwise opens the tracking
 * info popup. Starting a mode pings the tracking URL, stores the mode's interval in TrackingModel
 * and starts AlarmTrackingService with that interval. After the user returns from a settings
 * screen, onActivityResult uses the request code to decide which mode to start.
 */
package de.i42.notfallapp2.tracking.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupImageActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.sync.PingerHelper;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.TrackingHelper;
import de.i42.notfallapp2.core.utils.service.ServiceHelper;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.fragment.TrackingInfoFragment;
import de.i42.notfallapp2.location.utils.LocationHelper;
import de.i42.notfallapp2.tracking.alarm.TrackingAlarmScheduler;
import de.i42.notfallapp2.tracking.model.DefaultTrackingConfiguration;
import de.i42.notfallapp2.tracking.model.TrackingConfiguration;
import de.i42.notfallapp2.tracking.model.TrackingModel;
import de.i42.notfallapp2.tracking.service.AlarmTrackingService;

public class TrackingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes come in groups of three, one for each mode: 100s for the app-details settings
     * screen and 200s for the battery-optimization flow. onActivityResult matches each returning
     * code to the mode it should start.
     */
    private final int REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING = 100;
    private final int REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_LIVE_TRACKING = 101;
    private final int REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_ALARM = 102;
    private final int REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_TRACKING = 200;
    private final int REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_LIVE_TRACKING = 201;
    private final int REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_ALARM = 202;
    /**
     * onActivityResult answers this code by rebuilding the warning and setting the config flag.
     */
    public final static int REQUEST_CODE_OPEN_TRACKING_INFO_FRAGMENT = 301;

    private TrackingFragmentListener listener;
    Activity activity;
    Fragment fragment;

    public final static String INTERNAL_LINK_STRING = "Sample Care";

    /**
     * The configuration lives only in a field, not in the fragment arguments. When the field is
     * null, onCreateView falls back to DefaultTrackingConfiguration.
     */
    public static TrackingFragment create(TrackingConfiguration configuration) {
        TrackingFragment trackingFragment = new TrackingFragment();
        trackingFragment.trackingConfiguration = configuration;
        return trackingFragment;
    }

    private TrackingConfiguration trackingConfiguration;
    /**
     * Assigned in onCreateView. pingNow, onResume, onActivityResult and openTrackingInfoFragment
     * all read it, so none of them may run before the view is created.
     */
    DefaultConfig config;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.tracking_fragment_title);
    }

    @Override
    public BaseFragment.ImageHeaderDecorator getHeader(Context context) {
        // Builds its own DefaultConfig from getContext() instead of using the context argument. An
        // empty logo URL selects the bundled header drawable, and any other value selects the
        // decorator with no resource.
        DefaultConfig conf = new DefaultConfig(getContext());
        if (conf.getLogoUrl().isEmpty()) {
            return new BaseFragment.ImageHeaderDecorator(R.drawable.ic_header_logo);
        } else {
            return new BaseFragment.ImageHeaderDecorator();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every status check and interval below uses this configuration. Without one passed to
        // create(), the default configuration is used.
        if (this.trackingConfiguration == null) {
            this.trackingConfiguration = new DefaultTrackingConfiguration();
        }

        fragment = this;
        activity = getActivity();
        // onResume reads config, and onResume always runs after onCreateView, so the field is set
        // by the time it is needed.
        config = DefaultConfig.getInstance(getContext());
        View view = inflater.inflate(R.layout.fragment_tracking, container, false);
        trackingWarningTextView = (TextView) view.findViewById(R.id.trackingWarningTextView);
        warningLayout = view.findViewById(R.id.warningLayout);

        infoButton = view.findViewById(R.id.info_button);
        // This call must come after the warning views are bound, because setUpWarningMessage
        // writes to trackingWarningTextView and warningLayout.
        setUpWarningMessage();

        // Launches the same popup as openTrackingInfoFragment. The difference is that it leaves
        // the config flag unchanged.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PopupImageActivity.class);
                intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", TrackingInfoFragment.class.getName());
                startActivity(intent);
            }
        });

        trackingSection1IntervalText = (TextView) view.findViewById(R.id.tracking_section_1_interval_text);
        trackingSection2IntervalText = (TextView) view.findViewById(R.id.tracking_section_2_interval_text);

        trackingSection1Button = (Button) view.findViewById(R.id.tracking_section_1_button);
        trackingSection2Button = (Button) view.findViewById(R.id.tracking_section_2_button);
        trackingSection3Button = (Button) view.findViewById(R.id.tracking_section_3_button);

        trackingSection1Button.setOnClickListener(this);
        trackingSection2Button.setOnClickListener(this);
        trackingSection3Button.setOnClickListener(this);

        int liveTrackingSelectedTimeInterval = trackingConfiguration.getLiveTrackingSelectedTimeInterval(getContext());

        // The tracking interval is shown in whole minutes through integer division: 900 becomes
        // "(15 …)" and 90 becomes "(1 …)". The live interval is shown unchanged with the seconds
        // label.
        String section1IntervalTxt = "(" + trackingConfiguration.getTrackingTimeSelectedInterval(getContext())/60 + " " + getResources().getString(R.string.tracking_minutes) + ")";
        String section2IntervalTxt = "(" + liveTrackingSelectedTimeInterval + " " + getResources().getString(R.string.tracking_seconds) + ")";

        trackingSection1IntervalText.setText(section1IntervalTxt);
        trackingSection2IntervalText.setText(section2IntervalTxt);
        // While the alarm is active, the alarm text replaces the minutes text set just above for
        // section 1.
        if (isAlarmActive()) {
            trackingSection1IntervalText.setText(getResources().getString(R.string.tracking_section_3_interval_text));
        }

        // The button labels come from the stored flags, so a recreated view shows the modes that
        // are still running.
        if(isTrackingActive()){
            trackingSection1Button.setText(R.string.tracking_section_1_button_off);
        }else {
            trackingSection1Button.setText(R.string.tracking_section_1_button_on);
        }

        if (isLiveTrackingActive()) {
            trackingSection2Button.setText(R.string.tracking_section_2_button_off);
        }else {
            trackingSection2Button.setText(R.string.tracking_section_2_button_on);
        }

        if (isAlarmActive()) {
            trackingSection3Button.setText(R.string.tracking_section_3_button_off);
        }else {
            trackingSection3Button.setText(R.string.tracking_section_3_button_on);
        }


        return view;
    }

    /**
     * Each status getter and setter hands getContext() to the configuration, so they need the
     * fragment to be attached.
     */
    boolean isTrackingActive(){
       return trackingConfiguration.isTrackingActive(getContext());
    }

    boolean isLiveTrackingActive(){
        return trackingConfiguration.isLiveTrackingActive(getContext());
    }

    void setTrackingActiveStatus(boolean status){
        trackingConfiguration.setTrackingActive(status, getContext());
    }

    void setLiveTrackingActiveStatus(boolean status){
        trackingConfiguration.setLiveTrackingActive(status, getContext());
    }

    boolean isAlarmActive(){
        return trackingConfiguration.isAlarmActive(getContext());
    }

    void setAlarmActiveStatus(boolean status){
        trackingConfiguration.setAlarmActive(status, getContext());
    }

    public void setListener(TrackingFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Bound in onCreateView. The start and stop helpers write to these buttons and text views, so
     * those helpers need a created view.
     */
    private Button trackingSection1Button, trackingSection2Button, trackingSection3Button;
    TextView trackingSection1IntervalText, trackingSection2IntervalText;
    LinearLayoutCompat warningLayout;
    AppButton infoButton;
    TextView trackingWarningTextView;

    /**
     * Called first by each start method, before the service is started.
     */
    private void pingNow() {
        PingerHelper.ping(getContext(), config.getTrackingUrl());
    }

    @Override
    public void onClick(View v) {

        // Matches by view identity against the three bound section buttons. Clicks from any other
        // view are ignored.
        if(v.equals(trackingSection1Button)){
            onSection1BtnClick();
        }else if(v.equals(trackingSection2Button)){
            onSection2BtnClick();
        }else if(v.equals(trackingSection3Button)){
            onSection3BtnClick();
        }

    }

    private TrackingAlarmScheduler getScheduler() {
        return new TrackingAlarmScheduler();
    }

    /**
     * The steps run in order: ping, store the interval in TrackingModel, start the service with
     * that same interval, update the button label, then save the active flag.
     */
    private void startTracking() {
        pingNow();
        int trackingSelectedTimeInterval = trackingConfiguration.getTrackingTimeSelectedInterval(getContext());
        TrackingModel.setActiveTimeInterval(trackingSelectedTimeInterval,getContext());
        startAlarmService(trackingSelectedTimeInterval);
        trackingSection1Button.setText(R.string.tracking_section_1_button_off);
        setTrackingActiveStatus(true);
    }

    /**
     * Resets the model interval to its default before stopping the service. It does not touch the
     * location service; the click handlers restart that themselves.
     */
    private void stopTracking() {
        TrackingModel.setActiveTimeIntervalTODEFAULT(getContext());
        stopAlarmService();
        trackingSection1Button.setText(R.string.tracking_section_1_button_on);
        setTrackingActiveStatus(false);
    }

    /**
     * Uses the same steps as startTracking but with the live interval. Here the active flag is
     * saved before the button label changes.
     */
    private void startLiveTracking() {
        pingNow();
        int liveTrackingSelectedTimeInterval = trackingConfiguration.getLiveTrackingSelectedTimeInterval(getContext());
        TrackingModel.setActiveTimeInterval(liveTrackingSelectedTimeInterval, getContext());
        startAlarmService(liveTrackingSelectedTimeInterval);
        setLiveTrackingActiveStatus(true);
        trackingSection2Button.setText(R.string.tracking_section_2_button_off);
    }

    private void stopLiveTracking() {
        TrackingModel.setActiveTimeIntervalTODEFAULT(getContext());
        stopAlarmService();
        trackingSection2Button.setText(R.string.tracking_section_2_button_on);
        setLiveTrackingActiveStatus(false);
    }

    /**
     * The alarm always uses the fixed TrackingModel.ALARM_TIME_INTERVAL rather than a value from
     * the configuration.
     */
    private void startAlarm() {
        pingNow();
        TrackingModel.setActiveTimeInterval(TrackingModel.ALARM_TIME_INTERVAL,getContext());
        startAlarmService(TrackingModel.ALARM_TIME_INTERVAL);
        trackingSection3Button.setText(R.string.tracking_section_3_button_off);
        setAlarmActiveStatus(true);
    }

    /**
     * Restores section 1's minutes text, which the alarm had replaced with its own text. It stops
     * the service through ServiceHelper directly instead of calling stopAlarmService.
     */
    private void stopAlarm() {
        TrackingModel.setActiveTimeIntervalTODEFAULT(getContext());

        String section1IntervalTxt = "(" + trackingConfiguration.getTrackingTimeSelectedInterval(getContext())/60 + " " + getResources().getString(R.string.tracking_minutes) + ")";
        ServiceHelper.stopService(getActivity(), AlarmTrackingService.class);
        trackingSection1IntervalText.setText(section1IntervalTxt);
        trackingSection3Button.setText(R.string.tracking_section_3_button_on);
        setAlarmActiveStatus(false);
    }

    /**
     * If tracking is off, live tracking and the alarm are stopped first, and then tracking starts
     * only if the conditions hold. When the conditions fail, the other modes stay stopped,
     * tracking stays off, and the info popup opens. If tracking is on, it is simply stopped.
     */
    private void onSection1BtnClick(){

        if (!isTrackingActive()) {

            if(isLiveTrackingActive()){
                stopLiveTracking();
            }
            if (isAlarmActive()) {
                stopAlarm();
            }                    if (allNeededConditionsAreMetForTracking()) {
                startTracking();
            } else {
                openTrackingInfoFragment();
            }

        } else {
            stopTracking();

        }
    }

    /**
     * Before it checks the conditions, live start restarts the location service with the live
     * interval. Live stop restarts it through the overload that takes no interval.
     */
    private void onSection2BtnClick(){

        if (!isLiveTrackingActive()) {
            // Starte Live Tracking

            if(isTrackingActive()){
                stopTracking();
            }

            if (isAlarmActive()) {
                stopAlarm();
            }

            // The location service is stopped before it is started so that the new start uses the
            // live interval.
            LocationHelper.stopLocationService(getContext());
            int liveTrackingSelectedTimeInterval = trackingConfiguration.getLiveTrackingSelectedTimeInterval(getContext());
            LocationHelper.startLocationService(getContext(), liveTrackingSelectedTimeInterval);


            if (allNeededConditionsAreMetForTracking()) {
                startLiveTracking();
            } else {
                openTrackingInfoFragment();
            }

        } else {
            stopLiveTracking();
            LocationHelper.stopLocationService(getContext());
            LocationHelper.startLocationService(getContext());

        }
    }

    /**
     * The "(1 minute)" label is set before anything else, so it is shown even if the conditions
     * fail and the alarm never starts. The location service is restarted with ALARM_TIME_INTERVAL.
     */
    private void onSection3BtnClick(){
        if (!isAlarmActive()) {
            String section1IntervalTextMinute = "(1 " + getResources().getString(R.string.tracking_minute) + ")";
            trackingSection1IntervalText.setText(section1IntervalTextMinute);

            if(isTrackingActive()){
                stopTracking();
            }

            if(isLiveTrackingActive()){
                stopLiveTracking();
            }

            LocationHelper.stopLocationService(getContext());
            LocationHelper.startLocationService(getContext(), TrackingModel.ALARM_TIME_INTERVAL);


            if (allNeededConditionsAreMetForTracking()) {
                startAlarm();
            } else {
                openTrackingInfoFragment();
            }
        } else {
            // Restores the minutes text, stops the alarm, and then restarts the location service
            // without an interval, which matches the live-tracking stop path.
            String section1IntervalTxt = "(" + trackingConfiguration.getTrackingTimeSelectedInterval(getContext()) / 60 + " " + getResources().getString(R.string.tracking_minutes) + ")";
            trackingSection1IntervalText.setText(section1IntervalTxt);
            stopAlarm();
            LocationHelper.stopLocationService(getContext());
            LocationHelper.startLocationService(getContext());

        }
    }

    /**
     * Returns without doing anything when the fragment is detached. Otherwise it passes the
     * interval as a long extra that AlarmTrackingService reads under this key.
     */
    private void startAlarmService(long trackingInterval) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AlarmTrackingService.class);
        intent.putExtra("de.i42.tracking.service.trackinginterval", trackingInterval);
        activity.startService(intent);
    }

    /**
     * The null check lets this run safely after the fragment has been detached from its activity.
     */
    public void stopAlarmService() {
        final FragmentActivity activity = getActivity();
        if (null != activity) {
            ServiceHelper.stopService(activity, AlarmTrackingService.class);
        }
    }

    /**
     * The positive button opens the app-details settings screen using the given request code, so
     * onActivityResult can start the matching mode on return. The negative button only closes the
     * dialog.
     */
    private void showLocationPermissionDialog(final int requestCode) {

        DialogInterface.OnClickListener positiveDialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToSettingsForLocationPermission(requestCode);
            }
        };

        DialogInterface.OnClickListener negativeDialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        };

        String textAndroid12AndAbove = getString(R.string.tracking_permission_dialog_text_android_12_and_above);
        String textAndroid11AndAbove = getString(R.string.tracking_permission_dialog_text_android_11_and_below);

        // Picks the message text by API level: level 31 and above (Android 12+) gets one text, and
        // lower levels get the other.
        String message = android.os.Build.VERSION.SDK_INT >= 31 ? textAndroid12AndAbove : textAndroid11AndAbove;

        DialogHelper.showAlertWithPositiveNegativeButtons(
                getActivity(),
                "",
                message,
                getString(R.string.tracking_permission_dialog_button_p),
                getString(R.string.tracking_permission_dialog_button_n),
                positiveDialogClickListener,
                negativeDialogClickListener);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handled separately from the if/else chain below, so this code also runs before that
        // check.
        if (requestCode == REQUEST_CODE_OPEN_TRACKING_INFO_FRAGMENT) {
            setUpWarningMessage();
            config.setGoToLocationPermissionSettingsIsDoneFromSettings(true);
        }

        // Falls benutzer in dem Dialog im auf Einstellungen Button gedrückt hat diese Code stück
        if (requestCode == REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING
            || requestCode == REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_LIVE_TRACKING
            || requestCode == REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_ALARM
        ) {
            // Falls Standortdienste Berechtigung auf "Alle zulassen" gesetzt wurde, dann starte Tracking! ansonsten tue nichts

            if (LocationHelper.isLocationPermissionStateAllowAllTheTime(getActivity())) {
                // Only the "allow all the time" location state is checked here. The
                // battery-optimization state is not checked again before the mode starts.
                if (requestCode == REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING) {
                    startTracking();
                } else if (requestCode == REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_LIVE_TRACKING) {
                    startLiveTracking();
                }

                if (requestCode == REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_ALARM) {
                    startAlarm();
                }
            }

        } else if (requestCode == this.REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_TRACKING
            || requestCode == this.REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_LIVE_TRACKING
            || requestCode == this.REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_ALARM
        ) {
            // If optimization is still needed, nothing happens. If location is still missing, the
            // flow moves on to the location dialog with the matching 100s code, so the next return
            // arrives in the branch above.
            if (!TrackingHelper.isIgnoreBatteryOptimizationNeeded(getContext())) {
                // Falls Standortdienste Berechtigung auf "Alle zulassen" gesetzt worden ist dann starte Tracking

                if (LocationHelper.isLocationPermissionStateAllowAllTheTime(getActivity())) {

                    if (requestCode == REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_TRACKING) {
                        startTracking();
                    } else if (requestCode == REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_LIVE_TRACKING) {
                        startLiveTracking();
                    } else if (requestCode == REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_ALARM) {
                        startAlarm();
                    }

                } else {
                    // Der App wird sagen für was die Berechtigung benötigt wird.
                    if (requestCode == REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_TRACKING) {
                        showLocationPermissionDialog(REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING);
                    } else if (requestCode == REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_LIVE_TRACKING) {
                        showLocationPermissionDialog(REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_LIVE_TRACKING);
                    } else if (requestCode == REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_ALARM) {
                        showLocationPermissionDialog(REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_ALARM);
                    }
                }
            }
        }

    }

    /**
     * Builds a "package:" URI for this app. Calling getActivity() needs an attached fragment.
     */
    void goToSettingsForLocationPermission(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, requestCode);
    }

    // Zeigt einen Dialog, der um das Ignorieren der Akku-Optimierung bittet.
    void requestIgnoreBatteryOptimization(Fragment fragment, final Activity activity, final int requestCode) {

        // Hands the fragment and request code to TrackingHelper. onActivityResult handles the
        // returning 200s codes.
        DialogInterface.OnClickListener positiveDialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                TrackingHelper.askIgnoreOptimizationForResultFromFragment(activity, fragment, requestCode);
            }
        };

        DialogInterface.OnClickListener negativeDialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        };

        DialogHelper.showAlertWithPositiveNegativeButtons(
                getActivity(),
                "",
                getString(R.string.permissions_tracking_warning_text),
                getString(R.string.permissions_tracking_warning_button_1),
                getString(R.string.permissions_tracking_warning_button_2),
                positiveDialogClickListener,
                negativeDialogClickListener);
    }

    private void setWarningTestMessageVisibility(int visible) {
        warningLayout.setVisibility(visible);
    }

    /**
     * Recomputed on each resume because the user may have changed permissions or battery settings
     * in the system screens. Only the warning's visibility changes here; setUpWarningMessage sets
     * its text.
     */
    @Override
    public void onResume() {
        super.onResume();
        config.setGoToLocationPermissionSettingsIsDoneFromSettings(true);
        if (! allNeededConditionsAreMetForTracking()) {
            setWarningTestMessageVisibility(View.VISIBLE);
        } else {
            setWarningTestMessageVisibility(View.GONE);
        }
    }

    /**
     * From API 29 (Q) on, location must be allowed all the time; earlier versions only need plain
     * location access. In both cases battery optimization must no longer need ignoring, and both
     * conditions must be true.
     */
    boolean allNeededConditionsAreMetForTracking() {
        boolean locationDataAccessPermissionEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            locationDataAccessPermissionEnabled = LocationHelper.isLocationPermissionStateAllowAllTheTime(getContext());
        } else {
            locationDataAccessPermissionEnabled = LocationHelper.isLocationAccessPermissionGranted(getContext());
        }
        boolean backgroundUsageEnabled = !TrackingHelper.isIgnoreBatteryOptimizationNeeded(getContext());

        return (locationDataAccessPermissionEnabled && backgroundUsageEnabled);
    }

    void setUpWarningMessage() {
        if (! allNeededConditionsAreMetForTracking()) {
            setWarningTestMessageVisibility(View.VISIBLE);

            String warningText, linkText;

            // API 31 (S) and above uses the Android 12 warning and link texts; lower versions use
            // the older pair.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                warningText = getString(R.string.tracking_fragment_battery_optimization_warning_message_version_12_and_above);
                linkText = getString(R.string.tracking_fragment_battery_optimization_warning_message_link_version_12_and_above);
            } else {
                warningText = getString(R.string.tracking_fragment_battery_optimization_warning_message_version_11_and_below);
                linkText = getString(R.string.tracking_fragment_battery_optimization_warning_message_link_version_11_and_below);
            }

            SpannableString ss = new SpannableString(warningText);
            // Each link string must appear inside its warning string. If it does not, indexOf
            // returns -1 and the span range passed to setSpan is invalid.
            int startIndexOfLink = warningText.indexOf(linkText);
            ss.setSpan(new TrackingFragment.TrackingInformationClickableSpan(),
                    startIndexOfLink,
                    startIndexOfLink + linkText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            trackingWarningTextView.setText(ss);
            // Without LinkMovementMethod the text view would not pass taps on to the
            // ClickableSpan.
            trackingWarningTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            setWarningTestMessageVisibility(View.GONE);
        }
    }

    void openTrackingInfoFragment() {
        // Sets the tracking-side flag to false before opening the popup, whereas onResume and
        // onActivityResult set the settings-side flag to true.
        config.setGoToLocationPermissionSettingsIsDoneFromTracking(false);
        Intent intent = new Intent(getActivity(), PopupImageActivity.class);
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", TrackingInfoFragment.class.getName());
        startActivity(intent);
    }

    public interface TrackingFragmentListener {
        void onDrWalterInternalLinkClick();
    }

    /**
     * An inner class, so it can call the fragment's openTrackingInfoFragment and getResources. The
     * link is drawn underlined in the info-fragment color.
     */
    public class TrackingInformationClickableSpan extends ClickableSpan {

        @Override
        public void onClick(View textView) {
            openTrackingInfoFragment();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.tracking_info_fragment_got_to_setting_button_text));
            ds.setUnderlineText(true);
        }
    }
}
