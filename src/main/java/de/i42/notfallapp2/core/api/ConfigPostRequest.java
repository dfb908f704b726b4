/*
 * Builds a POST that sends one configuration object to a caller-given URL, tagged with device and
 * customer IDs in custom headers. The constructor wraps the config once into a payload;
 * getJsonBody adds the API version fields on every call.
 */
package de.i42.notfallapp2.core.api;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPostRequest extends ApiPostRequest {

    String headerDeviceId;
    String headerCustomerId;
    String url;
    JSONObject jsonObject;

    public ConfigPostRequest(String deviceId, String customerId, String url, JSONObject config) {
        headerCustomerId = customerId;
        headerDeviceId = deviceId;
        this.url = url;
        // The payload is built once here, giving {"config":[config]}.
        jsonObject = buildPayload(config);
    }

    @Override
    public String getUrlString() {
        return url;
    }

    @Override
    public String getJsonBody() {

        // Each call returns {"requestApi":"1.0","responseApi":"0.0.0","data":{"config":[config]}}.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("requestApi","1.0");
            jsonBody.put("responseApi","0.0.0");
            jsonBody.put("data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonBody.toString();

        return jsonBody.toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds the device and customer IDs to the headers supplied by ApiPostRequest.
        Map<String, String> headers = super.getHeaders();
        headers.put("X-i42Device", headerDeviceId);
        headers.put("X-i42Customer", headerCustomerId);
        return headers;
    }

    private JSONObject buildPayload(JSONObject config)
    {
        JSONArray array = new JSONArray();
        array.put(config);

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("config",array);
        }
        catch (JSONException e)
        {
            // On failure the returned object is empty, so the body's data field carries no config.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
