/*
 * Declares the settings contract the tracking code works against: paired getters and setters for
 * the active flags, the selected intervals and the period, the backend intervals with their
 * enabled flags, and two methods that list the selectable interval choices. Every method takes a
 * Context, so an implementation can reach resources and stored preferences without keeping any
 * itself. The getPref... methods return key names rather than values, so other code can refer to
 * the same stored entries.
 */
package de.i42.notfallapp2.tracking.model;

import android.content.Context;

import java.io.Serializable;

/**
 * Persisted tracking and alarm settings. Interval and period values are in seconds, matching the
 * TrackingModel constants. Serializable, so a screen's arguments can hold it.
 */
public interface TrackingConfiguration extends Serializable {

    boolean isTrackingActive(Context context);
    void setTrackingActive(boolean status, Context context);

    int getTrackingTimeSelectedInterval(Context context);
    void setTrackingSelectedTimeInterval(int timeInterval, Context context);

    int getTrackingPeriod(Context context);
    void setTrackingPeriod(int trackingPeriod, Context context);

    /**
     * Returns the choices for the normal tracking interval; getLiveTrackingDescriptions is the
     * live-tracking counterpart.
     */
    TrackingDescription[] getTrackingDescriptions(Context context);

    boolean isLiveTrackingActive(Context context);
    void setLiveTrackingActive(boolean status, Context context);

    int getLiveTrackingSelectedTimeInterval(Context context);
    void setLiveTrackingSelectedTimeInterval(int timeInterval, Context context);

    TrackingDescription[] getLiveTrackingDescriptions(Context context);

    boolean isAlarmActive(Context context);
    void setAlarmActive(boolean status, Context context);

    String getPrefBackendLiveTrackingInterval(Context context);
    /**
     * defaultInterval is what comes back when no backend live interval has been stored.
     */
    int getBackendLiveTrackingInterval(int defaultInterval, Context context);
    void setBackendLiveTrackingInterval(int interval, Context context);

    String getPrefBackendTrackingInterval(Context context);
    int getBackendTrackingInterval(int defaultInterval, Context context);
    void setBackendTrackingInterval(int interval, Context context);

    String getPrefIsBackendTrackingIntervalEnabled(Context context);
    String getPrefIsBackendLiveTrackingIntervalEnabled(Context context);
    boolean getIsBackendTrackingIntervalEnabled(Context context);
    void setIsBackendTrackingIntervalEnabled(boolean value, Context context);
    boolean getIsBackendLiveTrackingIntervalEnabled(Context context);
    void setIsBackendLiveTrackingIntervalEnabled(boolean value, Context context);
}
