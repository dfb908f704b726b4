package de.i42.notfallapp.pushnotification.api.model;

import de.i42.notfallapp.pushnotification.config.Module;

/**
 * Body of a push settings update: which device, in which language, with which module settings.
 */
public class UpdateSettingsBody {

    private String deviceId;
    private String language;
    private Module modules[];

    public UpdateSettingsBody(String deviceId, String language, Module modules[]) {
        this.deviceId = deviceId;
        this.language = language;
        this.modules = modules;
    }
}
