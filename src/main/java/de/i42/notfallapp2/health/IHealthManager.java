/*
 * Holds one shared LiveData for the iHealth scan state, created on first access and seeded from
 * the phone's current Bluetooth adapter state. Every update goes through postValue, so values
 * reach observers later on the main thread. If several values are posted before the main thread
 * runs, only the last one is delivered.
 */
package de.i42.notfallapp2.health;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;

import de.i42.notfallapp2.flicbutton.BluetoothState;

public class IHealthManager {

    /**
     * Null until getIHealthScanStateInstance first runs.
     */
    private static MutableLiveData<IHealthScanState> iHealthScanState;


    public static BluetoothState getDeviceBluetoothStatus() {
        BluetoothState bluetoothState;
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            bluetoothState = BluetoothState.NOT_SUPPORTED;
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothState = BluetoothState.OFF;
            } else {
                bluetoothState = BluetoothState.ON;
            }
        }
        return bluetoothState;
    }
    private static void setBluetoothState(BluetoothState bluetoothState) {
        switch (bluetoothState) {
            case ON:
                getIHealthScanStateInstance().postValue(IHealthScanState.Ready);
                break;
            case OFF:
                getIHealthScanStateInstance().postValue(IHealthScanState.Off);
                break;
            case NOT_SUPPORTED:
                getIHealthScanStateInstance().postValue(IHealthScanState.Unsupported);
                break;
        }
    }
    public static MutableLiveData<IHealthScanState> getIHealthScanStateInstance() {
        // The field is assigned before setBluetoothState runs, because setBluetoothState calls
        // back into this method and would otherwise recurse without end.
        if (iHealthScanState == null) {
            iHealthScanState = new MutableLiveData<>();
            setBluetoothState(getDeviceBluetoothStatus());
        }
        return iHealthScanState;
    }
    public static void setIHealthScanState(IHealthScanState state) {
        MutableLiveData<IHealthScanState> states = getIHealthScanStateInstance();
        states.postValue(state);
    }
    /**
     * True only when the app holds the CALL_PHONE permission.
     */
    static boolean isCallPermissionGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }
}
