/*
 * Chooses the JSON module configuration the app uses and derives UI lists from it.
 * getAppConfiguration prefers the backend JSON from Config when the customizable config allows it
 * and that JSON is non-empty, otherwise the customizable default. The list helpers read named
 * string arrays out of the chosen object through getListFromArray. Module checks and the tab bar
 * and more-menu split all come from the modules array, which is re-read and re-parsed on each
 * call.
 */
package de.i42.notfallapp2.app;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfiguration {

    Config config;
    AppCustomizableConfig customizationConfig;

    /**
     * Uses DefaultAppCustomizableConfig, which always enables the backend configuration.
     */
    public AppConfiguration(Config config) {
        this.config = config;
        this.customizationConfig = new DefaultAppCustomizableConfig();
    }

    public AppConfiguration(Config config, AppCustomizableConfig customizableConfig) {
        this.config = config;
        this.customizationConfig = customizableConfig;
    }

    public JSONObject getBackendAppConfiguration() {
        JSONObject appConfig = new JSONObject();
        String appModules = this.config.getBackendAppModules();
        // A null, empty or unparseable string yields an empty object, which getAppConfiguration
        // treats as absent.
        if(appModules == null || appModules.isEmpty()) {
            return appConfig;
        }
        try {
            appConfig = new JSONObject(appModules);
        } catch (Exception e) {}
        return appConfig;
    }

    public JSONObject getAppConfiguration() {
        JSONObject appConfig = null;
        if(this.customizationConfig.isBackendAppModuleActivated()) {
            appConfig = getBackendAppConfiguration();
            // An empty backend object counts as missing, so a backend that sends {} falls back to
            // the default configuration.
            if (appConfig != null && appConfig.length() != 0) {
                return appConfig;
            }
            appConfig = this.customizationConfig.getDefaultAppConfiguration();
            return appConfig;
        }
        appConfig = this.customizationConfig.getDefaultAppConfiguration();
        return appConfig;
    }

    public boolean hasBluetooth(Context context) {
        String type = context.getResources().getString(R.string.app_configuration_type_bluetooth);
        boolean hasBluetooth = false;
        List<String> list = getModuleList(context);
        for (String item : list) {
            // Matching ignores case, so any casing of the module name in the configuration enables
            // it.
            if (item.equalsIgnoreCase(type)) {
                hasBluetooth = true;
            }
        }
        return hasBluetooth;
    }

    public boolean hasTracking(Context context) {
        String type = context.getResources().getString(R.string.app_configuration_type_tracking);
        boolean hasTracking = false;
        List<String> list = getModuleList(context);
        for (String item : list) {
            if (item.equalsIgnoreCase(type)) {
                hasTracking = true;
            }
        }
        return hasTracking;
    }

    public boolean hasIHealth(Context context) {
        String type = context.getResources().getString(R.string.app_configuration_type_ihealth);
        boolean hasIHealth = false;
        List<String> list = getModuleList(context);
        for (String item : list) {
            if (item.equalsIgnoreCase(type)) {
                hasIHealth = true;
            }
        }
        return hasIHealth;
    }

    public List<String> getModuleList(Context context) {
        return getListFromArray(getAppConfiguration(), context.getResources().getString(R.string.app_configuration_modules));
    }

    public List<String> getHomeList(Context context) {
        return getListFromArray(getAppConfiguration(), context.getResources().getString(R.string.app_configuration_home));
    }

    public List<String> getAboutAppList(Context context) {
        List<String> aboutAppList = getListFromArray(getAppConfiguration(), context.getResources().getString(R.string.app_configuration_about_app));
        // Falls back to the built-in default list whenever the active configuration has no entries
        // under the about key, including when the backend configuration is in use.
        if(aboutAppList.isEmpty()) {
            return this.getAboutAppListFromDefaultConfig(context);
        } else {
            return aboutAppList;
        }
    }

    public List<String> getAboutAppListFromDefaultConfig(Context context) {
        // Reads the customization Config default directly rather than through customizationConfig,
        // so a custom AppCustomizableConfig's default is not consulted here.
        return getListFromArray(de.i42.notfallapp2.customization.Config.getDefaultAppConfiguration(), context.getResources().getString(R.string.app_configuration_about_app));
    }

    public List<String> getMoreItemList(Context context) {
        List<String> list = getModuleList(context);
        List<String> moreItemList = new ArrayList<String>();
        int size = list.size();
        // Up to five modules all fit in the tab bar, leaving this list empty; with more, the tab
        // bar keeps four and this list takes the rest. Example: seven modules give indices 4, 5
        // and 6 here.
        if(size <= 5) {
            return moreItemList;
        }

        for (int i = 4; i < size; i++) {
            moreItemList.add(list.get(i));
        }

        return moreItemList;
    }

    public List<String> getTabBarItemList(Context context) {
        List<String> list = getModuleList(context);
        List<String> tabBarItemList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            // Exactly five modules keeps all five; more than five keeps only indices 0 to 3,
            // leaving index 4 onward to getMoreItemList; fewer than five keeps every item.
            if(list.size() == 5 && i > 4) {
                break;
            }
            if(list.size() > 5 && i > 3) {
                break;
            }
            tabBarItemList.add(list.get(i));
        }
        return tabBarItemList;
    }

    /**
     * A null object, a missing key or a non-array value leaves an empty array and so an empty
     * list; entries that getString rejects are skipped while the rest keep their order.
     */
    public static List<String> getListFromArray(JSONObject appConfig, String key) {
        JSONArray moduleArray = new JSONArray();
        try {
            moduleArray = appConfig.getJSONArray(key);
        } catch (Exception e) {

        }
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < moduleArray.length(); i++) {
            try {
                String obj = moduleArray.getString(i);
                items.add(obj);
            } catch (Exception e) {

            }
        }
        return items;
    }
}
