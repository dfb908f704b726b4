/*
 * Finds a Bluetooth LE device whose advertised name is exactly "LS BPM", connects to it over GATT
 * and reads blood-pressure data from it. The work is one chain of callbacks: scanForDevices starts
 * a scan, and scanCallback stops it at the first match and calls connectToDevice. gattCallback
 * then discovers services, reads or subscribes to characteristics of one service, and reads the
 * captured characteristic again after the descriptor write. Readings longer than six bytes go to
 * BloodPressureDevice.extract. Shared state is isScanning, bluetoothGatt and gattCallback's bpc,
 * and every step is reported through setText.
 */
package de.i42.notfallapp2.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.i42.medisana.lsbpm.BloodPressureDevice;
import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MedisanaDeviceScanFragment extends BaseFragment {

    public static MedisanaDeviceScanFragment create() {
        MedisanaDeviceScanFragment fragment = new MedisanaDeviceScanFragment();
        return fragment;
    }


    /**
     * Compared case-sensitively with equals in both scan callbacks; a device that reports a null
     * name is skipped.
     */
    private static final String TARGET_DEVICE_NAME = "LS BPM";
    private static final int PERMISSION_REQUEST_CODE = 2;

    TextView scanTV;
    ProgressBar progressBarScan;
    /**
     * Progress log: setText appends one line per call and never clears it.
     */
    private TextView no_connection_tv;

    private static final int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private BluetoothGatt bluetoothGatt;
    /**
     * Status line for the scan: each write replaces its text, unlike the appending log in
     * no_connection_tv.
     */
    private TextView devicesTextView;
    private Handler handler;
    /**
     * Set true only in scanForDevices and false only in stopScanning; it decides what a tap on
     * scanTV does and which label it shows.
     */
    private boolean isScanning = false;

    UUID UUID_BLOODPRESSURE_MEASUREMENT_CHAR =
            UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    UUID UUID_DEVICE_INFORMATION_SERV =
            UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    UUID UUID_MANUFACTURER_CHAR =
            UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    String BATTERY_LEVEL_SERVICE_UUID = "0000180f-0000-1000-8000-00805f9b34fb";
    String BATTERY_LEVEL_CHARACTERISTICS_UUID = "00002a19-0000-1000-8000-00805f9b34fb";

    /**
     * Used only by setCharacteristicNotification; subscribe builds the same descriptor UUID
     * inline.
     */
    private static final UUID NOTIY = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");


    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.ihealth_fragment_main_title);
    }

    @Override
    public BaseFragment.HeaderDecorator getHeader(Context context) {
        return new BaseFragment.TextHeaderDecorator(getTitle(context));
    }


    /**
     * A scan starts on every view creation once location permission is held; otherwise the request
     * goes out and onRequestPermissionsResult starts the scan on a grant.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_health_scan, container, false);

        scanTV = view.findViewById(R.id.scan_tv);
        progressBarScan = view.findViewById(R.id.progress_bar_scan);
        no_connection_tv = view.findViewById(R.id.no_connection_tv);

        scanTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanClick();
            }
        });


        devicesTextView = view.findViewById(R.id.scan_text_tv);

        // Initialize the Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // May be null while Bluetooth is off, so scanForDevices looks it up again before each
        // scan.
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

        // Handler for stopping the scan after a timeout
        handler = new Handler();

        // Update the scan button state
        updateScanButton();

        // Check if location permissions are granted
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request location permissions
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        } else {
            // Start the BLE device scanning process
            scanForDevices();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops any running scan and closes the GATT connection, then clears bluetoothGatt so
        // setCharacteristicNotification reports the null case instead of using a closed
        // connection.
        super.onDestroy();

        // Stop the Bluetooth LE scanning
        stopScanning();

        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * Does nothing unless a scan is running, so a timeout that fires after a match or a manual
     * stop is harmless. Example: a match at 3 s calls this and clears isScanning; the timer at 10
     * s calls it again and returns at once.
     */
    private void stopScanning() {
        // Stop scanning if the scanner is available and a scan is running
        if (bluetoothLeScanner != null && isScanning) {
            bluetoothLeScanner.stopScan(scanCallback);
            isScanning = false;
            // Update the scan button state
            updateScanButton();
        }
    }

    private void scanForDevices() {
        if (bluetoothLeScanner == null) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        // Still null means no scanner is available, so the scan is abandoned with a status message
        // and isScanning stays false.
        if (bluetoothLeScanner == null) {
            devicesTextView.setText("Bluetooth is off.");
            return;
        }
        isScanning = true;
        // Update the scan button state
        updateScanButton();

        // Stop the Bluetooth LE scanning after 10 seconds
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> stopScanning(), 10000);

        // Update the UI to show scanning message
        devicesTextView.setText("Scanning for BLE devices...");

        // Start BLE device scanning process
        bluetoothLeScanner.startScan(scanCallback);
    }

    /**
     * The label names the action a tap will take: "Stop" while scanning, "Scan" otherwise, with
     * the progress bar shown only while scanning.
     */
    private void updateScanButton() {
        if (scanTV != null) {
            if (isScanning) {
                // Change the scan button text to "Stop"
                scanTV.setText("Stop");
                scanTV.setTextColor(getResources().getColor(R.color.flic_button_scan_button_txt_disable));
                // Show the progress bar if it's not null
                if (progressBarScan != null) {
                    progressBarScan.setVisibility(View.VISIBLE);
                }
            } else {
                // Change the scan button text to "Scan"
                scanTV.setText("Scan");
                scanTV.setTextColor(getResources().getColor(R.color.flic_button_scan_button_txt_enable));
                // Hide the progress bar if it's not null
                if (progressBarScan != null) {
                    progressBarScan.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Held in one final field because stopScan must receive the same callback object that
     * startScan was given.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // Get the BluetoothDevice object from the scan result
            BluetoothDevice device = result.getDevice();

            // The scan is stopped before connecting so the scanner does not keep running while the
            // GATT connection is set up.
            if (device.getName() != null && device.getName().equals(TARGET_DEVICE_NAME)) {

                // Stop scanning after finding the device
                stopScanning();

                // Connect to the target device
                connectToDevice(device);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            // Loop through the received scan results
            for (ScanResult result : results) {
                // Get the BluetoothDevice object from the scan result
                BluetoothDevice device = result.getDevice();

                // Only the first matching entry in a batch is used; the break skips the rest.
                if (device.getName() != null && device.getName().equals(TARGET_DEVICE_NAME)) {
                    // Stop scanning after finding the device
                    stopScanning();

                    // Connect to the target device
                    connectToDevice(device);
                    break; // Exit the loop once the target device is found
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);

            // Update the UI with the scan failure error code
            devicesTextView.setText("Scan failed with error code: " + errorCode);
        }
    };

    /**
     * autoConnect is false, so this is a single direct connection attempt; the returned GATT is
     * kept for onDestroy and setCharacteristicNotification. Results arrive through gattCallback.
     */
    private void connectToDevice(BluetoothDevice device) {
        // Update the UI with the connecting device name
        setText("Connecting to " + device.getName() + "...");

        // Connect to the GATT server on the device
        bluetoothGatt = device.connectGatt(getContext(), false, gattCallback);
    }

    /**
     * GATT callbacks do not run on the main thread, which is why every report goes through setText
     * rather than touching views directly.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // Check the connection state
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The device is connected
                setText("Connected to the device.");

                // Discover services on the device
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The device is disconnected
                setText("Disconnected from the device.");
            }
        }

        // The characteristic with UUID 00002a35… found during discovery; onDescriptorWrite reads
        // it once the subscription write completes.
        private BluetoothGattCharacteristic bpc;

        // Acts only on the UUID_BLOODPRESSURE_MEASUREMENT_CHAR characteristic and returns silently
        // for any other. It turns on local delivery first, then writes the indication value to the
        // 00002902 descriptor; the boolean from writeDescriptor is shown in the log.
        private void subscribe(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int properties) {
            if (!characteristic.getUuid().toString().equalsIgnoreCase(UUID_BLOODPRESSURE_MEASUREMENT_CHAR.toString())) {
                return;
            }


            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

            gatt.setCharacteristicNotification(characteristic, true);

            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            boolean descriptorWrite = gatt.writeDescriptor(descriptor);

            setText("\t\twrite descriptor is: " + descriptorWrite);

        }

        // Tests each flag with a bit mask and appends its name. Example: properties 0x22
        // (PROPERTY_READ 0x02 plus PROPERTY_INDICATE 0x20) give "Property: READ INDICATE ".
        private void dumpProperties(int properties) {
            String props = "Property: ";
            if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) == BluetoothGattCharacteristic.PROPERTY_READ) {
                props += "READ ";
            }
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                props += "NOTIFY ";
            }

            if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                props += "INDICATE ";
            }

            if ((properties & BluetoothGattCharacteristic.PROPERTY_BROADCAST) == BluetoothGattCharacteristic.PROPERTY_BROADCAST) {
                props += "BROADCAST ";
            }
            if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                props += "WRITE ";
            }
            if ((properties & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) == BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) {
                props += "SIGNED_WRITE ";
            }
            if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) {
                props += "WRITE_NO_RESPONSE ";
            }
            if ((properties & BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) == BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) {
                props += "EXTENDED_PROPS ";
            }
            setText("\t\t" + props);
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // Check if the discovery was successful
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Services discovered successfully
                setText("Services discovered.");

                // Get the list of services on the device
                List<BluetoothGattService> services = gatt.getServices();

                setText("Service count: " + services.size());

                //Loop through the services and their characteristics
                for (BluetoothGattService service : services) {

                    if (service.getUuid().toString().equalsIgnoreCase("00001810-0000-1000-8000-00805f9b34fb")) {

                        //Print service info
                        setText("=============================");
                        setText("Service: " + service.getUuid());

                        // Loop through the characteristics of each service
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {

                            if (characteristic.getUuid().toString().equalsIgnoreCase("00002a35-0000-1000-8000-00805f9b34fb")) {
                                // Captured whatever its properties are, so onDescriptorWrite can
                                // read it even if the branch below read it rather than subscribed.
                                bpc = characteristic;
                            }

                            // Print characteristic info
                            setText("---");
                            setText("\tChar: " + characteristic.getUuid());
                            int props = characteristic.getProperties();
                            dumpProperties(props);


                            // Reading takes precedence: a characteristic with both READ and
                            // INDICATE is only read and never reaches subscribe.
                            if ((props & BluetoothGattCharacteristic.PROPERTY_READ) == BluetoothGattCharacteristic.PROPERTY_READ) {
                                setText("\t\tRead value");
                                gatt.readCharacteristic(characteristic);
                            } else if (
                                //If it is allowed to get notification.
                                    ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                                            ||
                                            //If it is allowed to get Indication.
                                            ((props & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE)
                            ) {
                                subscribe(gatt, characteristic, props);
                            } else {
                                setText("Not READ or NOTIFY or INDICATE");
                            }


                        }
                    }
                }

            }
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            super.onCharacteristicChanged(gatt, characteristic, value);

            setText("NEW: onCharacteristicChanged triggered: " + value);

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            setText("NEW: onCharacteristicChanged triggered: ");
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            super.onCharacteristicRead(gatt, characteristic, value, status);

            setText("NEW: onCharacteristicRead value: "+Arrays.toString(value));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            setText("NEW: onDescriptorWrite state: " + status);
            setText("Characteristic is null: " + (bpc == null));
            if (bpc != null) {
                setText("Trying to read from 2A35...");
                gatt.readCharacteristic(bpc);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] val = characteristic.getValue();


                try {
                    setText("" + characteristic.getUuid() + ": length - " + val.length);
                    for (byte b : val) {
                        setText("" + Byte.toString(b));
                    }

                } catch (Exception ex) {

                }

                if (val.length > 6) {
                    try {
                        // A new BloodPressureDevice is made for each read, and an
                        // IllegalArgumentException it throws is shown rather than propagated.
                        new BloodPressureDevice().extract(val, val.length);
                        setText("writing pulse");



                    } catch (IllegalArgumentException e) {
                        Log.d("[ERROR]", e.getLocalizedMessage());
                        setText("EX: " + e.getMessage());
                    }
                } else {
                    setText("length less than 7");
                }

            } else {
                setText("Failed to read characteristic");
            }
        }

    };

    /**
     * Always writes to logcat first; the on-screen append is skipped when the fragment has no
     * activity. Callers on scan or GATT threads are handled by posting the append to the UI
     * thread.
     */
    void setText(String text) {
        Log.d("MEDITEXANA", text);

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String txt = no_connection_tv.getText().toString();
                no_connection_tv.setText(txt + "\n" + text);
            }
        });

    }




    /**
     * Subscribes with notifications rather than indications, using the connection kept by
     * connectToDevice. It blocks the calling thread for 20 ms between enabling local delivery and
     * writing the descriptor.
     */
    public void setCharacteristicNotification(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean enable) {
        setText("setCharacteristicNotification");
        if (bluetoothGatt == null) {
            setText("mgatt is null");
            return;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, enable);

        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            setText("error=" + e.getStackTrace());
            e.printStackTrace();
        }

        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(NOTIY);
        if (descriptor == null) {
            setText("descriptor is null");

            return;
        }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is checked because exactly one permission is requested; on a
            // denial nothing starts here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, start scanning for devices
                scanForDevices();
            }
        }
    }

    void onScanClick() {
        // Toggles on isScanning, so the tap matches the label that updateScanButton last set.
        if (isScanning) {
            stopScan();
        } else {
            startScan();
        }
    }

    void stopScan() {
        stopScanning();
    }

    void startScan() {
        scanForDevices();
    }


}
