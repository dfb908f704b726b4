/*
 * Always prefers the backend module configuration and supplies the customization Config's built-in
 * JSON as the fallback AppConfiguration uses.
 */
package de.i42.notfallapp2.app;

import de.i42.notfallapp2.customization.Config;

import org.json.JSONObject;

public class DefaultAppCustomizableConfig implements AppCustomizableConfig {

    public JSONObject getDefaultAppConfiguration() {
        return Config.getDefaultAppConfiguration();
    }

    public boolean isBackendAppModuleActivated() {
        return true;
    }
}
