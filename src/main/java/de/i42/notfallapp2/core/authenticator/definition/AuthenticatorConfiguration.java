/*
 * Builds the JSON body of an authentication request: the device id from Config, the method name, a
 * parameter map and a device-info map. toJSON combines the outputs of getMethod, getParameters and
 * getInfos, so subclasses change the request by overriding those methods. saveParameters works the
 * other way round and writes a pin from a parameter map back into Preferences.
 */
package de.i42.notfallapp2.core.authenticator.definition;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.Preferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authenticator configuration abstract class.
 */
public abstract class AuthenticatorConfiguration {
    protected final Context context;
    protected final Config config;
    /**
     * This value must be non-null, because getMethod calls toString on it.
     */
    protected final AuthenticatorMethod metod;

    // CONSTRUCTOR ----------------------------------------------------------------
    protected AuthenticatorConfiguration(Context context, Config config, AuthenticatorMethod metod) {
        this.context = context;
        this.config = config;
        this.metod = metod;
    }

    // PUBLIC METHODS -------------------------------------------------------------
    public String getMethod() {
        // Returns the enum's wire value, for example "CustomerGroup", rather than the constant's
        // name.
        return metod.toString();
    }

    public Map<String, Object> getParameters() {
        // A new map is built on each call, so subclasses can add entries freely. The stored pin
        // code is sent as "groupId", or as an empty string when no pin is stored.
        Map p = new HashMap();

        String pinCode = Preferences.get(config.getPrefPinCodeKey(), "", context);
        p.put("groupId", pinCode);

        return p;
    }

    /**
     * Saves modified params in the preferences.
     */
    public void saveParameters(Map<String, Object> params) {
        // Only the "pin" key is persisted, and only when it holds a non-null value. A non-String
        // value would throw ClassCastException, and other keys are ignored.
        if(params.containsKey("pin")) {
            String pin = (String)params.get("pin");
            if (pin != null){
                Preferences.set(config.getPrefPinCodeKey(), pin, context);
            }
        }
    }

    public Map<String, Object> getInfos() {
        Map<String, Object> i = new HashMap();

        i.put("vendor", Build.MANUFACTURER  + ", " + Build.MODEL);
        // Produces text such as "android(33), 13": the SDK level in parentheses, then the release
        // name.
        i.put("os", "android(" + Build.VERSION.SDK_INT + "), " + Build.VERSION.RELEASE);
        i.put("appVersion", getAppVersion());

        return i;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is caught, so toJSON always returns an object; fields after the failing
        // put are then missing.
        try {
            jsonObject.put("device", config.getDeviceId());
            jsonObject.put("method", getMethod());
            jsonObject.put("parameter", new JSONObject(getParameters()));
            jsonObject.put("infos", new JSONObject(getInfos()));
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    // PROTECTED OPERATIONS -------------------------------------------------------
    protected String getAppVersion() {
        // Stays empty when the package lookup fails; otherwise it becomes
        // "versionName(versionCode)", for example "2.1(42)".
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName + "(" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException ex){
            ex.printStackTrace();
        }
        return version;
    }
}
