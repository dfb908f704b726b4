/*
 * Foreground service that keeps the device's push token registered with the backend. Two
 * preference entries drive it: the pending token written by FCMTokenService and the accepted token
 * the backend last confirmed. makeCheck runs on each start and whenever the pending key changes;
 * syncToken registers the token with device and module data when nothing is accepted yet,
 * otherwise asks the backend to replace the accepted token, and acceptToken records the sent token
 * after success. Clients bind to reach the instance and must call setModuleDataSource before
 * registration, updateSettings or changeLocation have any effect.
 */
package de.i42.notfallapp.pushnotification.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import de.i42.notfallapp.pushnotification.PushNotificationClientListener;
import de.i42.notfallapp.pushnotification.R;
import de.i42.notfallapp.pushnotification.api.PushRegisterResponse;
import de.i42.notfallapp.pushnotification.api.PushSettingsResponse;
import de.i42.notfallapp.pushnotification.api.PushUpdateResponse;
import de.i42.notfallapp.pushnotification.config.ModuleDataSource;
import de.i42.notfallapp.pushnotification.config.ModuleDescription;
import de.i42.notfallapp.pushnotification.network.NetworkManager;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class PushNotificationService extends Service implements NetworkManager.RegisterListner, NetworkManager.UpdateSettingsListener,
        NetworkManager.UpdateTokenListener {

    private static final String TAG = "PushNotificationService";

    protected static final String NOTIFICATION_CHANNEL_ID_SERVICE =
            "de.i42.pushnotification.service";
    private static final int NOTIFICATION_ID = 42;

    /**
     * Dereferenced without a null check in onRegisterSuccess, so a client must assign it before
     * any registration completes.
     */
    public PushNotificationClientListener pushNotificationClientListener;

    private NetworkManager networkManager;
    private SharedPreferences preferences;

    /**
     * Null until a client calls setModuleDataSource; registerToken, updateSettings and
     * changeLocation return without effect while it is null, but updateToken does not consult it.
     */
    private ModuleDataSource moduleDataSource;
    private final IBinder binder = new PushNotificationBinder();

    /**
     * Kept in a field because SharedPreferences does not hold a strong reference to registered
     * listeners; an anonymous listener stored nowhere else could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Fires for every write to the pending-token key, including acceptToken clearing it to
            // empty; makeCheck ignores the empty value, so that clear does not start another sync.
            if (sharedPreferences.equals(getPreferences()) && key.equals(getString(R.string.pref_new_push_token))) {
                PushNotificationService.this.makeCheck();
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Promotes the service to the foreground on every start command, reusing NOTIFICATION_ID
        // so repeated starts keep one notification.
        startNotification();
        getPreferences().registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        makeCheck();
        // START_STICKY lets the system recreate the service after it is killed; the intent is
        // never read, so a null redelivered intent makes no difference.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops later token writes from triggering syncs on a destroyed service.
        getPreferences().unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
    }

    // region UpdateToken
    // updateToken updates Token
    private void updateToken(String pushToken, String newPushToken) {
        // The sent token is captured so acceptToken stores exactly the value the backend received,
        // even if the pending preference changes while the request runs.
        final String sentToken = newPushToken;
        getNetworkManager().udpateToken(pushToken, newPushToken, new NetworkManager.UpdateTokenListener() {
            @Override
            public void onUpdateTokenSuccess(PushUpdateResponse response) {
                PushNotificationService.this.onUpdateTokenSuccess(response);
                acceptToken(sentToken);
            }

            @Override
            public void onUpdateTokenFail(Exception e) {
                PushNotificationService.this.onUpdateTokenFail(e);
            }
        });
    }

    // registerToken regist new Push Token
    private void registerToken(String newPushToken) {

        if(moduleDataSource == null)
            return;

        // Registration takes its language from the device locale, whereas updateSettings uses
        // moduleDataSource.getLanguage().
        String language = Locale.getDefault().getLanguage();
        String deviceId = moduleDataSource.getDeviceId();
        String appId = moduleDataSource.getAppId();
        List<ModuleDescription> modules = moduleDataSource.getModulesDescription();

        final String sentToken = newPushToken;
        getNetworkManager().register(newPushToken, modules, appId, deviceId, language, new NetworkManager.RegisterListner() {
            @Override
            public void onRegisterSuccess(PushRegisterResponse response) {
                PushNotificationService.this.onRegisterSuccess(response);
                acceptToken(sentToken);
            }

            @Override
            public void onRegisterFail(Exception e) {
                PushNotificationService.this.onRegisterFail(e);
            }
        });

    }

    // updateSettings sends device id, language and module descriptions of your client
    public void updateSettings() {

        if(moduleDataSource == null)
            return;

        String deviceId = moduleDataSource.getDeviceId();
        String language = moduleDataSource.getLanguage();
        List<ModuleDescription> modules = moduleDataSource.getModulesDescription();

        // The service itself is the listener, and its settings callbacks do nothing with the
        // result.
        getNetworkManager().updateSettigns(deviceId, language, modules, this);
    }

    // changeLocation changes Countries
    public void changeLocation(String url, String newIso) {
        if(moduleDataSource == null)
            return;
        // No listener is passed, so the outcome of the location change is not reported back to
        // this service.
        getNetworkManager().changeLocation(url, newIso, null);
    }

    @Override
    public void onRegisterSuccess(PushRegisterResponse response) {
        pushNotificationClientListener.onRegisteredNewToken();
        // The token that was sent is promoted afterwards by acceptToken.
    }

    @Override
    public void onRegisterFail(Exception e) {
        Timber.d(TAG + ": onRegisterFail: " + e.getLocalizedMessage());
    }
    //endregion

    //region UpdateTokenListener
    @Override
    public void onUpdateTokenSuccess(PushUpdateResponse response) {
        // Same promotion as after registration (done by acceptToken), but the client listener is
        // not notified.
    }

    @Override
    public void onUpdateTokenFail(Exception e) {
        Timber.d(TAG + ": onUpdateTokenFail: " + e.getLocalizedMessage());
    }
    //endregion

    //region UpdateSettingsListener
    @Override
    public void onUpdateSettignsSuccess(PushSettingsResponse response) {

    }

    @Override
    public void onUpdateSettingsFail(Exception e) {

    }
    //endregion

    //region PushToken Storage
    private String getPushToken() {
        SharedPreferences preferences = getPreferences();
        // An empty string means no token has been accepted yet, which syncToken uses to choose
        // registration over update.
        String pushToken = preferences.getString(getString(R.string.pref_push_token), "");
        return pushToken;
    }

    private void setPushToken(String pushToken) {
        SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        preferencesEditor.putString(getString(R.string.pref_push_token), pushToken);
        preferencesEditor.apply();
    }

    private String getNewPushToken() {
        SharedPreferences preferences = getPreferences();
        String pushToken = preferences.getString(getString(R.string.pref_new_push_token), "");
        return pushToken;
    }

    private void setNewPushToken(String pushToken) {
        SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        preferencesEditor.putString(getString(R.string.pref_new_push_token), pushToken);
        preferencesEditor.apply();
    }

    // Stores the token the backend received; the pending token is cleared only if it is that one.
    private void acceptToken(String sentToken) {
        this.setPushToken(sentToken);
        // Example: token A is sent, then FCM writes B as pending before the reply arrives; A
        // becomes the accepted token while B stays pending for a later sync.
        if (sentToken.equals(this.getNewPushToken())) {
            this.setNewPushToken("");
        }
    }
    //endregion

    public void makeCheck() {

        // An empty pending token means nothing is waiting to be sent.
        String newToken = getNewPushToken();
        if(newToken.length() != 0) {
            this.syncToken(newToken);
        }
    }

    private void syncToken(String newToken) {
        String pushToken = getPushToken();
        // Without an accepted token a full registration is needed; otherwise the backend is told
        // to swap the accepted token for the pending one. registerToken re-reads the pending key,
        // which matches newToken unless the preference changed in between.
        if(pushToken.isEmpty()) {
            this.registerToken(getNewPushToken());
        } else {
            this.updateToken(pushToken, newToken);
        }
    }

    @SuppressLint("NewApi")
    protected void startNotification() {
        String title = getString(R.string.push_service_foreground_notification_title);
        String message = getString(R.string.push_service_foreground_notification_text);

        // The channel must exist before the notification is built, since the builder refers to it
        // by NOTIFICATION_CHANNEL_ID_SERVICE; recreating an existing channel id on later starts
        // does not add a duplicate.
        initNotificationChannel();

        Notification notification = new Notification.Builder(PushNotificationService.this,
                NOTIFICATION_CHANNEL_ID_SERVICE)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_pn_service_notification)
                .build();

        startForeground(NOTIFICATION_ID, notification);
    }

    @SuppressLint("NewApi")
    protected void initNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String name = "Notfall App Location Service";

        NotificationChannel channel =
                new NotificationChannel(NOTIFICATION_CHANNEL_ID_SERVICE, name,
                        NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
    }

    private SharedPreferences getPreferences() {
        if(this.preferences == null) {
            preferences = getSharedPreferences(getString(R.string.pref_file_key), Context.MODE_PRIVATE);
        }
        return this.preferences;
    }

    private NetworkManager getNetworkManager() {
        // Created lazily and reused for every request the service makes.
        if(networkManager == null) {
            networkManager = new NetworkManager(this);
        }
        return networkManager;
    }

    /**
     * Returned from onBind; a client in the same process casts the IBinder to this type and calls
     * getService to reach the running instance.
     */
    public class PushNotificationBinder extends Binder {
        public PushNotificationService getService() {
            return PushNotificationService.this;
        }
    }

    public IBinder getBinder() {
        return binder;
    }

    public void setModuleDataSource(ModuleDataSource moduleDataSource) {
        this.moduleDataSource = moduleDataSource;
    }
}
