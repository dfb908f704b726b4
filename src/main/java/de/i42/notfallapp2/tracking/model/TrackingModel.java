/*
 * Holds the interval and period constants the tracking settings use, plus one stored active time
 * interval with static get, set and reset helpers over Preferences. The fields are public static
 * but not final, so the values shown are only their initial ones unless other code reassigns them.
 */
package de.i42.notfallapp2.tracking.model;

import android.content.Context;

import de.i42.notfallapp2.core.utils.Preferences;

public class TrackingModel {

    public static String PREF_ACTIVE_TIME_INTERVAL_KEY = "PREF_ACTIVE_TIME_INTERVAL_KEY";


    public static int TRACKING_INTERVAL_OPTION1 = 300;//5 minutes
    public static int TRACKING_INTERVAL_OPTION2 = 1800;//30 minutes
    public static int TRACKING_INTERVAL_OPTION3 = 3600;//1 hr

    public static int LIVE_TRACKING_INTERVAL_OPTION1 = 10;//10 seconds
    public static int LIVE_TRACKING_INTERVAL_OPTION2 = 20;//20 seconds
    public static int LIVE_TRACKING_INTERVAL_OPTION3 = 30;//30 seconds

    public static int NON_TRACKING_DEFAULT_INTERVAL = 300;//5 minutes
    public static int DEFAULT_TRACKING_PERIOD = 14400;//4 hrs
    public static int DEFAULT_TRACKING_INTERVAL_OPTION = 1800;//30 minutes
    public static int DEFAULT_LIVE_TRACKING_INTERVAL_OPTION = 10;//10 seconds


    public static int ALARM_TIME_INTERVAL = 60;//1 minute

    /**
     * Returns 300 when nothing is stored, the same value setActiveTimeIntervalTODEFAULT writes, so
     * a reset entry and a never-set entry read the same.
     */
    public static int getActiveTimeInterval(Context context){
        return Preferences.get(PREF_ACTIVE_TIME_INTERVAL_KEY, NON_TRACKING_DEFAULT_INTERVAL, context);
    }

    public static void setActiveTimeInterval(int timeInterval, Context context){
        Preferences.set(PREF_ACTIVE_TIME_INTERVAL_KEY, timeInterval, context);
    }

    public static void setActiveTimeIntervalTODEFAULT(Context context){
        Preferences.set(PREF_ACTIVE_TIME_INTERVAL_KEY, NON_TRACKING_DEFAULT_INTERVAL, context);
    }

}
