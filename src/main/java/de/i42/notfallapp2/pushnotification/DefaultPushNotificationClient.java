package de.i42.notfallapp2.pushnotification;

import android.content.Context;

import de.i42.notfallapp.pushnotification.PushNotificationClient;
import de.i42.notfallapp.pushnotification.config.ModuleDescription;
import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.DefaultConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Push client for this app; supplies the app, device, language, country and preference values that
 * the base client reads.
 */
public class DefaultPushNotificationClient extends PushNotificationClient{

    /**
     * Created lazily and never cleared, so the Context from the first getInstance call is kept for
     * the life of the process.
     */
    private static DefaultPushNotificationClient instance;

    /**
     * Factory method to get singleton client instance
     * @param context The context to use
     * @return The singleton instance
     */
    public static DefaultPushNotificationClient getInstance(Context context) {
        if (instance == null) {
            instance = new DefaultPushNotificationClient(context);
        }

        return instance;
    }

    /**
     * Constructor
     * @param context The context to use
     */
    private DefaultPushNotificationClient(Context context) {
        super(context);
    }

    /**
     * The returned list always holds exactly one entry, this client itself.
     */
    @Override
    public List<ModuleDescription> getModulesDescription() {
        List<ModuleDescription> modules = new ArrayList<>();
        modules.add(this);
        return modules;
    }

    /**
     * Return the app id which to use
     * @return The app id
     */
    @Override
    public String getAppId() {
        return "YOUR_PUSH_APP_ID";
    }

    /**
     * Return the device id
     * @return The device id
     */
    @Override
    public String getDeviceId() {
        return DefaultConfig.getInstance(context).getDeviceId();
    }

    /**
     * Return the language which to use
     * @return The language
     */
    @Override
    public String getLanguage() {
        // Language of the device's default locale at call time, e.g. "de". It is not cached, so a
        // locale change shows up on the next call.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Return the module name
     * @return The module name
     */
    @Override
    public String getModuleName() {
        return context.getString(R.string.config_pn_module_name);
    }

    /**
     * Return the countries to subscribe to
     * @return An array with the configured country ISO code in upper case
     */
    @Override
    public String[] getCountries() {
        // One-element array. The configured ISO code is upper-cased, so "de" becomes "DE".
        return new String[] { DefaultConfig.getInstance(context).getCountryNamesIso().toUpperCase(Locale.ROOT) };
    }

    /**
     * Return if the user wants to receive push notifications
     * @return 1 when push notification are enabled else 0
     */
    @Override
    public int pushit() {
        // The stored boolean preference is mapped to the int form this method returns: true gives
        // 1, false gives 0.
        return DefaultConfig.getInstance(context).arePushNotificationsEnabled() ? 1 : 0;
    }

    /**
     * Return the medicine setting
     * @return 0: medicine off
     */
    @Override
    public int isMedicineOnly() {
        return 0;
    }
}
