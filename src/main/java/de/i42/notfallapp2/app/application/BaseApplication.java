/*
 * Starts the app process and holds app-wide state. onCreate saves the static instance, registers
 * the Bluetooth state receiver, the country upload receiver and the lifecycle callbacks, and puts
 * the config objects into ServiceLocator. Each activity is forced to portrait, and the resumed one
 * is kept in activeActivity so push messages, notification clicks and failed logins can act on the
 * screen. Process lifecycle events create and bind the push client, re-authenticate in the
 * background and register local receivers. A country change comes in as an ISO broadcast, which
 * updates config, reports the country to the server and starts the alarm service; the later upload
 * result either marks the country as sent or schedules a retry. On API 30+, each AppCompatActivity
 * also gets edge-to-edge layout.
 */
package de.i42.notfallapp2.app.application;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.i42.notfallapp.pushnotification.PushNotificationClientListener;
import de.i42.notfallapp.pushnotification.data.ParcelableRemoteMessageData;
import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.AppConfiguration;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.app.activity.RegistrationActivity;
import de.i42.notfallapp2.changecountry.ChangeCountryAlarmBroadcastReceiver;
import de.i42.notfallapp2.changecountry.ChangeCountryAlarmScheduler;
import de.i42.notfallapp2.changecountry.ChangeCountryAlarmService;
import de.i42.notfallapp2.core.authenticator.AuthenticationProcess;
import de.i42.notfallapp2.core.sync.PingerHelper;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.ConnectivityHelper;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.NotificationHelper;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.core.utils.service.ServiceHelper;
import de.i42.notfallapp2.countryinfo.model.Country;
import de.i42.notfallapp2.countryinfo.repository.CountryRepository;
import de.i42.notfallapp2.flicbutton.BluetoothBroadcastReceiver;
import de.i42.notfallapp2.location.service.LocationService;
import de.i42.notfallapp2.pushnotification.DefaultPushNotificationClient;
import de.i42.notfallapp2.pushnotification.PushNotificationOnClickHandler;
import de.i42.notfallapp2.tracking.model.DefaultTrackingConfiguration;

/**
 * A class which handles the start of the application.
 * Is Application.ActivityLifecycleCallbacks to handle activeActivity
 */
public class BaseApplication extends android.app.Application implements Application.ActivityLifecycleCallbacks, PushNotificationClientListener, LifecycleObserver, AuthenticationProcess.AuthenticationProcessListener {

    public static final String APP_CLASS_NAME = BaseApplication.class.getCanonicalName();

    /**
     * Set in onCreate; getAppContext reads it, so it can only be called after the application was
     * created.
     */
    private static BaseApplication instance;
    /**
     * Instance of the push notification client
     */
    public static DefaultPushNotificationClient pushNotificationClient;

    private static final String INVALID_REGISTRATION_WORKFLOW_ID = "invalid_registration";

    /**
     * Notification channel used for both versions of the welcome notification.
     */
    private final String WELCOME_MESSAGE_NOTIFICATION_CHANNEL_ID = "change_location_channel_id";

    public static final String NOTIFICATION_KEY_START_LOCATION = BaseApplication.class.getName() + ".NOTIFICATION_KEY_START_LOCATION";
    public static final String NOTIFICATION_KEY_STOP_LOCATION = BaseApplication.class.getName() + ".NOTIFICATION_KEY_STOP_LOCATION";
    public static final String FILTER_APP_MODULES_CHANGED = BaseApplication.class.getName() + ".FILTER_APP_MODULES_CHANGED";
    public static String EXTRA_APP_MODULES_CHANGED = "EXTRA_APP_MODULES_CHANGED";


    public static Context getAppContext() {
        return BaseApplication.instance.getApplicationContext();
    }

    String TAG = "BaseApplication";

    /**
     * activeActivity - the current active (visible) activity of the app.
     * We need this reference to show alerts.
     */
    protected Activity activeActivity;

    /**
     * Number of activities started and not yet stopped; the location start/stop receivers are
     * registered only while this is above zero.
     */
    private int startedActivityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Listens for the upload result broadcast on the local bus; it stays registered for the
        // life of the process.
        LocalBroadcastManager.getInstance(this).registerReceiver(changeCountryUpdate, new IntentFilter("intent_filter_iso_uploaded"));

        // Receiver for bluetooth connected/disconnected State
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Both the device API and the target SDK must meet the limits before the flag overload is
        // used; otherwise the overridden registerReceiver below handles the call.
        if (Build.VERSION.SDK_INT >= 33 && getApplicationInfo().targetSdkVersion >= 34) {
            // For API >= 33 and targetSdkVersion >= 34, use the new flag
            this.registerReceiver(new BluetoothBroadcastReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            // For API < 33 or targetSdkVersion < 34, use the old method
            this.registerReceiver(new BluetoothBroadcastReceiver(), filter);
        }

        /**
         * Set the activeActivity message handler
         */
        registerActivityLifecycleCallbacks(this);

        // The same config instance is used here and registered in ServiceLocator, so other code
        // can look up Config and AppConfiguration by class.
        DefaultConfig config = DefaultConfig.getInstance(this);
        AppConfiguration appConfiguration = new AppConfiguration(config);

        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        serviceLocator.register(Config.class, config);
        serviceLocator.register(AppConfiguration.class, appConfiguration);

        // Hooks the process-wide lifecycle to onCreated, onResumed and onDestroyed below; these
        // fire for the app as a whole, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Registers a second, separate set of activity callbacks next to this class's own.
        setupActionBarFix();

    }

    /**
     * Receives the updates of country change. If the upload to the server succeeded, "isNewIsoSentToServer" is set to
     * true so that it is not sent a second time. If the upload failed, an alarm is scheduled to retry later.
     * After the third failed try, the user is shown a welcome notification for the new country.
     */
    BroadcastReceiver changeCountryUpdate = new BroadcastReceiver() {
        // On failure it reads the retry count from ChangeCountryAlarmBroadcastReceiver; the
        // welcome notification is shown only when the count is exactly 3, and a next alarm is
        // scheduled after every failure, the third included.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the result extra is ignored.
            if (intent.hasExtra("is_iso_uploaded_successfully")) {
                boolean isUploadingSuccessful = intent.getBooleanExtra("is_iso_uploaded_successfully", false);
                Log.d("CountryChange", "changeCountryUpdateReceiver");
                Config config = DefaultConfig.getInstance(BaseApplication.this);
                if (!isUploadingSuccessful) {
                    String countryISO = config.getCountryNamesIso();
                    Log.d("CountryChange", "unsuccessful update of countryChange " + countryISO + " : try: " + Integer.toString(ChangeCountryAlarmBroadcastReceiver.getRepeatedTimes(BaseApplication.this.getApplicationContext())));
                    if (ChangeCountryAlarmBroadcastReceiver.getRepeatedTimes(BaseApplication.this.getApplicationContext()) == 3) {
                        CountryRepository countryRepository = new CountryRepository(context);
                        // The country comes from a LiveData lookup, so the name is only known once
                        // the observer is called.
                        LiveData<Country> liveData = countryRepository.getCountryByIsoFromDao(countryISO);
                        liveData.observeForever(new Observer<Country>() {
                            @Override
                            public void onChanged(Country country) {
                                // The observer removes itself on its first value, so the
                                // notification is shown at most once per failed result.
                                liveData.removeObserver(this);
                                String countryName;
                                // A missing row or a blank name falls back to the name from the
                                // raw resource.
                                if (country == null || country.name.trim().isEmpty())
                                    countryName = countryRepository.getCountryByIsoFromRawResource(countryISO);
                                else
                                    countryName = country.name;
                                showWelcomeNotification(countryName, context);
                            }
                        });
                    }
                    Long nextAlarmInterval = ChangeCountryAlarmBroadcastReceiver.getInterval(BaseApplication.this.getApplicationContext());
                    new ChangeCountryAlarmScheduler().scheduleNextAlarm(BaseApplication.this.getApplicationContext(), nextAlarmInterval);
                } else {
                    // Success only sets the sent flag; no further alarm is scheduled on this path.
                    config.setIsNewIsoSentToServer(true);
                    Log.d("CountryChange", "successful update of countryChange");
                }
            }
        }
    };

    /**
     * Receives the update of ISO from the LocationService then it will update the changes in the config
     * and in case of the country were changed, it will update it to the server and will schedule an alarm
     * to check if the changes are uploaded successfully during period of time.
     */
    BroadcastReceiver onCountryIsoRetrievedReceiver = new BroadcastReceiver() {
        // Handles a new ISO only when it is non-null, not empty and different from the stored one;
        // a repeat of the same country does nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("lcoation_service.extra_country_iso")) {
                Log.d("CountryChange", "onCountryIsoRetrievedReceiver");
                String countryISO = intent.getStringExtra("lcoation_service.extra_country_iso");
                if (countryISO != null) {
                    if (!countryISO.isEmpty()) {
                        DefaultConfig config = DefaultConfig.getInstance(BaseApplication.this);
                        if (!config.getCountryNamesIso().equals(countryISO)) {
                            config.setCountryNamesIso(countryISO);
                            // The flag is cleared before the change is sent, so it stays false
                            // until a success result sets it again.
                            config.setIsNewIsoSentToServer(false);
                            pushNotificationClient.changeLocation(countryISO, config.getDeviceId());

                            DefaultTrackingConfiguration trackingConfiguration = new DefaultTrackingConfiguration();
                            // The retry counter is reset and the alarm service started only when
                            // no alarm, live tracking or tracking is active; otherwise the config
                            // is still updated and the server call still made.
                            if (!trackingConfiguration.isAlarmActive(context) &&
                                    !trackingConfiguration.isLiveTrackingActive(context) &&
                                    !trackingConfiguration.isTrackingActive(context)) {
                                ChangeCountryAlarmBroadcastReceiver.setRepeatedTimes(0, BaseApplication.this.getApplicationContext());
                                startChangeCountryAlarmService();
                            }
                        }
                    }
                }
            }
        }
    };

    BroadcastReceiver startLocationServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts LocationService only when ServiceHelper reports it is not already running, so
            // repeated broadcasts don't start it twice.
            if (!ServiceHelper.isServiceRunning(LocationService.class, context)) {
                Intent locationServiceIntent = new Intent(BaseApplication.this, LocationService.class);
                startService(locationServiceIntent);
            }
        }
    };

    BroadcastReceiver stopLocationServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("DrWalter", "STOP STOP STOP");
        }
    };

    /**
     * Show notification if the country change were failed to upload 3 times.
     */
    void showWelcomeNotification(String countryName, Context context) {
        int icon = R.drawable.ic_pn_service_notification;
        Intent repeatIntent = new Intent(context, AppActivity.class);
        // An empty name gives the generic welcome title; otherwise the name is appended to the
        // title string after a space.
        if (!countryName.isEmpty()) {
            NotificationHelper.startNotification(context,
                    context.getResources().getString(R.string.welcome_message_when_no_internet_title) + " " + countryName,
                    context.getResources().getString(R.string.welcome_message_when_no_internet_body),
                    0, repeatIntent, WELCOME_MESSAGE_NOTIFICATION_CHANNEL_ID, icon);
        } else {
            NotificationHelper.startNotification(context,
                    context.getResources().getString(R.string.welcome),
                    context.getResources().getString(R.string.welcome_message_when_no_internet_body),
                    0, repeatIntent, WELCOME_MESSAGE_NOTIFICATION_CHANNEL_ID, icon);
        }
    }

    private void startChangeCountryAlarmService() {
        Intent changeCountryAlarmServiceIntent = new Intent(BaseApplication.this, ChangeCountryAlarmService.class);
        startService(changeCountryAlarmServiceIntent);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every activity in the app is locked to portrait as soon as it is created.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("DrWalter", "onActivityStarted");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.this);
        // LocalBroadcastManager.unregisterReceiver removes every filter of a receiver. Stopping
        // the last started activity therefore also drops the registrations made in onCreated.
        if (startedActivityCount++ == 0) {
            // Runs only when the count goes from zero to one, because the post-increment compares
            // the old count.
            localBroadcastManager.registerReceiver(startLocationServiceReceiver, new IntentFilter(NOTIFICATION_KEY_START_LOCATION));
            localBroadcastManager.registerReceiver(stopLocationServiceReceiver, new IntentFilter(NOTIFICATION_KEY_STOP_LOCATION));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set on resume and cleared on pause, so it is null whenever no activity is in the
        // foreground.
        activeActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activeActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("DrWalter", "onActivityStopped");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.this);
        // Pre-decrement: the receivers are removed only when the last started activity stops.
        if (--startedActivityCount == 0) {
            localBroadcastManager.unregisterReceiver(startLocationServiceReceiver);
            localBroadcastManager.unregisterReceiver(stopLocationServiceReceiver);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // unused
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // unused
    }

    @Override
    public void onAuthenticateSuccess() {
        // unused
    }

    @Override
    public void onMessageReceived(String title, String body, ParcelableRemoteMessageData data) {
        // While no activity is in the foreground the message is dropped, since every dialog needs
        // activeActivity.
        if (activeActivity != null) {
            // Only a non-null noteId gives a dialog with an Open button; a missing or null noteId
            // gives a plain alert.
            if (data.getMap().containsKey("noteId")) {
                String noteIdString = (String) data.getMap().get("noteId");
                if (noteIdString != null) {
                    // A noteId that isn't a number makes Integer.valueOf throw
                    // NumberFormatException here.
                    int noteId = Integer.valueOf(noteIdString);
                    DialogHelper.showAlertWithTitleMessageAndActionButton(
                            title,
                            body,
                            getString(R.string.open),
                            activeActivity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handlePushNotificationClick(noteId);
                                }
                            });
                } else {
                    DialogHelper.alert(title, body, activeActivity);
                }
            } else {
                DialogHelper.alert(title, body, activeActivity);
            }
        }
    }

    @Override
    public void onRegisteredNewToken() {
        Config config = DefaultConfig.getInstance(this);
        // Each new push token leads to a ping of the configured wake-up URL.
        PingerHelper.ping(this, config.getWakeUpUrl());
    }

    /**
     * Create PN client when app is started
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreated() {
        // The push client is created and given this listener only once per process, since the
        // field is static.
        if (pushNotificationClient == null) {
            pushNotificationClient = DefaultPushNotificationClient.getInstance(this);
            pushNotificationClient.setListener(this);
        }

        Config config = new DefaultConfig(getApplicationContext());
        if (config.arePushNotificationsEnabled()) {
            // Binds only when push notifications are enabled in config; otherwise the client
            // exists but stays unbound.
            pushNotificationClient.bind();
        }
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.this);
            localBroadcastManager.registerReceiver(onCountryIsoRetrievedReceiver, new IntentFilter("location_service.intent_filter_did_retreive_country_iso"));
            localBroadcastManager.registerReceiver(startLocationServiceReceiver, new IntentFilter(NOTIFICATION_KEY_START_LOCATION));
            localBroadcastManager.registerReceiver(stopLocationServiceReceiver, new IntentFilter(NOTIFICATION_KEY_STOP_LOCATION));
        } catch (Exception exception) {
        }

    }

    /**
     * Update the PN settings, re-authenticate in the background and handle a pending PN click
     * of the active activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResumed() {
        // Assumes onCreated ran first, as it creates pushNotificationClient.
        pushNotificationClient.updateSettings();

        Config config = DefaultConfig.getInstance(this);
        // Re-authentication runs only after the first run and with a connection, on the AsyncTask
        // executor so it does not block the main thread; its result comes back through
        // onAuthenticateSuccess or onAuthenticateFail.
        if (!config.isFirstRun() && ConnectivityHelper.isConnected(this))
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    new AuthenticationProcess(BaseApplication.this, BaseApplication.this).execute();
                }
            });

        // A noteId extra on the resumed activity's intent is handled as a notification click; an
        // empty value is removed without being handled.
        if (activeActivity.getIntent().hasExtra("noteId")) {
            Intent intent = activeActivity.getIntent();
            String noteId = intent.getStringExtra("noteId");
            intent.removeExtra("noteId");// remove so the click is not handled again on the next resume
            if (noteId != null) {
                if (!noteId.isEmpty()) {
                    handlePushNotificationClick(Integer.valueOf(noteId));
                }
            }
        }
    }

    /**
     * Make sure PN client is disconnected
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroyed() {
        // Unbinds the push client and removes the country ISO receiver that onCreated registered.
        pushNotificationClient.unbind();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.this);
        localBroadcastManager.unregisterReceiver(onCountryIsoRetrievedReceiver);
    }

    @Override
    public void onAuthenticateFail(Exception exception) {
        // The registration screen opens only while an activity is visible; NEW_TASK is needed
        // because it is started from the application context.
        if (activeActivity != null) {
            Intent intent = new Intent(BaseApplication.this, RegistrationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(RegistrationActivity.EXTRAS_REGISTRATION_PIN_CODE_IS_INVALIDATED, true);
            startActivity(intent);
        }
    }


    /**
     * Handlers when PN is clicked
     *
     * @param noteId Note ID of the clicked notification
     */
    public void handlePushNotificationClick(int noteId) {
        // Passes the current activeActivity, which is null if no activity is resumed at this
        // moment.
        PushNotificationOnClickHandler pno = new PushNotificationOnClickHandler(activeActivity, DefaultConfig.getInstance(this), noteId);
        pno.handle();
    }

    /**
     * Bind the PN client
     */
    public void bindPushNotificationClient() {
        pushNotificationClient.bind();
    }

    /**
     * Unbind the PN client
     */
    public void unbindPushNotificationClient() {
        pushNotificationClient.unbind();
    }

    /**
     * Setup global fix for ActionBar issue in API 30+
     */
    private void setupActionBarFix() {
        // Separate callback object whose only job is to apply fixActionBarIssue to each
        // AppCompatActivity when it is created.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof AppCompatActivity) {
                    fixActionBarIssue((AppCompatActivity) activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Fix ActionBar issue for specific activity
     */
    private void fixActionBarIssue(AppCompatActivity activity) {
        Log.d(TAG, "Android SDK: " + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT >= 30) { // API 30 = R (Android 11)
            // Posted to the decor view, so the window changes run on the main thread once the
            // current onCreate dispatch has returned.
            activity.getWindow().getDecorView().post(() -> {
                try {
                    // Enable proper system bar handling for API 30+
                    Window window = activity.getWindow();

                    // Set transparent status bar
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);

                    View decorView = window.getDecorView();
                    // ORs into the existing flags so other system UI settings stay as they are.
                    int uiOptions = decorView.getSystemUiVisibility();
                    uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // dark status bar icons
                    decorView.setSystemUiVisibility(uiOptions);

                    // Enable edge-to-edge mode
                    WindowCompat.setDecorFitsSystemWindows(window, false);

                    // Handle window insets for ActionBar
                    View contentView = activity.findViewById(android.R.id.content);
                    if (contentView != null) {
                        // Pads the content view by the system bar insets so content sits below the
                        // status bar in edge-to-edge mode; returning CONSUMED keeps the insets
                        // from reaching child views.
                        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {
                            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                            return WindowInsetsCompat.CONSUMED;
                        });
                    }

                    // Force show ActionBar if it exists
                    ActionBar actionBar = activity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.show();
                    }

                    Log.d(TAG, "Fixed ActionBar for: " + activity.getClass().getSimpleName());

                } catch (Exception e) {
                    Log.e(TAG, "Error fixing ActionBar: " + e.getMessage(), e);
                }
            });
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Applies to every two-argument registerReceiver call on this application; it needs API 34
        // here, while the Bluetooth check in onCreate needs API 33.
        if (Build.VERSION.SDK_INT >= 34 && getApplicationInfo().targetSdkVersion >= 34) {
            // For API >= 34 and targetSdkVersion >= 34, use the new flag
            Log.d(TAG, "Registering receiver with RECEIVER_EXPORTED flag for API 34+ compatibility");
            return super.registerReceiver(receiver, filter, RECEIVER_EXPORTED);
        } else {
            // For API < 34 or targetSdkVersion < 34, use the old method
            return super.registerReceiver(receiver, filter);
        }
    }
}
