/*
 * Shows one switch per permission or setting the app relies on (location, background tracking with
 * battery optimization, phone calls, screen overlay, Bluetooth and push notifications) and keeps
 * each switch showing the real grant state rather than the user's tap. onCreate wires the switches
 * so that each one launches a runtime permission request, opens a system settings screen or opens
 * an info popup. The answers come back through the two registered result launchers,
 * onRequestPermissionsResult or onActivityResult, each of which rereads the permission and resets
 * the matching switch. onResume re-syncs the location and battery switches after changes made
 * outside the activity. Push notification choices are stored through this class's own listener
 * method, and onLetsGoClick reports the final push switch state before finishing.
 */
package de.i42.notfallapp2.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.AppConfiguration;
import de.i42.notfallapp2.app.application.FlavorApplication;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.TrackingHelper;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.fragment.LocationInfoFragment;
import de.i42.notfallapp2.fragment.PermissionsInfoFragment;
import de.i42.notfallapp2.fragment.TrackingInfoFragment;
import de.i42.notfallapp2.location.utils.LocationHelper;
import de.i42.notfallapp2.pushnotification.OnPermissionsChangeListener;

public class PermissionActivity extends AppCompatActivity implements OnPermissionsChangeListener {
    /**
     * Request code used when opening the app's system settings page; onActivityResult rereads the
     * location permission under it. All request codes must stay distinct, because both result
     * callbacks dispatch on them.
     */
    public static final int REQUEST_LOCATION_PERMISSION_GO_TO_SETTINGS = 6;
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    private static final int REQUEST_ACCESS_BACKGROUND_LOCATION = 2;
    private static final int REQUEST_CALL_PERMISSION = 3;
    private static final int REQUEST_OVERLAY_PERMISSION = 4;
    Switch switchPushNotifications;
    private static final int REQUEST_BATTERY_OPT_PERMISSION = 5;
    String TAG = "PermissionActivityTAG";
    Switch switchLocation;
    Switch switchCall;
    Switch switchOverlay;
    Switch switchBatteryOpt;
    Switch switchBluetooth;
    Activity activity;
    AppButton infoButton;
    DefaultConfig config;
    /**
     * Set to this activity in onCreate, so every push change ends up in
     * onPushNotificationPermissionChange.
     */
    private OnPermissionsChangeListener permissionsChangeListener;

    private ActivityResultLauncher<String[]> locationPermissionRequest;
    private ActivityResultLauncher<String[]> bluetoothPermissionRequest;
    private static final int REQUEST_NOTIFICATION_PERMISSION = 7;
    private AppConfiguration appConfiguration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both launchers are registered in onCreate, before the activity starts, because
        // registerForActivityResult may not be called once the lifecycle has passed that point.
        locationPermissionRequest =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    Boolean fineLocationGranted = result.getOrDefault(
                            Manifest.permission.ACCESS_FINE_LOCATION, false);
                    Boolean coarseLocationGranted = result.getOrDefault(
                            Manifest.permission.ACCESS_COARSE_LOCATION, false);

                    // The map values are boxed Booleans, hence the null checks. Only a precise
                    // grant turns the switch on; a grant of approximate location alone leaves it
                    // off, just like a denial.
                    if (fineLocationGranted != null && fineLocationGranted) {
// Precise location access granted.
                        switchLocation.setChecked(true);
                        Log.d(TAG, "Precise location access granted.");
                    } else if (coarseLocationGranted != null && coarseLocationGranted) {
                        switchLocation.setChecked(false);
                        Log.d(TAG, "Only approximate location access granted.");
// Only approximate location access granted.
                    } else {
// No location access granted.
                        switchLocation.setChecked(false);
                        Log.d(TAG, " No location access granted.");
                    }
                }
        );


        bluetoothPermissionRequest =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    Boolean bluetoothScannGranted = result.getOrDefault(
                            Manifest.permission.BLUETOOTH_SCAN, false);
                    Boolean bluetoothConnectGranted = result.getOrDefault(
                            Manifest.permission.BLUETOOTH_CONNECT, false);

                    // Both Bluetooth permissions must be granted for the switch to turn on; one of
                    // them alone counts as not granted.
                    if (bluetoothScannGranted != null && bluetoothScannGranted
                            && bluetoothConnectGranted != null && bluetoothConnectGranted) {
                        switchBluetooth.setChecked(true);
                        Log.d(TAG, "bluetooth scan and connect granted.");
                    } else {
                        Log.d(TAG, "bluetooth scan and connect permissions are not granted.");
                        switchBluetooth.setChecked(false);
                    }
                }
        );

            setContentView(R.layout.activity_permissions);


        config = DefaultConfig.getInstance(getApplicationContext());

        appConfiguration = new AppConfiguration(config);

        switchLocation = (Switch) findViewById(R.id.switch_location);
        switchPushNotifications  = (Switch) findViewById(R.id.switch_push_notifications);
        switchBatteryOpt = (Switch) findViewById(R.id.switch_battery);

        switchCall = (Switch) findViewById(R.id.switch_call);
        switchOverlay = (Switch) findViewById(R.id.switch_overlay);
        switchBluetooth = (Switch) findViewById(R.id.switch_bluetooth);

        ConstraintLayout callLayoutContainer = (ConstraintLayout) findViewById(R.id.permissionLayout_call);

       ConstraintLayout overlayLayoutContainer = (ConstraintLayout) findViewById(R.id.permissionLayout_screen_overlay);

        ConstraintLayout trackinLayoutContainer = findViewById(R.id.permissionLayout_tracking);
        ConstraintLayout bluetoothLayoutContainer = findViewById(R.id.permissionLayout_bluetooth);
        ConstraintLayout pushNotificationLayout =  findViewById(R.id.permissionLayout_push_notification);
        infoButton = (AppButton) findViewById(R.id.permissions_info_button);

        activity = this;
        permissionsChangeListener = this;

        // The call and overlay rows appear only when the configuration reports Bluetooth. Their
        // switches are still initialised and wired below, whether the rows are visible or not.
        if(appConfiguration.hasBluetooth(this)) {
            callLayoutContainer.setVisibility(View.VISIBLE);
            overlayLayoutContainer.setVisibility(View.VISIBLE);
        } else {
            callLayoutContainer.setVisibility(View.GONE);
            overlayLayoutContainer.setVisibility(View.GONE);
        }

        bluetoothLayoutContainer.setVisibility(View.GONE);

        // The Bluetooth row is shown only on Android 12 (S) and newer, where BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT are runtime permissions, and only if iHealth or Bluetooth is
        // configured.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (appConfiguration.hasIHealth(this) || appConfiguration.hasBluetooth(this))) {
            bluetoothLayoutContainer.setVisibility(View.VISIBLE);
        }

        // Below Android 10 (Q) there is no separate background location grant, so the tracking row
        // is hidden. allNeededConditionsAreMetForTracking makes the same version split.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            trackinLayoutContainer.setVisibility(View.GONE);
        } else {
            trackinLayoutContainer.setVisibility(View.VISIBLE);
        }
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        PopupImageActivity.class);
                intent.putExtra(PopupActivity.EXTRA_FRAGMENT_NAME,
                        PermissionsInfoFragment.class.getName());
                startActivity(intent);
            }
        });



        // Initial switch states are read from the actual permissions, not from anything saved
        // earlier.
        if (LocationHelper.isLocationAccessPermissionGranted(getApplicationContext())) {
            switchLocation.setChecked(true);
        } else {
            switchLocation.setChecked(false);
        }


        // Battery optimization switch is set:
        setBatteryOptSwitchStatus();



        if (isBluetoothPermissionIsGranted(getApplicationContext())) {
            switchBluetooth.setChecked(true);
        } else {
            switchBluetooth.setChecked(false);
        }

        if (isCallPermissionGranted()) {
            switchCall.setChecked(true);
        } else {
            switchCall.setChecked(false);
        }

        if (isOverlayPermissionGranted()) {
            switchOverlay.setChecked(true);
        } else {
            switchOverlay.setChecked(false);
        }

        // Unlike the others, the push switch starts from the stored config flag, not from the OS
        // notification permission.
        switchPushNotifications.setChecked(config.arePushNotificationsEnabled());

        // By the time onClick runs, the Switch has already toggled itself. Re-syncing here undoes
        // the tap, so the switch reflects only real readiness; the user is sent to the tracking
        // info popup instead, and onResume re-syncs on return.
        switchBatteryOpt.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {

                setBatteryOptSwitchStatus();

                openTrackingInfoFragment();
            }
        });

        // The tap only opens the location info popup. The toggled state stays until onResume
        // rereads the permission when the popup closes.
        switchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openLocationInfoFragment();
            }
        });

        // Forces every checked change back to the real permission state, so a tap without a grant
        // springs back. The nested setChecked call enters this listener once more with the same
        // value, and then stops because the state no longer changes.
        switchBluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isBluetoothPermissionIsGranted(getApplicationContext())) {
                    switchBluetooth.setChecked(false);
                } else {
                    switchBluetooth.setChecked(true);
                }
            }
        });

        // On Android 12 and newer, a missing grant launches one request for both permissions,
        // answered in the bluetoothPermissionRequest callback. On older versions the click does
        // nothing here, and the checked-change listener above resets the switch.
        switchBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!isBluetoothPermissionIsGranted(getApplicationContext())) {
                        switchBluetooth.setChecked(false);

                        Log.d("PermissionDebug", "Requesting bluetooth scan and connect...");
                        String[] permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
                        bluetoothPermissionRequest.launch(permissions);

                    } else {
                        switchBluetooth.setChecked(true);
                        Log.d(TAG, "Bluetooth Permission already granted");
                    }

                }

            }
        });

        // Without the grant, a runtime request is made and answered under REQUEST_CALL_PERMISSION
        // in onRequestPermissionsResult. With it, the shared dialog offers the app's system
        // settings page, and the switch stays on.
        switchCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!isCallPermissionGranted()) {

                    Log.d("PermissionDebug", "Requesting call permission...");
                    requestCallPermission();

                } else {
                    showLocationPermissionIsAlreadyActivatedDialog();

                    switchCall.setChecked(true);
                }
            }
        });


        // Overlay is a special permission granted on a settings screen, not through a runtime
        // dialog, so its answer arrives in onActivityResult under REQUEST_OVERLAY_PERMISSION.
        switchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isOverlayPermissionGranted()) {

                    Log.d("PermissionDebug", "Requesting overlay permission...");
                    requestOverlayPermission();
                } else {
                    showLocationPermissionIsAlreadyActivatedDialog();
                    switchOverlay.setChecked(true);

                }

            }
        });

        // isChecked already holds the new state after the tap.
        switchPushNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turning on with the permission (always the case below API 33) binds the client
                // and stores true. Without it, a request is made and false is stored for now; a
                // later grant only checks the switch and binds the client, and the stored flag
                // follows when onLetsGoClick reports the switch. Turning off stores false first
                // and then unbinds.
                if(switchPushNotifications.isChecked()) {
                if(isNotificationPermissionGranted()) {
                    ((FlavorApplication)getApplication()).bindPushNotificationClient();
                    permissionsChangeListener.onPushNotificationPermissionChange(true);
                } else {
                    requestNotificationPermission();
                    permissionsChangeListener.onPushNotificationPermissionChange(false);
                }
                } else {
                    permissionsChangeListener.onPushNotificationPermissionChange(false);
                    ((FlavorApplication)getApplication()).unbindPushNotificationClient();
                }

            }
        });

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_NOTIFICATION_PERMISSION:
                // The notification and call cases reread the permission rather than trusting
                // grantResults.
                if(isNotificationPermissionGranted()) {
                    switchPushNotifications.setChecked(true);
                    ((FlavorApplication)getApplication()).bindPushNotificationClient();
                } else {
                    switchPushNotifications.setChecked(false);
                }
                break;
            case REQUEST_LOCATION_PERMISSION:
                 // grantResults can be empty when the request dialog is interrupted, so length is
                 // checked before index 0. On a grant, GPS is enabled, and on Q and newer
                 // background location is then asked for in a second, separate request.
                 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switchLocation.setChecked(true);
                    LocationHelper.enableGPS(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_ACCESS_BACKGROUND_LOCATION);
                    }
                } else {
                    switchLocation.setChecked(false);
                }
                break;
                case REQUEST_CALL_PERMISSION:
                    if(isCallPermissionGranted()) {

                    switchCall.setChecked(true);
                } else {
                    switchCall.setChecked(false);
                }
                        break;
        }
    }

    /**
     * Static so that callers with any Context can use it. It returns false at the first missing
     * permission and true only when both scan and connect are granted.
     */
    public static Boolean isBluetoothPermissionIsGranted(Context context){

        if (!(ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)) {
            return false;
        }

        if (!(ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
            return false;
        }

        return  true;

    }

    boolean isCoarseLocationPermissionGranted() {
        return ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Takes a View, so it can serve as a layout click handler. It reports the push switch state so
     * that a grant arriving after the tap is saved, then passes result code 6000 back to the
     * caller and finishes.
     */
    public void onLetsGoClick(View view){

        if (permissionsChangeListener != null) {
            permissionsChangeListener.onPushNotificationPermissionChange(switchPushNotifications.isChecked());
        }

        setResult(6000);
        finish();


    }

    /**
     * Opens this app's details page in system settings under the go-to-settings request code, so
     * on return onActivityResult rereads the location switch.
     */
    private void showBatteryOptimizingIsAlreadyIgnoredDialog(){

        DialogHelper.showAlertWithTitleMessageAndActionButton(getString(R.string.permission_activity_dialog_title),
                getString(R.string.permission_activity_dialog_text),
                getString(R.string.permission_activity_dialog_open_settigns_button_text),
                this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent,REQUEST_LOCATION_PERMISSION_GO_TO_SETTINGS);
                    }
                });
    }

    /**
     * Shared by the call, overlay and location paths when the permission is already granted. The
     * button leads to the app's system settings page, where the grant can be changed.
     */
    private void showLocationPermissionIsAlreadyActivatedDialog(){

        DialogHelper.showAlertWithTitleMessageAndActionButton(getString(R.string.permission_activity_dialog_title),
                getString(R.string.permission_activity_dialog_text),
                getString(R.string.permission_activity_dialog_open_settigns_button_text),
                this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent,REQUEST_LOCATION_PERMISSION_GO_TO_SETTINGS);

                    }
                });
    }

    /**
     * The "package:" URI targets this app's own entry on the overlay settings screen. The guard
     * skips opening it when the permission is already held.
     */
    private void requestOverlayPermission() {

        if (!isOverlayPermissionGranted()) {
            startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())),
                    REQUEST_OVERLAY_PERMISSION);
        }
    }


    /**
     * Each request code selects which switch to reread. The grant is judged by checking the
     * permission again, while resultCode is only logged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (isOverlayPermissionGranted()) {
                switchOverlay.setChecked(true);
            } else {
                switchOverlay.setChecked(false);
            }
            Log.d("PERMISSION", Integer.toString(resultCode));
        } else if (requestCode == REQUEST_BATTERY_OPT_PERMISSION) {

            if (TrackingHelper.isBatteryOptimizationIgnored(activity)) {
                switchBatteryOpt.setChecked(true);
            } else {
                switchBatteryOpt.setChecked(false);
            }
        } else {
            if (requestCode == REQUEST_LOCATION_PERMISSION_GO_TO_SETTINGS) {
                if (LocationHelper.isLocationAccessPermissionGranted(getApplicationContext())) {
                    switchLocation.setChecked(true);
                } else {
                    switchLocation.setChecked(false);
                }
            }
        }
    }

    private void requestCallPermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);

    }

    private void requestNotificationPermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
    }

    boolean isNotificationPermissionGranted() {
        // POST_NOTIFICATIONS became a runtime permission in API 33 (Android 13), so on older
        // versions notifications count as allowed.
        if (Build.VERSION.SDK_INT >= 33) {
            return ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    boolean isCallPermissionGranted() {
        return ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    boolean isOverlayPermissionGranted() {
        return Settings.canDrawOverlays(this);
    }

    /**
     * Applies the same rule as the Bluetooth checked-change listener: the switch mirrors the
     * combined scan and connect grant.
     */
    void setSwitches() {

        if (!isBluetoothPermissionIsGranted(getApplicationContext())) {
            switchBluetooth.setChecked(false);
        } else {
            switchBluetooth.setChecked(true);
        }
    }


    @Override
    public void onPushNotificationPermissionChange(boolean isActive) {

        // The flag is stored first. The application's update then runs on AsyncTask's background
        // executor, so the click handler returning to the UI is not held up by it.
        config.setPushNotificationsEnabled(isActive);


        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ((FlavorApplication)getApplication()).updatePushNotificationSettings();
            }
        });
    }



    void askLocationPermissionIfNeededDirectly() {


        // From Android 12, fine and coarse location are requested together through the launcher,
        // so the user may choose approximate access. Older versions ask for fine location only,
        // and that answer goes to onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
              if(!LocationHelper.isLocationAccessPermissionGranted(getApplicationContext())) {

            Log.d("PermissionDebug", "Requesting location percise and approximatepermission...");
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            locationPermissionRequest.launch(permissions);

                } else {
                    showLocationPermissionIsAlreadyActivatedDialog();
                    switchLocation.setChecked(true);
                }
        }
                else {
                    if (!LocationHelper.isLocationAccessPermissionGranted(getApplicationContext())) {

                        Log.d("PermissionDebug", "Requesting location permission...");
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_LOCATION_PERMISSION);
                    } else {
                        showLocationPermissionIsAlreadyActivatedDialog();
                        switchLocation.setChecked(true);
                    }

                }
        }

    /**
     * Permissions may change in settings or popups while this activity is paused, so the location
     * and battery switches are rebuilt on every return.
     */
    protected void onResume() {
        super.onResume();
        // update view switches
       setLocationSwitchStatus();
       setBatteryOptSwitchStatus();



    }

    void setLocationSwitchStatus() {
        if (LocationHelper.isLocationAccessPermissionGranted(getApplicationContext())) {
            switchLocation.setChecked(true);
        } else {
            switchLocation.setChecked(false);
        }
    }

    /**
     * The battery switch stands for full tracking readiness, meaning location and battery
     * conditions together, not battery optimization alone.
     */
    void setBatteryOptSwitchStatus() {
        if (allNeededConditionsAreMetForTracking()) {
            switchBatteryOpt.setChecked(true);
        } else {
            switchBatteryOpt.setChecked(false);
        }
    }

    /**
     * Passes the fragment's class name in PopupActivity's fragment-name extra; the popup creates
     * that fragment by reflection.
     */
    void openTrackingInfoFragment() {

        Intent intent = new Intent(activity,
                PopupImageActivity.class);
        intent.putExtra(PopupActivity.EXTRA_FRAGMENT_NAME,
                TrackingInfoFragment.class.getName());
        startActivity(intent);
    }

    void openLocationInfoFragment() {

        Intent intent = new Intent(activity,
                PopupImageActivity.class);
        intent.putExtra(PopupActivity.EXTRA_FRAGMENT_NAME,
                LocationInfoFragment.class.getName());
        startActivity(intent);
    }

    /**
     * Example: on Android 10 or newer, with location allowed only while the app is in use and
     * battery optimization not needed, isPermissionOk is false and the result is false. Below Q,
     * any location grant satisfies the permission half.
     */
    boolean allNeededConditionsAreMetForTracking() {
        boolean isBatteryNotOptimized;
        boolean isPermissionOk;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isPermissionOk = LocationHelper.isLocationPermissionStateAllowAllTheTime(getApplicationContext());
        } else {
            isPermissionOk = LocationHelper.isLocationAccessPermissionGranted(getApplicationContext());
        }

            isBatteryNotOptimized = !TrackingHelper.isIgnoreBatteryOptimizationNeeded(getApplicationContext());


        return  isPermissionOk && isBatteryNotOptimized;
    }
    }
