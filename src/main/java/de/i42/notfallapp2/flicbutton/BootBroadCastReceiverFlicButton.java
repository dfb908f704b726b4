package de.i42.notfallapp2.flicbutton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2Manager;

import java.util.List;

import timber.log.Timber;

/**
 * Receiver which is called when the device is restarted.
 * In this case we have to make sure that all paired Flic2Buttons are connected to the App.
 */
public class BootBroadCastReceiverFlicButton extends BroadcastReceiver {
    private String TAG = "ReceiverAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.tag("TAG").d("onReceive ran");
        // Only the boot-completed action triggers reconnection. Any other broadcast delivered here
        // is ignored.
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            connectFlicButtons(context);
        }
    }

    /**
     * Connects to all paired Flic2Buttons, which are saved in the paired-devices-list. (Automatically attached to MainListener)
     */
    void connectFlicButtons(Context context){
        // The Handler is created on the thread running onReceive, which for a broadcast receiver
        // is the main thread.
        Flic2Manager flic2Manager = Flic2Manager.initAndGetInstance(context, new Handler());
        List<Flic2Button> buttons = flic2Manager.getButtons();

        // Each paired button is connected and given the shared main listener, so a press can start
        // the emergency call again after a reboot.
        for(final io.flic.flic2libandroid.Flic2Button button : buttons) {
            button.connect();
            FlicBluetoothManager.setMainListenerToFlicButton(button, context);
        }
    }
}
