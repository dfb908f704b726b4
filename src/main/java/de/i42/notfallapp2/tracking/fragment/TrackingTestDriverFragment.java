/*
 * Test screen with three buttons: start schedules a tracking alarm, stop cancels it, and ping
 * sends a request to the configured tracking URL on a background thread. onCreateView binds all
 * three buttons to onClick, which dispatches by comparing the clicked view with the stored button
 * fields.
 */
package de.i42.notfallapp2.tracking.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.sync.PingerHelper;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.tracking.alarm.TrackingAlarmScheduler;

/**
 * a test driver for the tracking service test purposes only
 */
public class TrackingTestDriverFragment extends BaseFragment implements View.OnClickListener {

    Button startButton;
    Button stopButton;
    Button pingButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_tracking_test_driver, container, false);
        startButton = (Button) relativeLayout.findViewById(R.id.tracking_test_driver_start_button);
        stopButton = (Button) relativeLayout.findViewById(R.id.tracking_test_driver_stop_button);
        pingButton = (Button) relativeLayout.findViewById(R.id.tracking_test_driver_ping_button);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        pingButton.setOnClickListener(this);

        return relativeLayout;
    }

    @Override
    public void onClick(View view) {

        // Dispatch uses equals against the fields set in onCreateView; a view that matches none of
        // them does nothing.
        if (view.equals(startButton)) {
            onTrackingStart();
        } else if (view.equals(stopButton)) {
            onTrackingStop();
        } else if (view.equals(pingButton)) {
            onPing();
        }
    }

    /**
     * Starts the tracking test
     */
    private void onTrackingStart() {
        getScheduler().scheduleNextAlarm(getContext(), 60000L);
    }

    /**
     * Stops the tracking test
     */
    private void onTrackingStop() {
        getScheduler().cancelAlarm(getContext());
    }

    /**
     * Sends an ping to the tracking server
     */
    private void onPing() {
        // The application context is used so the background task holds no reference to the
        // fragment's activity.
        final Context context = getContext().getApplicationContext();
        // AsyncTask.execute runs the runnable on a background executor, keeping the ping off the
        // UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The context is read when the button was pressed, not when the task runs.
                DefaultConfig config = DefaultConfig.getInstance(context);
                String appUrl = config.getTrackingUrl();

                PingerHelper.ping(context, appUrl);
            }
        });
    }

    private TrackingAlarmScheduler getScheduler() {
        // A new scheduler is built on each call, so start and stop share no scheduler instance.
        return new TrackingAlarmScheduler();
    }

    @Override
    public String getTitle(Context context) {
        return "Tracking";
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        // The header text reuses getTitle, so it shows "Tracking".
        return new TextHeaderDecorator(getTitle(context));
    }
}
