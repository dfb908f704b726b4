/*
 * Declares the device id, app id, language and module descriptions an implementation must provide.
 */
package de.i42.notfallapp.pushnotification.config;

import java.util.List;

public interface ModuleDataSource {
    String getDeviceId();

    String getAppId();

    String getLanguage();

    List<ModuleDescription> getModulesDescription();


}
