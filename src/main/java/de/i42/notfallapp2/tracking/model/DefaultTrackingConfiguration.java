/*
 * Stores and reads the tracking, live-tracking, alarm and backend-interval settings in the app's
 * Preferences store, using one key per setting, and builds the interval choices offered to the
 * user from string resources. The class holds no instance state, so every instance reads and
 * writes the same stored values and one can be created wherever it is needed. Each getter supplies
 * its own default when the key is absent, so nothing has to be written before the first read. The
 * getPref... methods hand out key names, and the backend getters and setters go through them, so
 * reads and writes always use the same key.
 */
package de.i42.notfallapp2.tracking.model;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.Preferences;

public class DefaultTrackingConfiguration implements TrackingConfiguration {

    /**
     * These key names are the persisted identity of each setting; renaming one makes previously
     * stored values unreachable, and the getter then falls back to its default.
     */
    private static final String PREF_IS_TRACKING_ACTIVE_KEY = "pref_is_tracking_active";
    private static final String PREF_SELECTED_TRACKING_TIME_INTERVAL_KEY = "pref_tracking_selected_time_interval";
    private static final String PREF_TRACKING_PERIOD_KEY = "pref_tracking_period";

    private static final String PREF_IS_ALARM_ACTIVE_KEY = "pref_is_alarm_active";

    private static final String PREF_IS_LIVE_TRACKING_ACTIVE_KEY = "pref_is_live_tracking_active";
    private static final String PREF_LIVE_TRACKING_SELECTED_TIME_INTERVAL_KEY = "pref_live_tracking_selected_time_interval";
    private static final String PREF_BACKEND_LIVE_TRACKING_INTERVAL = "pref_backend_live_tracking_interval";
    private static final String PREF_BACKEND_TRACKING_INTERVAL = "pref_backend_tracking_interval";
    private static final String PREF_IS_BACKEND_LIVE_TRACKING_INTERVAL_ENABLED = "pref_is_backend_live_tracking_interval_enabled";
    private static final String PREF_IS_BACKEND_TRACKING_INTERVAL_ENABLED = "pref_is_backend_tracking_interval_enabled";


    /**
     * The active flags for tracking, live tracking and alarm all default to false, so a fresh
     * install starts with all three off.
     */
    @Override
    public boolean isTrackingActive(Context context) {
        return Preferences.get(PREF_IS_TRACKING_ACTIVE_KEY, false, context);
    }

    @Override
    public void setTrackingActive(boolean status, Context context) {
        Preferences.set(PREF_IS_TRACKING_ACTIVE_KEY, status, context);
    }

    /**
     * With nothing stored this returns TrackingModel.NON_TRACKING_DEFAULT_INTERVAL, which is 300,
     * not DEFAULT_TRACKING_INTERVAL_OPTION (1800); 300 equals TRACKING_INTERVAL_OPTION1, so the
     * unset state matches the first description.
     */
    @Override
    public int getTrackingTimeSelectedInterval(Context context) {
        return Preferences.get(PREF_SELECTED_TRACKING_TIME_INTERVAL_KEY, TrackingModel.NON_TRACKING_DEFAULT_INTERVAL, context);
    }

    @Override
    public void setTrackingSelectedTimeInterval(int timeInterval, Context context) {
        Preferences.set(PREF_SELECTED_TRACKING_TIME_INTERVAL_KEY, timeInterval, context);
    }

    @Override
    public int getTrackingPeriod(Context context) {
        return Preferences.get(PREF_TRACKING_PERIOD_KEY, TrackingModel.DEFAULT_TRACKING_PERIOD, context);
    }

    @Override
    public void setTrackingPeriod(int trackingPeriod, Context context) {
        Preferences.set(PREF_TRACKING_PERIOD_KEY, trackingPeriod, context);
    }

    /**
     * Builds a new array on every call from the context's string resources, so titles follow the
     * current locale; entries come in option order 1, 2, 3, and each carries
     * TRACKING_INTERVAL_OPTION1, 2 or 3 (300, 1800, 3600) as its interval.
     */
    @Override
    public TrackingDescription[] getTrackingDescriptions(Context context) {

        String title1 = context.getString(R.string.tracking_interval_first_title);
        String subtitle1 = context.getString(R.string.tracking_interval_first_subtitle);

        String title2 = context.getString(R.string.tracking_interval_second_title);
        String subtitle2 = context.getString(R.string.tracking_interval_second_subtitle);

        String title3 = context.getString(R.string.tracking_interval_third_title);
        String subtitle3 = context.getString(R.string.tracking_interval_third_subtitle);

       return new TrackingDescription[]{
               new TrackingDescription(title1, subtitle1, TrackingModel.TRACKING_INTERVAL_OPTION1),
               new TrackingDescription(title2, subtitle2, TrackingModel.TRACKING_INTERVAL_OPTION2),
               new TrackingDescription(title3, subtitle3, TrackingModel.TRACKING_INTERVAL_OPTION3)};

    }


    @Override
    public boolean isLiveTrackingActive(Context context) {
        return Preferences.get(PREF_IS_LIVE_TRACKING_ACTIVE_KEY, false, context);
    }

    @Override
    public void setLiveTrackingActive(boolean status, Context context) {
        Preferences.set(PREF_IS_LIVE_TRACKING_ACTIVE_KEY, status, context);
    }

    @Override
    public int getLiveTrackingSelectedTimeInterval(Context context) {
        // The default, DEFAULT_LIVE_TRACKING_INTERVAL_OPTION (10), equals
        // LIVE_TRACKING_INTERVAL_OPTION1, so the first live choice matches the unset state.
        return Preferences.get(PREF_LIVE_TRACKING_SELECTED_TIME_INTERVAL_KEY, TrackingModel.DEFAULT_LIVE_TRACKING_INTERVAL_OPTION, context);
    }

    @Override
    public void setLiveTrackingSelectedTimeInterval(int timeInterval, Context context) {
        Preferences.set(PREF_LIVE_TRACKING_SELECTED_TIME_INTERVAL_KEY, timeInterval, context);
    }

    /**
     * Same shape as getTrackingDescriptions, but the intervals are 10, 20 and 30 and every
     * subtitle is empty, since only the titles come from resources.
     */
    @Override
    public TrackingDescription[] getLiveTrackingDescriptions(Context context) {

        String title1 = context.getString(R.string.live_tracking_interval_first_title);
        String subtitle1 = "";

        String title2 = context.getString(R.string.live_tracking_interval_second_title);
        String subtitle2 = "";

        String title3 = context.getString(R.string.live_tracking_interval_third_title);
        String subtitle3 = "";

        return new TrackingDescription[]{
                new TrackingDescription(title1, subtitle1, TrackingModel.LIVE_TRACKING_INTERVAL_OPTION1),
                new TrackingDescription(title2, subtitle2, TrackingModel.LIVE_TRACKING_INTERVAL_OPTION2),
                new TrackingDescription(title3, subtitle3, TrackingModel.LIVE_TRACKING_INTERVAL_OPTION3)};

    }

    @Override
    public boolean isAlarmActive(Context context) {
        return Preferences.get(PREF_IS_ALARM_ACTIVE_KEY, false, context);
    }

    @Override
    public void setAlarmActive(boolean status, Context context) {
        Preferences.set(PREF_IS_ALARM_ACTIVE_KEY, status, context);
    }

    /**
     * Returns the key name itself, not a stored value; the Context argument plays no part in the
     * result.
     */
    @Override
    public String getPrefBackendLiveTrackingInterval(Context context) {
        return PREF_BACKEND_LIVE_TRACKING_INTERVAL;
    }

    /**
     * The caller supplies the fallback, so while nothing is stored different callers can get
     * different values; for example, with no entry and defaultInterval 20 the result is 20.
     */
    @Override
    public int getBackendLiveTrackingInterval(int defaultInterval, Context context) {
        return Preferences.get(getPrefBackendLiveTrackingInterval(context), defaultInterval, context);
    }

    @Override
    public void setBackendLiveTrackingInterval(int interval, Context context) {
        Preferences.set(getPrefBackendLiveTrackingInterval(context), interval, context);
    }

    @Override
    public String getPrefBackendTrackingInterval(Context context) {
        return PREF_BACKEND_TRACKING_INTERVAL;
    }

    @Override
    public int getBackendTrackingInterval(int defaultInterval, Context context) {
        return Preferences.get(getPrefBackendTrackingInterval(context), defaultInterval, context);
    }

    @Override
    public void setBackendTrackingInterval(int interval, Context context) {
        Preferences.set(getPrefBackendTrackingInterval(context), interval, context);
    }

    @Override
    public String getPrefIsBackendTrackingIntervalEnabled(Context context) {
        return PREF_IS_BACKEND_TRACKING_INTERVAL_ENABLED;
    }

    @Override
    public String getPrefIsBackendLiveTrackingIntervalEnabled(Context context) {
        return PREF_IS_BACKEND_LIVE_TRACKING_INTERVAL_ENABLED;
    }

    /**
     * Unlike the active flags, the backend interval flags default to true, so backend-provided
     * intervals count as enabled until something sets them to false.
     */
    @Override
    public boolean getIsBackendTrackingIntervalEnabled(Context context) {
        return Preferences.get(getPrefIsBackendTrackingIntervalEnabled(context), true, context);
    }

    @Override
    public void setIsBackendTrackingIntervalEnabled(boolean value, Context context) {
        Preferences.set(getPrefIsBackendTrackingIntervalEnabled(context), value, context);
    }

    @Override
    public boolean getIsBackendLiveTrackingIntervalEnabled(Context context) {
        return Preferences.get(getPrefIsBackendLiveTrackingIntervalEnabled(context), true, context);
    }

    @Override
    public void setIsBackendLiveTrackingIntervalEnabled(boolean value, Context context) {
        Preferences.set(getPrefIsBackendLiveTrackingIntervalEnabled(context), value, context);
    }

}
