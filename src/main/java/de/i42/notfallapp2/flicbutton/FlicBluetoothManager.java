/*
 * Reports device Bluetooth status, keeps one lazily created LiveData of FlicBluetoothState seeded
 * from it, and attaches a single shared listener to Flic2 buttons. A button press raises call
 * volume and turns on the speaker. It then starts the emergency call through DialHelper and
 * through callEmergencyNumber, which looks up the number for the current country, starts an
 * ACTION_CALL and sends an extra broadcast. The LiveData and the listener are static, so all
 * callers share them.
 */
package de.i42.notfallapp2.flicbutton;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;

import de.i42.notfallapp2.core.utils.DialHelper;
import de.i42.notfallapp2.location.utils.LocationHelper;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2ButtonListener;

/**
 * Provides ready to use data for bluetooth.
 */
public class FlicBluetoothManager {

    /**
     * Created once by getFlic2ButtonMainListener and reused for every button, so all buttons share
     * one press handler.
     */
    private static Flic2ButtonListener flic2ButtonMainListener;

    public static BluetoothState getDeviceBluetoothStatus() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A null default adapter means the device has no Bluetooth; only an existing but disabled
        // adapter yields OFF.
        if (bluetoothAdapter == null) {
            // Device doesn't support Bluetooth
            return BluetoothState.NOT_SUPPORTED;
        } else if(!bluetoothAdapter.isEnabled()) {
            // Device doesnt have bluetooth turned on
            return BluetoothState.OFF;
        }

        return BluetoothState.ON;
    }

    /**
     * Null until first requested; after that it is never replaced, so observers attached to it
     * stay valid.
     */
    private static MutableLiveData<FlicBluetoothState> flicBluetoothState; // current status of bluetooth

    public static MutableLiveData<FlicBluetoothState> getFlicBluetoothStateInstance() {
        if(flicBluetoothState == null) {
            flicBluetoothState = new MutableLiveData<>();
            // The field is already assigned, so the getFlicBluetoothStateInstance calls inside
            // setBluetoothState return it instead of recursing; the posted seed reaches observers
            // on the main thread later, not on return.
            FlicBluetoothManager.setBluetoothState(getDeviceBluetoothStatus());
        }

        return flicBluetoothState;
    }

    /**
     * postValue works from any thread; if several posts happen before the main thread runs,
     * observers see only the last.
     */
    public static void setFlicBluetoothState(FlicBluetoothState state) {
        getFlicBluetoothStateInstance().postValue(state);
    }


    private static void setBluetoothState(BluetoothState state) {
        switch(state) {
            case OFF:
                getFlicBluetoothStateInstance().postValue(FlicBluetoothState.Off);
                break;
            case ON:
                getFlicBluetoothStateInstance().postValue(FlicBluetoothState.Ready);
                break;
            case NOT_SUPPORTED:
                getFlicBluetoothStateInstance().postValue(FlicBluetoothState.Unsupported);
                break;
        }
    }

    public static void setMainListenerToFlicButton(Flic2Button button, Context context) {
        Flic2ButtonListener mainListener = getFlic2ButtonMainListener(context);
        button.addListener(mainListener);
    }

    // Shared Main Flic2ButtonListener, which triggers calling emergency function of app
    public static Flic2ButtonListener getFlic2ButtonMainListener(Context context) {
        // Built with the context of the first call; later callers get the same listener, which
        // keeps using that first context.
        if(flic2ButtonMainListener == null) {
            flic2ButtonMainListener = new Flic2ButtonListener() {
                @Override
                public void onButtonUpOrDown(@NonNull Flic2Button button, boolean wasQueued, boolean lastQueued, long timestamp, boolean isUp, boolean isDown) {
                    // Only the down edge acts, so a press and release runs the sequence once, with
                    // speaker and volume set before any call starts.
                    if (isDown) {
                        // Set volume to max for call
                        turnOnSpeakerWithMaxVolume(context);
                        DialHelper.makeEmergencyCall(context);
                        callEmergencyNumber(context);
                    }
                }
            };
        }

        return flic2ButtonMainListener;
    }

    static boolean isCallPermissionGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    static void callEmergencyNumber(Context context){
        if(isCallPermissionGranted(context)) {
            String callNumber = DialHelper.getFinalEmergencyPhoneNumber(context, LocationHelper.getCurrentCountryIsoCode(context));
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+callNumber));
            // NEW_TASK is needed because the context may not be an Activity, for example a
            // broadcast receiver's context.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);

            /**
             * For HausNotruf devices the emergency number is also called by sending a broadcast
             */
            callEmergencyNumberForHausNotruf(context);
        }
    }

    static void callEmergencyNumberForHausNotruf(Context context){
        if(isCallPermissionGranted(context)) {
            String callNumber = DialHelper.getFinalEmergencyPhoneNumber(context, LocationHelper.getCurrentCountryIsoCode(context));
            Log.d("TAG", "calling Emergency Number" + callNumber);

            // setPackage limits delivery to one package, and FLAG_INCLUDE_STOPPED_PACKAGES lets
            // the broadcast reach it even while that package is stopped; the number travels in the
            // phoneNumber extra.
            Intent broadcastIntent = new Intent("com.doro.action.START_CALL");
            broadcastIntent.putExtra("phoneNumber", callNumber);
            broadcastIntent.setPackage("com.android.settings");
            broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.getApplicationContext().sendBroadcast(broadcastIntent);

        }
    }

    private static void turnOnSpeakerWithMaxVolume(Context context) {
        // Set volume to max for call
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int streamType = AudioManager.STREAM_VOICE_CALL;
        // Flags 0 shows no volume UI; the maximum comes from the stream itself, so the scale
        // varies by device.
        audioManager.setStreamVolume(streamType, audioManager.getStreamMaxVolume(streamType), 0);
        audioManager.setSpeakerphoneOn(true);
    }
}
