/*
 * Maps adapter state broadcasts onto the Flic and iHealth state holders. On sets both to Ready,
 * off sets both to Off, and either transition sets Flic to Resetting and iHealth to Unknown. Other
 * actions and unlisted states leave both untouched.
 */
package de.i42.notfallapp2.flicbutton;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.i42.notfallapp2.health.IHealthManager;
import de.i42.notfallapp2.health.IHealthScanState;

/**
 * Follows the adapter being switched on and off and moves the Flic and iHealth states with it,
 * which the screens observe.
 */
public class BluetoothBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast returns at once, so the states change only on adapter state changes.
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing extra reads as BluetoothAdapter.ERROR, which matches no case, so neither state
        // changes.
        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            case BluetoothAdapter.STATE_ON:
                FlicBluetoothManager.setFlicBluetoothState(FlicBluetoothState.Ready);
                IHealthManager.setIHealthScanState(IHealthScanState.Ready);
                break;
            case BluetoothAdapter.STATE_OFF:
                FlicBluetoothManager.setFlicBluetoothState(FlicBluetoothState.Off);
                IHealthManager.setIHealthScanState(IHealthScanState.Off);
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
            // Turning on and turning off share one branch: while the adapter is in transition,
            // neither device can be used yet.
            case BluetoothAdapter.STATE_TURNING_OFF:
                FlicBluetoothManager.setFlicBluetoothState(FlicBluetoothState.Resetting);
                IHealthManager.setIHealthScanState(IHealthScanState.Unknown);
                break;
        }
    }
}
