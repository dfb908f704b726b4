/*
 * Feeds Bluetooth adapter state broadcasts straight into BluetoothBroadcastReceiver and checks
 * that both the Flic and the iHealth state singletons follow: off becomes Off, on becomes Ready.
 */
package de.i42.notfallapp2.flicbutton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import de.i42.notfallapp2.health.IHealthManager;
import de.i42.notfallapp2.health.IHealthScanState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothBroadcastReceiverTest {

    /**
     * Builds an ACTION_STATE_CHANGED intent with EXTRA_STATE and calls onReceive directly; idling
     * the main looper lets values posted to the LiveData arrive before the assertions.
     */
    private void send(int state) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
        new BluetoothBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adapterStateChangesReachTheFlicAndIHealthStates() {
        send(BluetoothAdapter.STATE_OFF);
        assertEquals(FlicBluetoothState.Off, FlicBluetoothManager.getFlicBluetoothStateInstance().getValue());
        assertEquals(IHealthScanState.Off, IHealthManager.getIHealthScanStateInstance().getValue());

        // Sending off first and on second shows the states change with each broadcast rather than
        // holding a default.
        send(BluetoothAdapter.STATE_ON);
        assertEquals(FlicBluetoothState.Ready, FlicBluetoothManager.getFlicBluetoothStateInstance().getValue());
        assertEquals(IHealthScanState.Ready, IHealthManager.getIHealthScanStateInstance().getValue());
    }
}
