/*
 * Carries the values for a push registration: a token, an app id, a device id, a language, a
 * version tag and an array of Module entries. Both constructors store their arguments as given,
 * and the five-argument one leaves version at its default. Getters and setters expose each field
 * afterwards.
 */
package de.i42.notfallapp.pushnotification.api.model;

import de.i42.notfallapp.pushnotification.config.Module;

public class RegisterBody {

    private String pushToken;
    private String appId;
    private String deviceId;
    private String language;
    /**
     * Defaults to V2. Only the six-argument constructor or setVersion replaces it.
     */
    private String version = "V2";
    /**
     * The constructors and setModules keep the caller's array reference, so later changes to its
     * elements show through here.
     */
    private Module modules[];


    /**
     * Leaves version at V2. No argument is checked, so nulls are stored as they come.
     */
    public RegisterBody(String pushToken, String appId, String deviceId, String language, Module modules[]) {
        this.pushToken = pushToken;
        this.appId = appId;
        this.deviceId = deviceId;
        this.language = language;
        this.modules = modules;
    }

    public RegisterBody(String pushToken, String appId, String deviceId, String language, String version, Module modules[]) {
        this.pushToken = pushToken;
        this.appId = appId;
        this.deviceId = deviceId;
        this.language = language;
        this.version = version;
        this.modules = modules;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Module[] getModules() {
        return modules;
    }

    public void setModules(Module[] modules) {
        this.modules = modules;
    }
}
