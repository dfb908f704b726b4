package de.i42.notfallapp.pushnotification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.i42.notfallapp.pushnotification.config.ModuleDataSource;
import de.i42.notfallapp.pushnotification.config.ModuleDescription;
import de.i42.notfallapp.pushnotification.data.ParcelableRemoteMessageData;
import de.i42.notfallapp.pushnotification.service.PushNotificationService;

/**
 * This class provides an abstract base implementation for a push notification client.
 * Stores Context, Creates PushNotificationService Service.
 */
public abstract class PushNotificationClient implements ModuleDescription, ModuleDataSource {

    /**
     * Context of the Android App. Is passed from Constructor (or sub-class constructor).
     * Is needed to communicate with the system, especially for starting Service.
     */
    protected Context context;
    /**
     * Listener, which - if set - will be triggered on each certain event (e.g. new push message).
     */
    protected PushNotificationClientListener listener;
    /**
     * Instance of the PushNotificationService which is bound by the client.
     */
    protected PushNotificationService pushNotificationService;
    /**
     * Status indicator, whether the service is bound or not.
     */
    protected boolean pushServiceIsBound = false;

    /**
     * Standard constructor.
     * Its purpose is to store the context, which is needed to communicate with the system, especially for starting Service.
     * @param context Context of the Android App, e.g. "this" in Activity
     */
    public PushNotificationClient(Context context) {
        // The context must stay valid until unbind, because bind, unbind and the receiver
        // registration all use it.
        this.context = context;
    }

    /**
     * Service connection object for a unique (within the context) binding of the PushNotificationService.
     */
    private ServiceConnection connection = new ServiceConnection() {
        // Order matters here: the data source is handed over before makeCheck runs, and the bound
        // flag is set only after both.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PushNotificationService.PushNotificationBinder pushBinder = (PushNotificationService.PushNotificationBinder) service;
            pushNotificationService = pushBinder.getService();
            pushNotificationService.setModuleDataSource(getSelf());
            pushNotificationService.makeCheck();
            // The listener is copied once per connection. A later setListener changes only the
            // client's field, not the service's copy.
            pushServiceIsBound = true;
            // hand the client listener over to the service.
            pushNotificationService.pushNotificationClientListener = listener;
        }

        // Only the flag is cleared; pushNotificationService keeps its last reference.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            pushServiceIsBound = false;
        }
    };

    /**
     * Triggers the update-call in service to check for updated settings.
     */
    public void updateSettings() {
        // Does nothing until the service has connected.
        if (pushNotificationService != null) {
            pushNotificationService.updateSettings();
        }
    }

    /**
     * Triggers the update-call in service to send the new location.
     * @param old_location Old Location.
     * @param new_location New Location.
     */
    public void changeLocation(String old_location, String new_location) {
        // Does nothing until the service has connected.
        if (pushNotificationService != null) {
            pushNotificationService.changeLocation(old_location, new_location);
        }
    }

    /**
     * Binds the service and will (!) start the service itself if not already running.
     * Also will register the local BroadcastReceiver.
     */
    public void bind() {
        // The service is started before it is bound, so it keeps running after unbindService until
        // stopService is called.
        Intent intent = new Intent(context, PushNotificationService.class);

        try {
            // start the service if not running already.
            context.startService(intent);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (IllegalStateException e) {
            // Android throws IllegalStateException when an app in the background starts a service.
            // The receiver below is registered even in that case.
            Log.d("PushNotification", e.getMessage());
        }

        // listen to local broadcaster.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                receiver, new IntentFilter(PushNotification.INTENT_FILTER));
    }

    /**
     * Unbinds the service and stops the service itself.
     * Also will unregister the local BroadcastReceiver.
     */
    public void unbind() {
        // unbindService throws IllegalArgumentException for a connection that was never bound, as
        // when bind() ran in the background; the receiver is unregistered all the same.
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            Log.d("PushNotification", "unbind: " + e.getMessage());
        }
        context.stopService(new Intent(context, PushNotificationService.class));

        // stop listening
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Set the listener, which will (from service) be triggered on a certain event (e.g. new push message).
     * @param listener Listener to be notified on certain events.
     */
    public void setListener(PushNotificationClientListener listener) {
        this.listener = listener;
    }

    /**
     * Getter for the listener.
     * @return can be null
     */
    public PushNotificationClientListener getListener() {
        return listener;
    }

    /**
     * Private implementation of the local BroadcastReceiver.
     * It will unpack the content and uses explicitly the listener.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs for broadcasts sent through LocalBroadcastManager with the
        // PushNotification.INTENT_FILTER action.
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra(PushNotification.EXTRA_TITLE);
            String message = intent.getStringExtra(PushNotification.EXTRA_MESSAGE);
            ParcelableRemoteMessageData data = intent.getParcelableExtra(PushNotification.EXTRA_DATA);

            // Messages with an empty title or message are dropped, and nothing is delivered while
            // listener is null.
            if (!title.isEmpty() && !message.isEmpty()) {
                if (listener != null) {
                    listener.onMessageReceived(title, message, data);
                }
            }
        }
    };

    /**
     * Lets the anonymous ServiceConnection pass the client itself, because inside it "this" means
     * the connection.
     */
    private PushNotificationClient getSelf() {
        return this;
    }
}
