/*
 * Scans for a Bluetooth blood pressure monitor through the iHealth SDK and lists the most recently
 * discovered device. onCreateView builds the views, subscribes them to the shared scan-state
 * LiveData from IHealthManager, and registers an SDK callback that packs discovery and connection
 * events into Messages for a main-looper Handler, which updates the list. onResume triggers one
 * delayed automatic scan, and onScanClick toggles between scanning and ready based on the shared
 * state. Before a scan starts, the code checks permissions, initializes the SDK, checks that the
 * GPS provider is on and authenticates a bundled license. The callback registration ID is kept in
 * a field and released in onDestroy.
 */
package de.i42.notfallapp2.fragment;

import android.Manifest;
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
import androidx.annotation.Nullable;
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

public class IHealthBloodPressureDeviceScanFragment extends BaseFragment {

    String TAG = "IHealthDeviceScanFragment";

    // Handler message codes
    public static final int HANDLER_SCAN = 101;
    /**
     * The SDK callback posts these codes as Message.what values to myHandler. Scan results update
     * the list, and the connection codes are only logged.
     */
    public static final int HANDLER_CONNECTED = 102;
    public static final int HANDLER_DISCONNECT = 103;
    public static final int HANDLER_CONNECT_FAIL = 104;
    public static final int HANDLER_RECONNECT = 105;
    public static final int HANDLER_USER_STATUE = 106;

    // Permission request codes
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1001;

    // Variables
    String deviceMac;
    /**
     * Zero means no callback is registered. Both onCreateView and onScanClick use this sentinel to
     * decide whether to register or to release a registration first.
     */
    int callBackID;
    /**
     * Created in onCreateView and registered with the SDK singleton. Its events reach the UI
     * either through myHandler or through direct view updates in the finish and error handlers.
     */
    iHealthDevicesCallback callback;
    /**
     * Passed to startDiscovery to choose the SDK discovery type. With this value the mapping
     * selects the BP550BT enum constant.
     */
    private String deviceName = "KN550BT"; // Blood Pressure device

    // Auto-scan flag
    private boolean autoScanAttempted = false;

    // Views
    TextView scanTV;
    ProgressBar progressBarScan;
    TextView scanTextTV;
    TextView tipTextTV;
    TextView noConnectionTV;

    RecyclerView recyclerView;
    IHealthListAdapter adapter;

    LiveData<IHealthScanState> scanStateLiveData;

    /**
     * The adapter is built on this same list instance, so every change to the list must be
     * followed by notifyDataSetChanged for the RecyclerView to redraw.
     */
    private List<DeviceCharacteristic> list_ScanDevices = new ArrayList<DeviceCharacteristic>();

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whatever thread the SDK
     * reports on. List and view changes for scan results therefore happen here rather than in the
     * callback.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_SCAN:
                    Log.d(TAG, "HANDLER_SCAN");
                    // The bundle keys match those written in onScanDevice: mac, type and rssi.
                    Bundle bundle = msg.getData();
                    String mac = bundle.getString("mac");
                    String type = bundle.getString("type");
                    int rssi = bundle.getInt("rssi");

                    final DeviceCharacteristic deviceCharacteristic = new DeviceCharacteristic();
                    deviceCharacteristic.setDeviceName(type);
                    deviceCharacteristic.setRssi(rssi);
                    deviceCharacteristic.setDeviceMac(mac);

                    // For the ECG device names, any existing entry with the same MAC is removed
                    // before the new one is added. With the current deviceName this branch is not
                    // taken.
                    if (deviceName.equals("ECGUSB") || deviceName.equals("ECG3USB")) {
                        for (int i = 0; i < list_ScanDevices.size(); i++) {
                            if (list_ScanDevices.get(i).getDeviceMac().equals(deviceCharacteristic.getDeviceMac())) {
                                list_ScanDevices.remove(i);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }

                    // Clearing before adding means the list only ever holds the latest reported
                    // device. For example, if device A and then device B are reported, the list
                    // shows only B.
                    list_ScanDevices.clear();
                    list_ScanDevices.add(deviceCharacteristic);
                    adapter.notifyDataSetChanged();
                    // Right after the add the size is at least 1, so in this path the empty-state
                    // text is hidden.
                    if (list_ScanDevices.size() > 0) {
                        noConnectionTV.setVisibility(View.GONE);
                    } else {
                        noConnectionTV.setVisibility(View.VISIBLE);
                    }

                    break;
                // Connection state changes reach the handler but only produce log output here.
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

    public static IHealthBloodPressureDeviceScanFragment create() {
        return new IHealthBloodPressureDeviceScanFragment();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.ihealth_fragment_scan_devices_title);
    }

    @Nullable
    @Override
    public BaseFragment.HeaderDecorator getHeader(Context context) {
        return new BaseFragment.TextHeaderDecorator(this.getTitle(context));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_health_scan, container, false);

        scanTV = (TextView) view.findViewById(R.id.scan_tv);
        progressBarScan = (ProgressBar) view.findViewById(R.id.progress_bar_scan);
        scanTextTV = (TextView) view.findViewById(R.id.scan_text_tv);
        tipTextTV = (TextView) view.findViewById(R.id.flic_button_tip_text);
        noConnectionTV = (TextView) view.findViewById(R.id.no_connection_tv);
        recyclerView = (RecyclerView) view.findViewById(R.id.flic_buttons_recyclre_view);

        // The adapter shares list_ScanDevices by reference with the handler and with setViews.
        adapter = new IHealthListAdapter(getContext(), list_ScanDevices);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The progress bar stays hidden until a scan starts or until setViews shows it for the
        // Scanning state.
        progressBarScan.setVisibility(View.GONE);

        // Prevent accidentally clicked through views
        ConstraintLayout wholeView = (ConstraintLayout) view.findViewById(R.id.whole_view);
        wholeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The view is the lifecycle owner here, so this observer stays active for this view's
        // lifetime rather than the activity's.
        IHealthManager.getIHealthScanStateInstance().observe(getViewLifecycleOwner(), new Observer<IHealthScanState>() {
            @Override
            public void onChanged(IHealthScanState iHealthScanState) {
                // Each change to the shared scan state redraws the status text, the scan button
                // and the progress bar.
                setViews(iHealthScanState);
            }
        });

        scanTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onScanClick();
            }
        });

        // A new callback object is created on each view creation. Because registration is keyed by
        // callBackID, the earlier one is unregistered further down.
        callback = new iHealthDevicesCallback() {

            @Override
            public void onScanDevice(String mac, String deviceType, int rssi) {
                super.onScanDevice(mac, deviceType, rssi);
                // Keeps the MAC of the most recently discovered device. A later discovery
                // overwrites it.
                deviceMac = mac;
                Log.i(TAG, "onScanDevice() called");
                Log.i(TAG, "Mac is: " + mac);
                Log.i(TAG, "Type is: " + deviceType);
                Bundle bundle = new Bundle();
                bundle.putString("mac", mac);
                bundle.putString("type", deviceType);
                bundle.putInt("rssi", rssi);
                // The discovery data is copied into a Bundle so the list update can run on the
                // main thread inside myHandler.
                Message message = new Message();
                message.what = HANDLER_SCAN;
                message.setData(bundle);
                myHandler.sendMessage(message);
            }

            @Override
            public void onScanFinish() {
                super.onScanFinish();
                Log.i(TAG, "onScanFinish() called ");
                // Unlike onScanDevice, this updates views directly and not through myHandler. The
                // empty-state text is shown only when no device was collected.
                progressBarScan.setVisibility(View.GONE);
                if (list_ScanDevices.size() > 0) {
                    noConnectionTV.setVisibility(View.GONE);
                } else {
                    noConnectionTV.setVisibility(View.VISIBLE);
                }
                // Writing ScanCompleted to the shared state means the next onScanClick starts a
                // new scan instead of stopping one.
                IHealthManager.setIHealthScanState(IHealthScanState.ScanCompleted);
                setViews(IHealthScanState.ScanCompleted);
            }

            @Override
            public void onScanError(String error, long errorId) {
                super.onScanError(error, errorId);
                Log.i(TAG, "onScanError() called ");
                progressBarScan.setVisibility(View.GONE);
                // The state is reset to ScanCompleted so a later tap can start a new scan. Unlike
                // onScanFinish, this method does not call setViews itself.
                IHealthManager.setIHealthScanState(IHealthScanState.ScanCompleted);
            }

            @Override
            public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorId, Map manufactorData) {
                Log.e(TAG, "mac:" + mac + " deviceType:" + deviceType + " status:" + status + " errorid:" + errorId + " -manufactorData:" + manufactorData);
                Bundle bundle = new Bundle();
                bundle.putString("mac", mac);
                bundle.putString("type", deviceType);
                // The message's what field defaults to 0. A status outside 1 to 4 leaves it at 0,
                // which matches no case in handleMessage, so such a message is ignored.
                Message message = new Message();

                // 1 = connected, 2 = disconnected, 3 = connection failed, 4 = reconnecting
                if (status == 1) {
                    message.what = HANDLER_CONNECTED;
                } else if (status == 2) {
                    message.what = HANDLER_DISCONNECT;
                } else if (status == 3) {
                    message.what = HANDLER_CONNECT_FAIL;
                } else if (status == 4) {
                    message.what = HANDLER_RECONNECT;
                }

                message.setData(bundle);
                myHandler.sendMessage(message);
            }
        };

        // When the view is recreated, the previous registration is released first, so the fragment
        // holds only one registered callback at a time.
        if (callBackID != 0) {
            iHealthDevicesManager.getInstance().unRegisterClientCallback(callBackID);
        }
        callBackID = iHealthDevicesManager.getInstance().registerClientCallback(callback);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Automatically start scanning when fragment becomes visible
        Log.d(TAG, "Fragment resumed - attempting auto-scan");
        // onResume runs on every return to the foreground, but autoStartScanning lets only the
        // first call through.
        autoStartScanning();
    }

    private void autoStartScanning() {
        // Prevent multiple auto-scan attempts
        if (autoScanAttempted) {
            Log.d(TAG, "Auto-scan already attempted, skipping");
            return;
        }

        // The flag is set before the delayed run. If that run is skipped because the fragment is
        // detached, there is no retry, and nothing shown resets the flag for this fragment
        // instance.
        autoScanAttempted = true;
        // Start scanning after a short delay
        scanTV.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 500 ms delay can outlast the fragment's attachment, so the context, the
                // activity and the added state are checked before scanning.
                if (getContext() != null && getActivity() != null && isAdded()) {
                    Log.d(TAG, "Starting automatic scan");
                    onScanClick();
                }
            }
        }, 500);
    }

    /**
     * Queries the SDK for its list of BP550BT devices and logs the count and each entry.
     */
    void getAndLogBp550BTDevices() {
        List<String> bp550BTDevices = iHealthDevicesManager.getInstance().getBp550BTDevices();
        Log.d(TAG, "getBp550BTDevicesListSize: " + bp550BTDevices.size());
        for (String device : bp550BTDevices)
        {
            Log.d(TAG, "getBp550BTDevices: " + device);
        }
    }

    void onScanClick() {
        Log.d(TAG, "=== onScanClick() CALLED ===");

        // onScanClick can run from delayed posts after the fragment is detached, so it returns
        // early without a context or activity.
        if (getContext() == null || getActivity() == null) {
            Log.e(TAG, "Context or Activity is null, cannot proceed");
            return;
        }

        Log.d(TAG, "Context and Activity are available");

        // When permissions are missing, it only requests them and returns.
        // onRequestPermissionsResult calls onScanClick again once all requested permissions are
        // granted.
        if (!hasBluetoothPermissions()) {
            requestBluetoothPermissions();
            return;
        }

        try {
            // The SDK is initialized on every call that gets past the permission check. A
            // SecurityException aborts the click without changing the scan state.
            iHealthDevicesManager.getInstance().init(getActivity().getApplication(), 2, 5);
            Log.d(TAG, "iHealth SDK initialized successfully");
        } catch (SecurityException e) {
            Log.e(TAG, "Failed to initialize iHealth SDK due to BroadcastReceiver registration issue", e);
            return;
        }

        // This covers the case where no registration exists yet, for example after an earlier
        // release reset nothing but the ID was still 0.
        if (callBackID == 0) {
            callBackID = iHealthDevicesManager.getInstance().registerClientCallback(callback);
            Log.d(TAG, "Callback registered with ID: " + callBackID);
        }

        // A null LiveData value is treated as Ready and written back, so later reads and observers
        // see a concrete state.
        IHealthScanState currentState = (IHealthScanState) IHealthManager.getIHealthScanStateInstance().getValue();
        if (currentState == null) {
            currentState = IHealthScanState.Ready;
            IHealthManager.getIHealthScanStateInstance().setValue(currentState);
            Log.d(TAG, "Initialized scan state to Ready");
        }

        Log.d(TAG, "Current scan state: " + currentState);

        // Acts as a toggle. Ready or ScanCompleted starts a scan, Scanning stops it, and
        // Unsupported does nothing.
        if (currentState == IHealthScanState.Ready || currentState == IHealthScanState.ScanCompleted) {
            // If GPS is off, a dialog is shown and the state is left unchanged, so the next tap
            // runs the same check again.
            if (isLocationOn()) {
                setViews(IHealthScanState.Scanning);
                // The shared state is set to Scanning before startScan runs, so observers switch
                // the UI before discovery begins.
                IHealthManager.getIHealthScanStateInstance().setValue(IHealthScanState.Scanning);
                startScan();
            } else {
                enableLocation();
            }
        } else if (currentState == IHealthScanState.Scanning) {
            setViews(IHealthScanState.Ready);
            IHealthManager.getIHealthScanStateInstance().setValue(IHealthScanState.Ready);
            stopScan();
        }
    }

    /**
     * Hides the progress bar and tells the SDK to stop discovery. The shared state is changed by
     * the caller, not here.
     */
    void stopScan() {
        progressBarScan.setVisibility(View.GONE);
        iHealthDevicesManager.getInstance().stopDiscovery();
    }

    void startScan() {
        // The license is authenticated on every scan start. If authentication fails, discovery is
        // not started.
        if (authenticateLicense()) {
            setViews(IHealthScanState.Scanning);
            startDiscovery(deviceName);
        }
    }

    /**
     * Maps the configured device name to an SDK enum constant name. For example, KN550BT maps to
     * BP550BT and FDIR-V3 maps to FDIR_V3, while names containing PO3 or KD-926 match by
     * substring. Any other name is looked up as given.
     */
    void startDiscovery(String deviceName) {
        progressBarScan.setVisibility(View.VISIBLE);
        if (deviceName.equals("KN550BT")) {
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum("BP550BT"));
        } else if (deviceName.equals("FDIR-V3")) {
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum("FDIR_V3"));
        } else if (deviceName.equals("ECGUSB")) {
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum("ECG3USB"));
        } else if (deviceName.contains("PO3")) {
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum("PO3"));
        } else if (deviceName.contains("KD-926")) {
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum("KD926"));
        } else {
            iHealthDevicesManager.getInstance().startDiscovery(getDiscoveryTypeEnum(deviceName));
        }
    }

    /**
     * Linear search by enum constant name with exact, case-sensitive comparison. It returns null
     * when no constant matches, and startDiscovery passes that null to the SDK unchanged.
     */
    private DiscoveryTypeEnum getDiscoveryTypeEnum(String deviceName) {
        for (DiscoveryTypeEnum discoveryEnum : DiscoveryTypeEnum.values()) {
            if (deviceName.equals(discoveryEnum.name())) {
                Log.d(TAG, discoveryEnum.name());
                return discoveryEnum;
            }
        }
        Log.d(TAG, "Null");
        return null;
    }

    /**
     * Reads the license.pem asset into a buffer sized by available() and passes the bytes to the
     * SDK for authentication. An IOException returns false, so the scan does not start.
     */
    boolean authenticateLicense() {
        boolean isPass = false;
        try {
            InputStream nameStream = getActivity().getAssets().open("license.pem");
            byte[] licenseInfo = new byte[nameStream.available()];
            nameStream.read(licenseInfo);
            nameStream.close();

            isPass = iHealthDevicesManager.getInstance().sdkAuthWithLicense(licenseInfo);
            Log.i(TAG, "isPass: " + isPass);
        } catch (IOException e) {
            Log.i(TAG, "IOException: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return isPass;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the SDK callback registered under callBackID when the fragment is destroyed.
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callBackID);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Asks the user to turn on location. The positive button opens the system location settings,
     * and the negative button only cancels the dialog.
     */
    private void enableLocation() {
        DialogInterface.OnClickListener yesActionListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        };
        DialogInterface.OnClickListener noActionListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        };
        String title = getContext().getResources().getString(R.string.flic_button_turn_location_on_title);
        String message = getContext().getResources().getString(R.string.flic_button_turn_location_on_text);
        String buttonYesLabel = getContext().getResources().getString(R.string.flic_button_turn_location_on_button_ok);
        String buttonNoLabel = getContext().getResources().getString(R.string.flic_button_turn_location_on_button_cancel);

        DialogHelper.showAlertWithPositiveNegativeButtons(getActivity(), title, message, buttonYesLabel, buttonNoLabel, yesActionListener, noActionListener);
    }

    /**
     * Only the GPS provider is checked. With network location on and GPS off, this returns false
     * and onScanClick shows the location dialog.
     */
    boolean isLocationOn() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * ScanCompleted and Ready produce the same display. In every case the empty-state text is only
     * hidden when devices exist and is never shown here. Any exception, for example from a null
     * context, is swallowed.
     */
    private void setViews(IHealthScanState scanState) {
        try {
            switch (scanState) {
                case ScanCompleted:
                case Ready:
                    scanTextTV.setText(getContext().getResources().getString(R.string.ihealth_status_text_ready));
                    // setScanButtonEnability changes only the text and colour, not the view's
                    // enabled state. The button stays clickable, which is what lets a second tap
                    // stop a running scan through onScanClick.
                    setScanButtonEnability(true);
                    progressBarScan.setVisibility(View.GONE);
                    scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
                    scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_enable));
                    if (list_ScanDevices.size() > 0) {
                        noConnectionTV.setVisibility(View.GONE);
                    }
                    break;
                case Scanning:
                    scanTextTV.setText(getContext().getResources().getString(R.string.ihealth_status_text_scanning));
                    setScanButtonEnability(false);
                    progressBarScan.setVisibility(View.VISIBLE);
                    scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_disabled));
                    scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));
                    if (list_ScanDevices.size() > 0) {
                        noConnectionTV.setVisibility(View.GONE);
                    }
                    break;
                // Unsupported greys out the button text while still using the enabled label text.
                case Unsupported:
                    scanTextTV.setText(getContext().getResources().getString(R.string.ihealth_status_text_unsupported));
                    setScanButtonEnability(false);
                    progressBarScan.setVisibility(View.GONE);
                    scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
                    scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));
                    if (list_ScanDevices.size() > 0) {
                        noConnectionTV.setVisibility(View.GONE);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches the scan button's text and colour between the enabled and disabled resources.
     */
    private void setScanButtonEnability(Boolean enable) {
        if (enable) {
            scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_enable));
            scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
        } else {
            scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));
            scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_disabled));
        }
    }

    /**
     * From API level S onward, scanning needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT. On earlier
     * levels it needs BLUETOOTH and BLUETOOTH_ADMIN. Fine location is required on every level.
     */
    private boolean hasBluetoothPermissions() {
        boolean hasBluetoothPermissions = true;
        boolean hasLocationPermissions = true;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Android 12+ requires specific Bluetooth permissions
            hasBluetoothPermissions = (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) &&
                                    (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
        } else {
            // Android 11 and below
            hasBluetoothPermissions = (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) &&
                                    (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED);
        }

        // Location permission is needed for BLE scanning
        hasLocationPermissions = (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        Log.d(TAG, "Bluetooth permissions: " + hasBluetoothPermissions + ", Location permissions: " + hasLocationPermissions);
        // Both groups must be granted. For example, Bluetooth granted but location denied returns
        // false, which triggers a new permission request.
        return hasBluetoothPermissions && hasLocationPermissions;
    }

    /**
     * Requests the same permission set that hasBluetoothPermissions checks. The result arrives in
     * onRequestPermissionsResult under REQUEST_BLUETOOTH_PERMISSIONS.
     */
    private void requestBluetoothPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Android 12+ - request new Bluetooth permissions
            ActivityCompat.requestPermissions(getActivity(),
                new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION
                }, REQUEST_BLUETOOTH_PERMISSIONS);
        } else {
            // Android 11 and below
            ActivityCompat.requestPermissions(getActivity(),
                new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_FINE_LOCATION
                }, REQUEST_BLUETOOTH_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS) {
            boolean allPermissionsGranted = true;
            // Any single denial blocks the automatic scan. An empty grantResults array leaves the
            // flag true, but onScanClick re-checks the permissions itself before it scans.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }

            if (allPermissionsGranted) {
                Log.d(TAG, "All permissions granted - auto-starting scan");
                // Automatically start scanning after permissions are granted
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

    /**
     * For FDIR-V3, it uses the SDK's thermometer connect call with Celsius units, body measuring
     * target and offline function. Every other name goes through the generic connectDevice call
     * with user, MAC and type.
     */
    private void connectDevice(String deviceName, String deviceMac, String username) {
        Log.d(TAG, "HANDLER_CONNECT_FAIL");
        if (deviceName.equals("FDIR-V3")) {
            iHealthDevicesManager.getInstance().connectTherm(username, deviceMac, deviceName,
                BtmControl.TEMPERATURE_UNIT_C, BtmControl.MEASURING_TARGET_BODY,
                BtmControl.FUNCTION_TARGET_OFFLINE, 0, 1, 0);
        } else {
            iHealthDevicesManager.getInstance().connectDevice(username, deviceMac, deviceName);
        }
    }
}
