package de.i42.notfallapp2.core.utils;

import android.content.Context;

import de.i42.notfallapp2.core.model.DefaultUserStateProvider;

/**
 * What every emergency button does: mark the emergency, then ping, send the user data and open
 * the dialer with the emergency number (DialHelper.makeEmergencyCall).
 */
public class EmergencyCallHandler {

    private final Context context;

    public EmergencyCallHandler(Context context) {
        this.context = context;
    }

    public void onEmergencyCall() {
        new DefaultUserStateProvider(DefaultConfig.getInstance(context)).setEmergency(EmergencyState.CALL_A_DOCTOR.getValue());
        DialHelper.makeEmergencyCall(context);
    }
}
