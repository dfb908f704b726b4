/*
 * Lets a build decide whether backend module configuration overrides its built-in default JSON.
 */
package de.i42.notfallapp2.app;

import org.json.JSONObject;

public interface AppCustomizableConfig {

    public boolean isBackendAppModuleActivated();
    public JSONObject getDefaultAppConfiguration();

}
