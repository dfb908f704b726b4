/*
 * Sends the two server calls of the sync layer. The ping carries device, customer, the located
 * devices and a user config snapshot; the other call uploads the user profile. Device ID, customer
 * key and URLs are read from DefaultConfig and Preferences at call time. Results go to the
 * optional listeners: a successful ping stores the server timestamp, and a successful upload marks
 * the User as synced. setDevices and setConfigJSONArray must run before ping, as PingerBuilder
 * arranges.
 */
package de.i42.notfallapp2.core.sync;

import android.content.Context;

import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.api.ConfigPostRequest;
import de.i42.notfallapp2.core.api.ConfigResponse;
import de.i42.notfallapp2.core.api.PingPostRequest;
import de.i42.notfallapp2.core.api.PingResponse;
import de.i42.notfallapp2.core.api.type.Device;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultPinger implements Pinger {

    Context context;
    /**
     * Both listeners may be null; every callback checks before calling them.
     */
    Pinger.PingerListener pingerListener;
    Pinger.UserConfigListener userConfigListener;
    /**
     * Starts empty, so a ping sent before setDevices lists no devices.
     */
    List<Device> devices;
    Api api;
    /**
     * Null until setConfigJSONArray runs. It is a snapshot, so User edits made afterwards are not
     * included until that method is called again.
     */
    JSONArray configJSONArray;

    public DefaultPinger(Context context) {
        this.context = context;
        devices = new ArrayList<>();
    }

    @Override
    public void ping(String url) {
        DefaultConfig config = DefaultConfig.getInstance(context);
        String deviceUId = config.getDeviceId();
        // The customer ID is read with "" as the default.
        String customerUId = Preferences.get(config.getPrefCustomerKey(), "", context);
        api = new Api();

        PingPostRequest pingPostRequest = new PingPostRequest(deviceUId, customerUId, url, devices, configJSONArray);
        ApiResponse apiResponsePing = new PingResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                // The cast holds because this listener is attached only to the PingResponse
                // created here.
                PingResponse pingResponse = (PingResponse) apiResponse;

                long apiTimestamp = pingResponse.getApiTimestamp();
                // A timestamp of 0 or less is not stored, so the last positive value stays; for
                // example, 1700 is stored as the string "1700".
                if (apiTimestamp > 0) {
                    String value = String.valueOf(apiTimestamp);
                    String key = DefaultConfig.getInstance(context).getPrefApiTimestamp();
                    Preferences.set(key, value, context);
                }

                if (pingerListener != null) {
                    pingerListener.onPingSuccess();
                }
            }

            @Override
            public void onFail(Exception e) {
                if (pingerListener != null) {
                    pingerListener.onPingFail(e);
                }
            }
        });

        api.post(pingPostRequest, apiResponsePing);
    }

    @Override
    public void sendUserConfig() {
        DefaultConfig config = DefaultConfig.getInstance(context);
        String deviceUId = config.getDeviceId();
        String customerUId = Preferences.get(config.getPrefCustomerKey(), "", context);
        // Posts to the data URL from DefaultConfig, not to a URL supplied by the caller as ping
        // does.
        String configUrl = config.getUrlData();

        JSONObject userObject = User.getInstance(context).toJsonObject();

        ConfigPostRequest configPostRequest = new ConfigPostRequest(deviceUId, customerUId, configUrl, userObject);
        ApiResponse configResponse = new ConfigResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                // The flag set here is cleared again by the next User setter.
                User.getInstance(context).setSynced(User.USER_DATA_SYNCED_VALUE);
                if (userConfigListener != null) {
                    userConfigListener.onUserConfigSuccess();
                }
            }

            @Override
            public void onFail(Exception e) {
                if (userConfigListener != null) {
                    userConfigListener.onUserConfigFail(e);
                }
            }
        });

        new Api().post(configPostRequest, configResponse);
    }

    @Override
    public void setPingerListener(PingerListener pingerListener) {
        this.pingerListener = pingerListener;
    }

    @Override
    public void setUserConfigListener(UserConfigListener userConfigListener) {
        this.userConfigListener = userConfigListener;
    }
    @Override
    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }
    @Override
    public void setConfigJSONArray() {
        // Holds exactly one entry: the user object from getUserValues.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(getUserValues());

        configJSONArray =  jsonArray;
    }

    /**
     * Uses the same key/value envelope as User.toJsonObject, but the date field is named birthday
     * and insuranceGroup is absent. If an exception occurs while filling the object, the fields
     * put so far remain, and the exception is otherwise ignored.
     */
    public JSONObject getUserValues() {
        JSONObject configObject = new JSONObject();
        JSONObject valueObject = new JSONObject();
        User user = User.getInstance(context);

        try {
            configObject.put("key", "user");

            valueObject.put("firstname", user.getFirstname());
            valueObject.put("lastname", user.getLastname());
            valueObject.put("email", user.getEMail());
            valueObject.put("phone", user.getPhone());
            valueObject.put("birthday", user.getBirthday());
            valueObject.put("ekvnr", user.getEKVNr());

            configObject.put("value", valueObject);
        } catch (Exception e) {}

        return configObject;
    }
}
