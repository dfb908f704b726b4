/*
 * Builds a POST that reports a list of devices and a configuration array to a caller-given URL,
 * with device and customer IDs sent as custom headers. The JSON body is rebuilt from the current
 * device list on every getJsonBody call.
 */
package de.i42.notfallapp2.core.api;

import de.i42.notfallapp2.core.api.type.Device;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingPostRequest extends ApiPostRequest {

    String headerDeviceId;
    String headerCustomerId;
    String url;
    List<Device> devices;
    JSONArray configJSONArray;

    public PingPostRequest(String deviceId, String customerId, String url, List<Device> devices, JSONArray config) {
        headerCustomerId = customerId;
        headerDeviceId = deviceId;
        this.url = url;
        this.devices = devices;
        this.configJSONArray = config;
    }

    @Override
    public String getUrlString() {
        return url;
    }

    @Override
    public String getJsonBody() {

        JSONArray devicesArray = new JSONArray();

        // devices must be non-null; each Device serializes itself via toJSON, and an empty list
        // yields "device": [].
        for(Device item : devices) {
            devicesArray.put(item.toJSON());
        }

        JSONObject data = new JSONObject();
        JSONObject jsonBody = new JSONObject();
        try {
            // Both timestamps are always sent as 0.
            jsonBody.put("apiTimestamp", 0);
            jsonBody.put("appTimestamp", 0);
            jsonBody.put("requestApi", "1.0");
            jsonBody.put("responseApi", "0.0.0");
            // data is attached before it is filled; the serialized body still includes device and
            // config because jsonBody holds a reference to the same object.
            jsonBody.put("data", data);
            data.put("device", devicesArray);
            data.put("config", configJSONArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody.toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-i42Device", headerDeviceId);
        headers.put("X-i42Customer", headerCustomerId);
        return headers;
    }
}
