/*
 * Starts phone calls by opening the system dialer with numbers read from preferences under
 * DefaultConfig keys. For an emergency call, it first queues a background ping to the tracking URL
 * when GPS is on and sends the user configuration through a DefaultPinger. It then picks a number
 * by country: a stored US or Canada number where one exists, otherwise the login or default
 * emergency number.
 */
package de.i42.notfallapp2.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.model.DefaultUserStateProvider;
import de.i42.notfallapp2.core.sync.DefaultPinger;
import de.i42.notfallapp2.core.sync.Pinger;
import de.i42.notfallapp2.core.sync.PingerHelper;
import de.i42.notfallapp2.location.utils.LocationHelper;

/**
 * Hilfsklasse für Anrufe im Notfall
 */
public class DialHelper {

    public static void makeEmergencyCall(final Context context) {
        // Check GPS onoff
        if ( LocationHelper.isGPSOn ( context.getApplicationContext () ) ) {
            // The ping runs on AsyncTask's background executor and is not awaited, so it may
            // finish after the dialer has opened.
            AsyncTask.execute (
                    new Runnable () {
                        @Override
                        public void run () {

                            DefaultConfig config = DefaultConfig.getInstance( context );
                            PingerHelper.ping(context, config.getTrackingUrl() );
                        }
                    });
        }
        // Trigger User State Update
        Pinger pinger = new DefaultPinger(context);
        // With no listener set, the result of sending the user configuration is not reported back
        // here.
        pinger.setUserConfigListener(null);
        pinger.sendUserConfig();

        // The current country ISO code may be null, in which case getFinalEmergencyPhoneNumber
        // returns the default emergency number.
        dial(context, getFinalEmergencyPhoneNumber( context, LocationHelper.getCurrentCountryIsoCode( context ) ));
    }

    public static String getFinalEmergencyPhoneNumber (Context context, String currentCountryIso ) {
        if ( currentCountryIso == null) {
            return getEmergencyPhoneNumber(context);
        }

        // If for some countries a different emergency number is provided,
        // look into the shared preferences, otherwise take the default value.
        if ("US".equalsIgnoreCase(currentCountryIso) && ! getEmergencyPhoneNumberUSA(context).equals("") ) {
            return getEmergencyPhoneNumberUSA(context);
        }
        if ("CA".equalsIgnoreCase(currentCountryIso) && ! getEmergencyPhoneNumberCanada(context).equals("") ) {
            return getEmergencyPhoneNumberCanada(context);
        }

        return getEmergencyPhoneNumber(context);
    }

    public static String getEmergencyPhoneNumber(Context context){
        Config config = DefaultConfig.getInstance( context );
        // A non-empty emergency number stored at login takes priority over the one stored under
        // the emergency phone key.
        if(!config.getLoginEmergencyNumber().isEmpty()){
            return config.getLoginEmergencyNumber();
        }
        return Preferences.get(config.getPrefEmergencyPhoneKey(), "", context);
    }

    public static String getEmergencyPhoneNumberUSA(Context context) {
        return Preferences.get(DefaultConfig.getInstance( context ).getPrefEmergencyPhoneUSAKey(), "", context);
    }

    public static String getEmergencyPhoneNumberCanada(Context context) {
        return Preferences.get(DefaultConfig.getInstance( context ).getPrefEmergencyPhoneCanadaKey(), "", context);
    }

    public static void testEmergencyCall(Context context) {
        dial(context, context.getString( R.string.test_emergency_call_phone_number));
    }

    public static void makeClaimsAndRefundsCall(Context context) {
        dial(context, getClaimsAndRefundsNumber(context));
    }

    public static void makeInsuranceCoverCall(Context context) {
        dial(context, getContractNumber(context));
    }

    private static String getClaimsAndRefundsNumber(Context context) {
        return Preferences.get(DefaultConfig.getInstance( context ).getPrefClaimNumberKey(), "", context);
    }

    private static String getContractNumber(Context context) {
        return Preferences.get(DefaultConfig.getInstance( context ).getPrefContractNumberKey(), "", context);
    }

    /**
     * Öffnet den Dialer mit der Nummer, falls sie nicht leer ist.
     */
    public static void dial(Context context, String number) {

        // An empty number opens nothing, so a missing stored number ends quietly; ACTION_DIAL only
        // fills in the dialer, and the user still has to start the call.
        if (!number.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
            // Needed because the context may not be an Activity, and starting an activity from any
            // other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // dial number
            context.startActivity(intent);
        }
    }


    /**
     * Stores the value of EmergencyState.CALL_A_DOCTOR through a DefaultUserStateProvider built on
     * the shared config.
     */
    private static void setEmergencyState(Context context) {
        // Set Emergency State
        DefaultConfig config = DefaultConfig.getInstance( context );
        DefaultUserStateProvider stateProvider = new DefaultUserStateProvider( config );
        stateProvider.setEmergency( EmergencyState.CALL_A_DOCTOR.getValue() );
    }

}
