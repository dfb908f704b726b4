/*
 * Counts how often the change-country alarm has fired. On each firing it asks the shared push
 * notification client to update the location, using the device id and the country ISO from the
 * default config. The count is kept in preferences, so the static getInterval can read it without
 * a receiver instance and choose between the service's 300-second and 3600-second intervals.
 */
package de.i42.notfallapp2.changecountry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.i42.notfallapp2.app.application.BaseApplication;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;

public class ChangeCountryAlarmBroadcastReceiver extends BroadcastReceiver {

    /** The first TIMES_TO_REPEAT_FIRST_INTERVAL intervals are 5 minutes long, after that the interval is one hour. */
    public static final long TIMES_TO_REPEAT_FIRST_INTERVAL = 3;
    private static final String PREF_CHANGE_COUNTRY_REPEATED_TIMES = "pref_change_country_repeated_times";
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The count is increased and stored before the push call, so it grows even when no push
        // client exists.
        int repeatedTimes = getRepeatedTimes(context)+1;
        setRepeatedTimes(repeatedTimes, context);
        Config config = DefaultConfig.getInstance(context);
        final String neoToken = config.getDeviceId();
        final String countryIso = config.getCountryNamesIso();

        if(BaseApplication.pushNotificationClient!=null){
            BaseApplication.pushNotificationClient.changeLocation(countryIso, neoToken);
        }
    }

    /**
     * Returns 300 seconds as interval while the receiver has been called fewer than
     * TIMES_TO_REPEAT_FIRST_INTERVAL times, otherwise 3600 seconds
     */
    public static long getInterval(Context context) {
        // With the limit of 3, counts 0 to 2 give 300 seconds. After the third firing the count is
        // 3, and every later call gives 3600.
        if (Preferences.get(PREF_CHANGE_COUNTRY_REPEATED_TIMES, 0, context) < TIMES_TO_REPEAT_FIRST_INTERVAL)
            return ChangeCountryAlarmService.DEFAULT_FIRST_INTERVAL;
        return ChangeCountryAlarmService.DEFAULT_SECOND_INTERVAL;
    }

    public static int getRepeatedTimes(Context context) {
        return Preferences.get(PREF_CHANGE_COUNTRY_REPEATED_TIMES, 0, context);
    }

    public static void setRepeatedTimes(int repeatedTimes, Context context) {
        Preferences.set(PREF_CHANGE_COUNTRY_REPEATED_TIMES, repeatedTimes, context);
    }
}
