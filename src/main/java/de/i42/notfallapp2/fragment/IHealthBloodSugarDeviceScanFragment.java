/*
 * Scans for iHealth blood-sugar meters over Bluetooth and lists the device found most recently.
 * The first resume triggers one delayed scan attempt. onScanClick then checks permissions,
 * initializes the iHealth SDK, registers the callback once, authenticates the license and toggles
 * discovery according to the scan state held in IHealthManager's LiveData. SDK scan and connection
 * events become Messages that myHandler applies on the main thread to the shared device list and
 * its adapter. The scan state outlives the fragment, so onDestroy unregisters the callback and, if
 * a scan is still running, stops it and resets the state to Ready.
 */
package de.i42.notfallapp2.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ihealth.communication.control.BtmControl;
import com.ihealth.communication.manager.DiscoveryTypeEnum;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.health.DeviceCharacteristic;
import de.i42.notfallapp2.health.IHealthListAdapter;
import de.i42.notfallapp2.health.IHealthManager;
import de.i42.notfallapp2.health.IHealthScanState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IHealthBloodSugarDeviceScanFragment extends BaseFragment {

    // String declaration
    String TAG = "BloodSugarScan";
    /**
     * The name picked by startDiscovery and checked by the duplicate branch in myHandler: "BG5S"
     * fails the exact matches and the "PO3" and "KD-926" substring checks, reaches the BG5S
     * branch, and skips the ECG-only duplicate removal.
     */
    private String deviceName = "BG5S";

    // View declaration
    TextView scanTV;
    TextView scanTextTV;
    ProgressBar progressBarScan;
    TextView tipTextTV;
    TextView noConnectionTV;
    RecyclerView recyclerView;

    // State Vars
    String deviceMac;

    // Int Declarations
    public static final int HANDLER_SCAN = 101;
    /**
     * These are Message.what codes for myHandler: HANDLER_SCAN comes from onScanDevice, and codes
     * 102 to 105 come from connection statuses 1 to 4. HANDLER_USER_STATUE is only logged when
     * handled.
     */
    public static final int HANDLER_CONNECTED = 102;
    public static final int HANDLER_DISCONNECT = 103;
    public static final int HANDLER_CONNECT_FAIL = 104;
    public static final int HANDLER_RECONNECT = 105;
    public static final int HANDLER_USER_STATUE = 106;
    /**
     * Zero means no callback is registered yet. onScanClick registers only while it is zero, so
     * repeated taps keep one registration, and onDestroy unregisters whatever ID this holds.
     */
    int callBackID;

    // Livedata declaration
    LiveData<IHealthScanState> scanStateLiveData;

    // Adapter
    IHealthListAdapter adapter;

    // Device Declarations
    private List<DeviceCharacteristic> list_ScanDevices = new ArrayList<>();

    // Callback declaration
    iHealthDevicesCallback callback;

    // Permission request code
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1001;

    // Auto-start scanning when fragment is first created
    private boolean autoScanAttempted = false;

    /**
     * Takes no arguments, so all state starts from the field defaults.
     */
    public static IHealthBloodSugarDeviceScanFragment create() {
        IHealthBloodSugarDeviceScanFragment fragment = new IHealthBloodSugarDeviceScanFragment();
        return fragment;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.ihealth_fragment_scan_devices_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        // The header shows the same localized string as getTitle.
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater layoutInflater = inflater;
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        View view = layoutInflater.inflate(R.layout.fragment_health_scan, container, false);

        scanTV = view.findViewById(R.id.scan_tv);
        progressBarScan = view.findViewById(R.id.progress_bar_scan);
        scanTextTV = view.findViewById(R.id.scan_text_tv);
        tipTextTV = view.findViewById(R.id.flic_button_tip_text);
        noConnectionTV = view.findViewById(R.id.no_connection_tv);

        recyclerView = view.findViewById(R.id.flic_buttons_recyclre_view);
        // The adapter is handed list_ScanDevices itself, so myHandler edits this list in place and
        // then calls notifyDataSetChanged to redraw.
        adapter = new IHealthListAdapter(getContext(), list_ScanDevices);
        LinearLayoutManager linLayMan = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linLayMan);
        recyclerView.setAdapter(adapter);

        // The spinner stays hidden until startDiscovery or setViews(Scanning) shows it.
        progressBarScan.setVisibility(View.GONE);

        ConstraintLayout l = (ConstraintLayout) view.findViewById(R.id.whole_view);

        // Consumes clicks on the background
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The observer is bound to this fragment's view lifecycle. Every state change, including
        // those set from onScanClick, also reaches setViews through it.
        IHealthManager.getIHealthScanStateInstance().observe(getViewLifecycleOwner(), new Observer<IHealthScanState>() {
            @Override
            public void onChanged(IHealthScanState iHealthScanState) {
                setViews(iHealthScanState);
            }
        });

        scanTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanClick();
            }
        });

        // Scan hits and connection changes are packed into Messages for myHandler. onScanFinish
        // and onScanError instead update the progress bar and the scan state directly.
        callback = new iHealthDevicesCallback() {
            @Override
            public void onScanDevice(String mac, String deviceType, int rssi) {
                super.onScanDevice(mac, deviceType, rssi);
                // Overwritten on every hit, so it always holds the MAC of the last device
                // reported.
                deviceMac = mac;

                Log.i(TAG, "onScanDevice() called");
                Log.i(TAG, "Mac is: " + mac);
                Log.i(TAG, "Type is: " + deviceType);

                Bundle bundle = new Bundle();
                bundle.putString("mac", mac);
                bundle.putString("type", deviceType);
                bundle.putInt("rssi", rssi);

                // The bundle keys "mac", "type" and "rssi" must match the keys that handleMessage
                // reads back.
                Message msg = new Message();
                msg.what = HANDLER_SCAN;
                msg.setData(bundle);
                myHandler.sendMessage(msg);
            }

            @Override
            public void onScanFinish() {
                super.onScanFinish();

                Log.i(TAG, "onScanFinish() called ");
                progressBarScan.setVisibility(View.GONE);
                // An empty list at the end of a scan shows the no-connection text. A non-empty
                // list hides it.
                if (list_ScanDevices.size() > 0) noConnectionTV.setVisibility(View.GONE);
                else noConnectionTV.setVisibility(View.VISIBLE);
                // The LiveData update also reaches setViews through the observer, so the views get
                // the ScanCompleted layout twice.
                IHealthManager.setIHealthScanState(IHealthScanState.ScanCompleted);
                setViews(IHealthScanState.ScanCompleted);
            }

            @Override
            public void onScanError(String errorInfo, long errorTime) {
                super.onScanError(errorInfo, errorTime);

                Log.i(TAG, "onScanError() called ");
                progressBarScan.setVisibility(View.GONE);
                // Using ScanCompleted instead of Scanning lets the next tap in onScanClick start a
                // new scan. noConnectionTV is left untouched on this path.
                IHealthManager.setIHealthScanState(IHealthScanState.ScanCompleted);
            }

            @Override
            public void onDeviceConnectionStateChange(String mac, String deviceType,
                                                      int status, int error_id, Map manufactorData) {
                String name_mac_status = "mac:" + mac + " deviceType:" + deviceType + " status:" + status +
                        " errorid:" + error_id + " -manufactorData:" + manufactorData;
                Log.e(TAG, name_mac_status);

                Bundle bundle = new Bundle();
                bundle.putString("mac", mac);
                bundle.putString("type", deviceType);

                Message msg = new Message();

                // Statuses 1 to 4 map to codes 102 to 105. Any other status leaves what at 0,
                // which matches no case in handleMessage, so that message is dropped after it is
                // logged.
                if (status == 1) {
                    msg.what = HANDLER_CONNECTED;
                } else if (status == 2) {
                    msg.what = HANDLER_DISCONNECT;
                } else if (status == 3) {
                    msg.what = HANDLER_CONNECT_FAIL;
                } else if (status == 4) {
                    msg.what = HANDLER_RECONNECT;
                }
                msg.setData(bundle);
                myHandler.sendMessage(msg);

            }
        };
        return view;
    }

    /**
     * Automatically starts scanning when the fragment becomes visible
     */
    @Override
    public void onResume() {
        super.onResume();

        // Auto-start scanning when fragment is first loaded
        Log.d(TAG, "Fragment resumed - attempting auto-scan");
        // This runs on every resume, but autoStartScanning acts only once per fragment instance.
        autoStartScanning();
    }

    /**
     * Automatically starts the scanning process when fragment is opened
     */
    private void autoStartScanning() {
        // Only auto-scan once when fragment is first created
        if (autoScanAttempted) {
            Log.d(TAG, "Auto-scan already attempted, skipping");
            return;
        }

        // The flag is set before the delayed run. If that run bails out because the fragment is
        // detached, later resumes still won't retry.
        autoScanAttempted = true;

        // Small delay before scanning
        scanTV.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Check if fragment is still active and safe to scan
                if (getContext() == null || getActivity() == null || !isAdded()) {
                    return;
                }

                Log.d(TAG, "Starting automatic scan");
                onScanClick();
            }
        }, 500);
    }

    void getAndLogBG5SDevices() {
        List<String> list = iHealthDevicesManager.getInstance().getBp550BTDevices();
        Log.d(TAG, "getBG5SDevicesListSize: " + list.size());
        for (String s : list) {
            Log.d(TAG, "getBG5SDevices: " + s);
        }
    }

    /**
     * Acts as a toggle. The steps run in a fixed order: permissions, SDK init, callback
     * registration, license, then start or stop. Any failing step returns before the scan state
     * changes.
     */
    void onScanClick() {
        Log.d(TAG, "=== onScanClick() CALLED ===");

        // Safety check - ensure fragment is properly attached
        if (getContext() == null || getActivity() == null) {
            Log.e(TAG, "Context or Activity is null, cannot proceed");
            return;
        }

        Log.d(TAG, "Context and Activity are available");

        // Check permissions first
        if (!hasBluetoothPermissions()) {
            // Returns without scanning. onRequestPermissionsResult calls this method again once
            // the request is answered with every permission granted.
            requestBluetoothPermissions();
            return; // Exit early, will retry after permissions granted
        }

        // Initialize SDK with proper error handling
        try {
            // init runs on every call that passes the permission check. A SecurityException is
            // logged and ends this attempt with the scan state unchanged.
            iHealthDevicesManager.getInstance().init(getActivity().getApplication(), 2, 5);
            Log.d(TAG, "iHealth SDK initialized successfully");
        } catch (SecurityException e) {
            Log.e(TAG, "Failed to initialize iHealth SDK due to BroadcastReceiver registration issue", e);
            return;
        }

        // Register callback
        if (callBackID == 0) {
            callBackID = iHealthDevicesManager.getInstance().registerClientCallback(callback);
            Log.d(TAG, "Callback registered with ID: " + callBackID);
        }

        // Authenticate
        if (!authenticateLicense()) {
            Log.e(TAG, "Failed to authenticate iHealth SDK license");
            return;
        }

        // Initialize scan state if needed
        IHealthScanState currentState = IHealthManager.getIHealthScanStateInstance().getValue();
        if (currentState == null) {
            currentState = IHealthScanState.Ready;
            IHealthManager.getIHealthScanStateInstance().setValue(currentState);
            Log.d(TAG, "Initialized scan state to Ready");
        }

        Log.d(TAG, "Current scan state: " + currentState);

        // Handle scan button actions based on current state
        if (currentState == IHealthScanState.Ready || currentState == IHealthScanState.ScanCompleted) {
            if (isLocationOn()) {
                Log.d(TAG, "Starting scan - location is on");
                // The views are switched directly here. The setValue below updates them again
                // through the observer.
                setViews(IHealthScanState.Scanning);
                IHealthManager.getIHealthScanStateInstance().setValue(IHealthScanState.Scanning);
                startScan();
            } else {
                Log.d(TAG, "Location is off - requesting to enable");
                enableLocation();
            }
        } else if (currentState == IHealthScanState.Scanning) {
            Log.d(TAG, "Already scanning - stopping scan");
            // The state goes back to Ready before discovery is stopped, so the next tap starts a
            // fresh scan.
            setViews(IHealthScanState.Ready);
            IHealthManager.getIHealthScanStateInstance().setValue(IHealthScanState.Ready);
            stopScan();
        }
    }

    /**
     * Changes only the progress bar and the SDK. The scan state is set by callers such as
     * onScanClick.
     */
    void stopScan() {
        progressBarScan.setVisibility(View.GONE);
        iHealthDevicesManager.getInstance().stopDiscovery();
    }

    void startScan() {
        Log.d(TAG, "startScan() called");
        // Repeats the Scanning layout so that calls from outside onScanClick also show it.
        setViews(IHealthScanState.Scanning);
        startDiscovery(deviceName);
    }

    /**
     * Maps a device label to a DiscoveryTypeEnum constant name. Exact matches are tested first,
     * then substring checks in order. For example, "BP5-PO3" would reach the PO3 branch before the
     * BG5S check.
     */
    void startDiscovery(String deviceName) {
        Log.d(TAG, "startDiscovery() called with device: " + deviceName);
        progressBarScan.setVisibility(View.VISIBLE);

        if (deviceName.equals("KN550BT")) {
            Log.d(TAG, "Starting discovery for KN550BT -> BP550BT");
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum("BP550BT"));
        } else if (deviceName.equals("FDIR-V3")) {
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum("FDIR_V3"));
        } else if (deviceName.equals("ECGUSB")) {
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum("ECG3USB"));
        } else if (deviceName.contains("PO3")) {
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum("PO3"));
        } else if (deviceName.contains("KD-926")) {
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum("KD926"));
        } else if (deviceName.contains("BG5S")) {
            Log.d(TAG, "Starting discovery for BG5S");
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum("BG5S"));
        } else {
            Log.d(TAG, "Starting discovery for generic device: " + deviceName);
            // Any other label is looked up unchanged. When no constant has that name,
            // getDiscoveryTypeEnum returns null and that null is passed to startDiscovery.
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum(deviceName));
        }
    }

    /**
     * A linear, case-sensitive search that compares against each constant's name(). It returns the
     * first match, or null when there is none.
     */
    private DiscoveryTypeEnum getDiscoveryTypeEnum(String data) {
        Log.d(TAG, "Looking for DiscoveryTypeEnum for: " + data);
        for (DiscoveryTypeEnum enums : DiscoveryTypeEnum.values()) {
            if (data.equals(enums.name())) {
                Log.d(TAG, "Found DiscoveryTypeEnum: " + enums.name());
                return enums;
            }
        }
        Log.e(TAG, "No DiscoveryTypeEnum found for: " + data);
        return null;
    }

    boolean authenticateLicense() {
        // Safety check - ensure fragment is properly attached
        if (getActivity() == null || getContext() == null) {
            Log.e(TAG, "Activity or Context is null, cannot authenticate license");
            return false;
        }

        try {
            // license.pem is read from the app's assets through the activity, which the guard
            // above has confirmed is present.
            InputStream inputStream = getActivity().getAssets().open("license.pem");
            // The buffer size comes from available(), and a single read() fills the buffer before
            // the stream is closed.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();

            // The SDK's answer is the result. Any IOException or other Exception is logged and
            // turned into false.
            boolean result = iHealthDevicesManager.getInstance().sdkAuthWithLicense(buffer);
            Log.i(TAG, "License authentication result: " + result);
            return result;
        } catch (IOException e1) {
            Log.e(TAG, "IOException during license authentication: " + e1.getMessage());
            e1.printStackTrace();
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Exception during license authentication: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This runs whether or not a callback was ever registered. In that case callBackID is
        // still 0.
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callBackID);

        // The scan state lives in IHealthManager and outlives this fragment. Resetting a running
        // scan to Ready lets the next instance start cleanly instead of seeing a stale Scanning
        // state.
        if (IHealthManager.getIHealthScanStateInstance().getValue() == IHealthScanState.Scanning) {
            iHealthDevicesManager.getInstance().stopDiscovery();
            IHealthManager.getIHealthScanStateInstance().setValue(IHealthScanState.Ready);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * The positive button opens the system location settings, and the negative button only closes
     * the dialog. Coming back from settings does not start a scan, because autoStartScanning acts
     * once. The user has to tap scan again.
     */
    private void enableLocation() {
        DialogInterface.OnClickListener addListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(settingsIntent);
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };

        String title = getContext().getResources().getString(R.string.flic_button_turn_location_on_title);
        String text = getContext().getResources().getString(R.string.flic_button_turn_location_on_text);
        String okbuttontext = getContext().getResources().getString(R.string.flic_button_turn_location_on_button_ok);
        String cancelbuttontext = getContext().getResources().getString(R.string.flic_button_turn_location_on_button_cancel);
        DialogHelper.showAlertWithPositiveNegativeButtons(getActivity(), title, text, okbuttontext, cancelbuttontext, addListener, cancelListener);
    }

    /**
     * Only the GPS provider is checked. If location is on through other providers only, this still
     * counts as off.
     */
    boolean isLocationOn() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Sets the status text, button label, color and spinner for a state. Ready and ScanCompleted
     * share one layout. noConnectionTV is only ever hidden here, when the list has entries. Any
     * exception, such as one from a missing context, is caught and ignored, which leaves the views
     * unchanged.
     */
    private void setViews(IHealthScanState value) {
        try {
            switch (value) {
                case ScanCompleted:
                case Ready:
                    scanTextTV.setText(getContext().getResources().getString(R.string.ihealth_status_text_ready));
                    setScanButtonEnability(true);
                    progressBarScan.setVisibility(View.GONE);
                    scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
                    scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_enable));

                    if (list_ScanDevices.size() > 0) noConnectionTV.setVisibility(View.GONE);
                    break;
                case Scanning:
                    scanTextTV.setText(getContext().getResources().getString(R.string.ihealth_status_text_scanning));
                    setScanButtonEnability(false);
                    progressBarScan.setVisibility(View.VISIBLE);
                    scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_disabled));
                    scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));

                    if (list_ScanDevices.size() > 0) noConnectionTV.setVisibility(View.GONE);
                    break;
                case Unsupported:
                    scanTextTV.setText(getContext().getResources().getString(R.string.ihealth_status_text_unsupported));
                    setScanButtonEnability(false);
                    progressBarScan.setVisibility(View.GONE);
                    scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
                    scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));
                    if (list_ScanDevices.size() > 0) noConnectionTV.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Changes only the label and its color. The click listener stays active, which is what lets a
     * tap during Scanning reach onScanClick and stop the scan.
     */
    private void setScanButtonEnability(Boolean value) {
        if (value) {
            scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_enable));
            scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
        } else {
            scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));
            scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_disabled));
        }
    }

    /**
     * Bound to the main looper, so list and adapter changes run on the UI thread, wherever the SDK
     * callback that sent the message ran.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle b;
            String mac;
            String type;
            int rssi;

            switch (msg.what) {
                case HANDLER_SCAN:
                    Log.d(TAG, "HANDLER_SCAN");

                    // The data is read back using the keys that onScanDevice wrote.
                    b = msg.getData();
                    mac = b.getString("mac");
                    type = b.getString("type");
                    rssi = b.getInt("rssi");

                    DeviceCharacteristic devChar = new DeviceCharacteristic();
                    devChar.setDeviceName(type);
                    devChar.setRssi(rssi);
                    devChar.setDeviceMac(mac);

                    // remove double items
                    if (deviceName.equals("ECGUSB") || deviceName.equals("ECG3USB")) {
                        for (int i = 0; i < list_ScanDevices.size(); i++) {
                            if (list_ScanDevices.get(i).getDeviceMac().equals(devChar.getDeviceMac())) {
                                list_ScanDevices.remove(i);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }

                    // only add found device to list
                    list_ScanDevices.clear();
                    list_ScanDevices.add(devChar);
                    adapter.notifyDataSetChanged();

                    if (list_ScanDevices.size() > 0) noConnectionTV.setVisibility(View.GONE);
                    else noConnectionTV.setVisibility(View.VISIBLE);

                    break;

                // Connection events are only logged. Nothing in the list or the views changes on
                // them.
                case HANDLER_CONNECTED:

                    Log.d(TAG, "HANDLER_CONNECTED");
                    break;

                case HANDLER_DISCONNECT:

                    Log.d(TAG, "HANDLER_DISCONNECT");
                    break;

                case HANDLER_CONNECT_FAIL:

                    Log.d(TAG, "HANDLER_CONNECT_FAIL");
                    break;

                case HANDLER_RECONNECT:

                    Log.d(TAG, "HANDLER_RECONNECT");
                    break;

                case HANDLER_USER_STATUE:

                    Log.d(TAG, "HANDLER_USER_STATUE");
                    break;
            }
        }
    };

    /**
     * FDIR-V3 devices connect through connectTherm, which takes BtmControl settings for Celsius,
     * body target and offline function. Every other type uses the generic connectDevice with the
     * username, MAC and type.
     */
    private void connectDevice(String type, String mac, String username) {
        Log.d(TAG, "HANDLER_CONNECT_FAIL");
        if (type.equals("FDIR-V3")) {
            iHealthDevicesManager.getInstance().connectTherm(username, mac, type,
                    BtmControl.TEMPERATURE_UNIT_C.byteValue(),
                    BtmControl.MEASURING_TARGET_BODY.byteValue(),
                    BtmControl.FUNCTION_TARGET_OFFLINE.byteValue(),
                    0,
                    1,
                    0);
        } else {
            iHealthDevicesManager.getInstance().connectDevice(username, mac, type);
        }
    }

    /**
     * Checks if all required Bluetooth and location permissions are granted
     *
     * @return true if all permissions are granted, false otherwise
     */
    private boolean hasBluetoothPermissions() {
        boolean hasBluetoothPermissions = false;
        boolean hasLocationPermissions = false;
        
        // On API 31 and above, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are required. Below that,
        // BLUETOOTH and BLUETOOTH_ADMIN are. ACCESS_FINE_LOCATION is required on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ (API 31+) - check new Bluetooth permissions
            hasBluetoothPermissions =
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Android 11 and below - check legacy Bluetooth permissions
            hasBluetoothPermissions =
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
        }

        // Check location permission
        hasLocationPermissions = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // DEBUG: Log permission status
        Log.d(TAG, "Bluetooth permissions: " + hasBluetoothPermissions + 
                   ", Location permissions: " + hasLocationPermissions);

        // All three permissions for the running API level must be granted. For example, with both
        // Bluetooth permissions granted but location denied, this returns false.
        return hasBluetoothPermissions && hasLocationPermissions;
    }

    /**
     * Requests Bluetooth and location permissions from the user
     */
    private void requestBluetoothPermissions() {
        // The permissions requested match those checked in hasBluetoothPermissions for the same
        // API level. REQUEST_BLUETOOTH_PERMISSIONS is the code matched in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ (API 31+) - request new Bluetooth permissions
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    REQUEST_BLUETOOTH_PERMISSIONS
            );
        } else {
            // Android 11 and below - request legacy Bluetooth permissions
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    REQUEST_BLUETOOTH_PERMISSIONS
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Results with any other request code are left to the superclass alone.
        if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS) {
            // Check if all permissions were granted
            boolean allPermissionsGranted = true;
            // An empty grantResults array leaves allPermissionsGranted true, so the retry still
            // runs. onScanClick then checks the permissions again and asks again if any are
            // missing.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            
            if (allPermissionsGranted) {
                Log.d(TAG, "All permissions granted - auto-starting scan");
                // Small delay before scanning
                scanTV.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onScanClick();
                    }
                }, 300);
            } else {
                Log.e(TAG, "Some permissions denied - cannot auto-scan");
            }
        }
    }
}
