/*
 * Shows the user's stored personal details in editable fields, validates and saves them, lets the
 * user pick a start screen from a grid, and shows switches for push notifications, location
 * permission and tracking. onCreateView does all the wiring: it fills the fields from the User
 * singleton, builds the validation form, attaches the start-screen adapter with a layout listener
 * that marks the stored choice, and sets the switch listeners. Saving writes the values into User,
 * sends the config through a DefaultPinger whose callbacks show result dialogs, and also posts the
 * data through Api. Permission and settings screens report back through onRequestPermissionsResult
 * and onActivityResult, which reset the switches from the real permission state, as onResume does
 * too.
 */
package de.i42.notfallapp2.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.AppConfiguration;
import de.i42.notfallapp2.app.activity.PopupImageActivity;
import de.i42.notfallapp2.app.application.FlavorApplication;
import de.i42.notfallapp2.core.adapter.SetStartScreenAdapter;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.model.StartScreen;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.sync.DefaultPinger;
import de.i42.notfallapp2.core.sync.Pinger;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DateHelper;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.core.utils.TrackingHelper;
import de.i42.notfallapp2.core.utils.form.EMailFormItem;
import de.i42.notfallapp2.core.utils.form.Form;
import de.i42.notfallapp2.core.utils.form.FormItem;
import de.i42.notfallapp2.core.utils.form.PhoneNumberFormItem;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.AppEditText;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.core.view.ExpandableHeightGridView;
import de.i42.notfallapp2.location.utils.LocationHelper;
import de.i42.notfallapp2.pushnotification.OnPermissionsChangeListener;

import java.util.List;

/**
 * Settings fragment where users can edit their personal details and set their preferred start screen
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, Pinger.UserConfigListener, SetStartScreenAdapter.OnStartScreenClickListener {

    /**
     * Request code passed with the POST_NOTIFICATIONS request; onRequestPermissionsResult only
     * acts on results carrying this code.
     */
    public static final int REQUEST_NOTIFICATION_PERMISSION = 500;
    /**
     * Request code for the app details settings screen opened from the location dialog;
     * onActivityResult then sets the settings flag and resets the location switch.
     */
    public static final int REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING = 6971;
    /**
     * Request code that onActivityResult matches in order to reset the tracking switch after the
     * battery optimization screen returns.
     */
    private final int REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_TRACKING = 200;
    private AppEditText firstnameEditText;
    private AppEditText lastnameEditText;
    private AppEditText phoneEditText;
    private AppEditText emailEditText;
    private AppEditText ekvnrEditText;
    private AppEditText birthdayEditText;
    private Switch switchPushNotifications;
    private AppButton saveButton;
    private AppTextView validationErrorTextView;
    private Form form;
    private String title;
    private ExpandableHeightGridView gridView;
    private List<StartScreen> startScreenList;
    private SetStartScreenAdapter adapter;
    /**
     * Receives push permission changes; only create sets it, and the switch click handler and
     * onRequestPermissionsResult call it directly, so the fragment must be built through create.
     */
    private OnPermissionsChangeListener permissionsChangeListener;
    /**
     * Grid cell currently marked selected; onStartScreenClick clears it before selecting a
     * different cell.
     */
    private View selectedStartScreenView;
    /**
     * Kept in a field so that onDestroyView removes the same instance it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    /**
     * False while onCreateView runs and true once it is done; onPushNotificationSwitchChange
     * neither notifies the listener nor binds the push client while it is false.
     */
    private boolean isPushNotifSwitchInitialized;
    /**
     * Title and listener go into plain fields, not into the arguments bundle, so they exist only
     * on the instance this method returns.
     */
    public static SettingsFragment create(String title, OnPermissionsChangeListener permissionsChangeListener) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.title = title;
        fragment.permissionsChangeListener = permissionsChangeListener;
        return fragment;
    }

    private Switch switchLocation;
    private Switch switchTracking;
    /**
     * Holds this fragment so the location dialog's positive button can start the settings activity
     * for a result that comes back to this fragment.
     */
    Fragment fragment;
    DefaultConfig config;
    AppConfiguration appConfiguration;
    LinearLayout trackingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        isPushNotifSwitchInitialized = false;
        fragment = this;

        firstnameEditText = (AppEditText) view.findViewById(R.id.edittext_firstname);
        lastnameEditText = (AppEditText) view.findViewById(R.id.edittext_lastname);
        birthdayEditText = (AppEditText) view.findViewById(R.id.edittext_birthday);
        phoneEditText = (AppEditText) view.findViewById(R.id.edittext_phone);
        emailEditText = (AppEditText) view.findViewById(R.id.edittext_email);
        ekvnrEditText = (AppEditText) view.findViewById(R.id.edittext_ekvnr);
        switchLocation = (Switch) view.findViewById(R.id.settings_location_switch);
        switchTracking = (Switch) view.findViewById(R.id.settings_tracking_switch);
        validationErrorTextView = (AppTextView) view.findViewById(R.id.registration_form_validation_error);

        appConfiguration = ServiceLocator.getInstance().get(AppConfiguration.class);
        saveButton = (AppButton) view.findViewById(R.id.save_button);
        trackingLayout = view.findViewById(R.id.tracking_layout);

        saveButton.setOnClickListener(this);
        // This field is shared with the location dialog listener, onActivityResult and onResume.
        config = DefaultConfig.getInstance(getContext());
        switchPushNotifications = (Switch) view.findViewById(R.id.settings_pn_switch);
        // A click listener, so it runs only on user taps and not on setChecked. Turning on binds
        // the push client and reports true if permission is granted; otherwise it requests the
        // permission and reports false until onRequestPermissionsResult decides. Turning off
        // reports false and unbinds.
        switchPushNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchPushNotifications.isChecked()) {
                    if (isNotificationPermissionGranted()) {
                        ((FlavorApplication) getActivity().getApplication()).bindPushNotificationClient();
                        permissionsChangeListener.onPushNotificationPermissionChange(true);
                    } else {
                        requestNotificationPermission();
                        permissionsChangeListener.onPushNotificationPermissionChange(false);
                    }
                } else {
                    permissionsChangeListener.onPushNotificationPermissionChange(false);
                    ((FlavorApplication) getActivity().getApplication()).unbindPushNotificationClient();
                }
            }
        });
        Config config = DefaultConfig.getInstance(getContext());
        // Initial state comes from the stored preference; since setChecked does not fire the click
        // listener, this neither binds the client nor asks for permission.
        switchPushNotifications.setChecked(config.arePushNotificationsEnabled());
        gridView = (ExpandableHeightGridView) view.findViewById(R.id.grid_view);


        // retrieve user data that is already stored in the app
        User user = User.getInstance(getActivity().getApplicationContext());
        firstnameEditText.setText(user.getFirstname());
        lastnameEditText.setText(user.getLastname());
        // The birthday is stored in the API format and shown in the screen format; onClick
        // converts it back before storing.
        birthdayEditText.setText(DateHelper.convertDate(user.getBirthday(),
                getString(R.string.date_birthday_api_format), getString(R.string.date_birthday_screen_format)));
        phoneEditText.setText(user.getPhone());
        emailEditText.setText(user.getEMail());
        ekvnrEditText.setText(user.getEKVNr());

        // add focus and click listeners to the birthday text field
        // so the date picker pops up when the user focuses or clicks the field
        birthdayEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showDatePickerDialog(birthdayEditText);
                }
            }
        });
        birthdayEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(birthdayEditText);
            }
        });

        // form field validations
        form = new Form();
        // Every item is added with false as the second argument; on failure onClick shows only the
        // first entry of the form's error list.
        form.addFormItem(new FormItem(firstnameEditText, false));
        form.addFormItem(new FormItem(lastnameEditText, false));
        form.addFormItem(new FormItem(birthdayEditText, false));
        form.addFormItem(new PhoneNumberFormItem(phoneEditText, false));
        form.addFormItem(new EMailFormItem(emailEditText, false));
        form.addFormItem(new FormItem(ekvnrEditText, false));
        // This is the same view held in validationErrorTextView, which onClick also writes to.
        form.setValidationErrorView(view.findViewById(R.id.registration_form_validation_error));

        // Grid positions follow this list's order, and the stored start-screen index is used
        // directly as a child position in the grid.
        startScreenList = StartScreen.loadStartScreenRawResource(getContext());
        adapter = new SetStartScreenAdapter(getContext(), startScreenList);
        adapter.setOnStartScreenClickListener(this);
        gridView.setAdapter(adapter);
        // Grid children exist only after layout, so marking the stored start screen waits for a
        // layout pass; it runs again on every later pass until onDestroyView removes it.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                selectInitialStartScreen();
            }
        };
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        isPushNotifSwitchInitialized = true;

            boolean isAPISupported;

        // Tracking needs API level 29 or higher; below that the tracking row is hidden even when
        // the configuration enables tracking.
        isAPISupported = Build.VERSION.SDK_INT >= 29;

        if (appConfiguration.hasTracking(getContext()) && isAPISupported) {
            trackingLayout.setVisibility(View.VISIBLE);
        } else {
            trackingLayout.setVisibility(View.GONE);
        }

        // The tracking switch reflects the actual permission and battery state, not a stored
        // preference.
        setTrackingSwitchChecked();

        // A tap toggles the switch, so it is reset to the real state first; the user changes the
        // state only from the info screen opened next.
        switchTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTrackingSwitchChecked();
                openTrackingInfoFragment();
            }
        });

        setLocationSwitchChecked();

        // Same pattern as tracking: reset the switch to the real permission, then offer the app
        // settings through a dialog.
        switchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLocationSwitchChecked();
                showLocationPermissionDialogFromFragment(getActivity(), fragment, REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING);
            }
        });

        return view;
    }

    /**
     * getChildAt returns null when the stored index has no child, and then no cell is marked and
     * the tracked selection becomes null. With stored index 2 the third child is selected.
     * onStartScreenClick stores the new index, so later layout passes pick the same cell the user
     * chose.
     */
    private void selectInitialStartScreen() {
        Config config = DefaultConfig.getInstance(getContext());
        View initialItemView = gridView.getChildAt(config.getStartScreenIndex());
        if (initialItemView != null && !initialItemView.isSelected()) {
            initialItemView.setSelected(true);
        }
        selectedStartScreenView = initialItemView;
    }

    /**
     * Create a date picker when clicking on the birthday text field
     *
     * @param dateText The text field of the picker
     */
    private void showDatePickerDialog(AppEditText dateText) {
        // The picker gets the field itself so it can write the chosen date into it.
        DialogFragment newFragment = new DatePickerFragment(dateText);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the listener stops layout callbacks from reaching a grid whose view has been
        // destroyed.
        gridView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    /**
     * Send user data to the API
     *
     * @param selectedTimestamp The formatted birthday timestamp
     * @param firstName         The user's first name
     * @param lastName          The user's last name
     * @param phone             The user's phone number
     * @param email             The user's email address
     * @param ekvnr             The user's ekvnr number
     */
    private void sendUserData(String selectedTimestamp, String firstName, String lastName, String phone, String email, String ekvnr) {
        Api api = new Api();
        api.sendUserData(getContext(), ekvnr, phone, firstName, lastName, email, selectedTimestamp);
    }

    /**
     * Only the save button is registered with this listener, so every click here is a save
     * request.
     */
    @Override
    public void onClick(View view) {

        // When user clicks on the "Save" button in settings screen, trigger form validation
        if (form.validateForm()) {
            User user = User.getInstance(getActivity().getApplicationContext());
            user.setFirstname(firstnameEditText.getText().toString().trim());
            user.setLastname(lastnameEditText.getText().toString().trim());
            // The birthday is converted from screen format back to API format before being stored.
            user.setBirthday(DateHelper.convertDate(birthdayEditText.getText().toString(),
                    getString(R.string.date_birthday_screen_format), getString(R.string.date_birthday_api_format)));
            user.setPhone(phoneEditText.getText().toString().trim());
            user.setEMail(emailEditText.getText().toString().trim());
            user.setEKVNr(ekvnrEditText.getText().toString().trim());
            // All User fields are set before this point, so both the pinger and sendUserData run
            // after the new values are stored; the pinger reports back through onUserConfigSuccess
            // or onUserConfigFail.
            Pinger pinger = new DefaultPinger(getActivity().getApplicationContext());
            pinger.setUserConfigListener(this);
            pinger.sendUserConfig();

            // Builds the timestamp passed to the API from the stored birthday, with "-" as the
            // separator argument.
            String userDateFormatApi = DateHelper.convertDateToTimeStamp(user.getBirthday(), "-");
            sendUserData(userDateFormatApi, user.getFirstname(), user.getLastname(), user.getPhone(), user.getEMail(), user.getEKVNr());
        } else {
            List<Integer> resIds = form.getErrorMessageResourceIds();
            // Only the first message is shown; an empty list leaves whatever text the error view
            // already held.
            if (resIds.size() > 0) {
                String message = getString(resIds.get(0));
                validationErrorTextView.setText(message);
            }
        }
    }

    @Override
    public void onUserConfigSuccess() {
        showDialog(getString(R.string.settings_saved_success_title), "");
    }

    @Override
    public void onUserConfigFail(Exception exception) {
        showDialog(getString(R.string.alert_error_title), exception.getLocalizedMessage());
    }

    /**
     * Posts to the UI thread so the pinger callbacks can show dialogs from any thread; if the
     * fragment is detached, nothing is shown.
     */
    private void showDialog(final String title, final String message) {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                DialogHelper.alert(title, message, getActivity());
            }
        });
    }

    /**
     * A tap on the already selected cell changes nothing; otherwise the old cell is cleared, the
     * new one marked, and its position stored as the start-screen index.
     */
    @Override
    public void onStartScreenClick(View view, int position) {
        if (!view.equals(selectedStartScreenView)) {
            if (selectedStartScreenView != null) {
                selectedStartScreenView.setSelected(false);
            }
            selectedStartScreenView = view;
            selectedStartScreenView.setSelected(true);
            DefaultConfig config = DefaultConfig.getInstance(getContext());
            config.setStartScreenIndex(position);
        }
    }

    /**
     * Binding happens only after onCreateView has finished, while unbinding happens at any time;
     * the preference is stored in both cases.
     */
    private void onPushNotificationSwitchChange(boolean enable) {
        if (permissionsChangeListener != null && isPushNotifSwitchInitialized) {
            permissionsChangeListener.onPushNotificationPermissionChange(enable);
        }
        DefaultConfig config = new DefaultConfig(getContext());
        if (enable) {
            if (isPushNotifSwitchInitialized) {
                ((FlavorApplication) getActivity().getApplication()).bindPushNotificationClient();
            }
        } else {
            ((FlavorApplication) getActivity().getApplication()).unbindPushNotificationClient();
        }
        config.setPushNotificationsEnabled(enable);
    }

    private void requestNotificationPermission() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
    }

    /**
     * Below API 33 there is no runtime notification permission, so the result stays true.
     */
    boolean isNotificationPermissionGranted() {
        boolean isPermissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isPermissionGranted = ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return isPermissionGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
            if (isNotificationPermissionGranted()) {
                // setChecked does not fire the switch's click listener, so binding and telling the
                // listener are done here directly.
                switchPushNotifications.setChecked(true);
                ((FlavorApplication) getActivity().getApplication()).bindPushNotificationClient();
                permissionsChangeListener.onPushNotificationPermissionChange(true);
            } else {
                // On denial only the switch is unchecked; the listener was already told false when
                // the switch was tapped.
                switchPushNotifications.setChecked(false);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Open the tracking information screen in a popup activity.
     */
    void openTrackingInfoFragment () {
        // The popup activity receives the class name of TrackingInfoFragment under the extra key.
        Intent intent = new Intent(getActivity(), PopupImageActivity.class);
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", TrackingInfoFragment.class.getName());
        startActivity(intent);
    }

    /**
     * The positive button clears the settings flag and opens this app's details settings via the
     * given fragment, so the result reaches onActivityResult with requestCode. The negative button
     * only resets the switch.
     */
    private void showLocationPermissionDialogFromFragment (Activity activity, Fragment fragment, int requestCode) {
        DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                config.setGoToLocationPermissionSettingsIsDoneFromSettings(false);
                Intent intent = new Intent (android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                fragment.startActivityForResult(intent, requestCode);
            }
        };

        DialogInterface.OnClickListener negativeOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLocationSwitchChecked();

            }
        };

        DialogHelper.showAlertWithPositiveNegativeButtons(
                activity,
                "",
                activity.getString(R.string.settings_fragment_location_permission_dialog_message),
                activity.getString(R.string.settings_fragment_location_permission_dialog_positive_button_text),
                activity.getString(R.string.settings_fragment_location_permission_dialog_negative_button_text),
                positiveOnClickListener,
                negativeOnClickListener
        );
    }

    /**
     * The switch mirrors whether location access is granted, whatever state a tap left it in.
     */
    void setLocationSwitchChecked () {
        if (LocationHelper.isLocationAccessPermissionGranted(getActivity().getApplicationContext())) {
            switchLocation.setChecked(true);
        }
        else {
            switchLocation.setChecked(false);
        }
    }

    /**
     * Acts only on API 31 and higher. It first tries the intent with this package's data and, if
     * no activity resolves it, falls back to the general battery optimization settings screen
     * without data.
     */
    private void askIgnoreOptimizationForResultFromFragment (int requestCode) {
        if(Build.VERSION.SDK_INT >=31){
            Intent tempIntent1 = new Intent( android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS );
            tempIntent1.setData( Uri.parse( "package:" + getActivity().getPackageName() ) );

            if (tempIntent1.resolveActivity( getActivity().getPackageManager() ) != null) {
                startActivityForResult( tempIntent1, requestCode );
            }
            else {
                startActivityForResult( new Intent( android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS ), requestCode );
            }
        }
    }

    void setTrackingSwitchChecked () {
        if (allNeededConditionsAreMetForTracking()) {
            switchTracking.setChecked(true);
        }
        else {
            switchTracking.setChecked(false);
        }
    }

    /**
     * From API 29, location must be allowed all the time; below that any location access counts.
     * In both cases battery optimization must no longer need to be ignored.
     */
    boolean allNeededConditionsAreMetForTracking () {
        boolean locationIsGranted;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            locationIsGranted = LocationHelper.isLocationPermissionStateAllowAllTheTime(getContext());
        }
        else {
            locationIsGranted = LocationHelper.isLocationAccessPermissionGranted(getActivity().getApplicationContext());
        }

        return locationIsGranted && !TrackingHelper.isIgnoreBatteryOptimizationNeeded(getContext());
    }

    /**
     * The result code is not checked; both branches read the real state again instead.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        if (requestCode == REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATION_TRACKING) {
            setTrackingSwitchChecked();
        }

        else if (requestCode == REQUEST_CODE_OPEN_SETTINGS_FOR_LOCATION_PERMISSION_TRACKING) {
            // The flag goes back to true once the settings screen returns.
            config.setGoToLocationPermissionSettingsIsDoneFromSettings(true);
            setLocationSwitchChecked();
        }
    }

    /**
     * Switches are reset each time the fragment resumes, e.g. after the info popup or settings
     * screen. Since this sets the flag true, it is false only between tapping the dialog's
     * positive button and returning.
     */
    public void onResume() {
        super.onResume();

        setTrackingSwitchChecked();
        setLocationSwitchChecked();
        config.setGoToLocationPermissionSettingsIsDoneFromSettings(true);
    }

}
