/*
 * Describes the POST request that uploads blood pressure readings: its target URL, JSON body and
 * headers. The URL is read from DefaultConfig once, at construction, while the body is built from
 * the stored list only when getJsonBody is called.
 */
package de.i42.notfallapp2.health.api;

import android.content.Context;

import de.i42.notfallapp2.core.api.ApiPostRequest;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.health.BloodPressure;
import de.i42.notfallapp2.health.IHealthHelper;

import java.util.List;
import java.util.Map;

public class IHealthBloodPressurePostRequest extends ApiPostRequest {

    private String urlString;
    private String bearerSessionToken;
    List<BloodPressure> bloodPressureList;
    Context context;


    public IHealthBloodPressurePostRequest(Context context, String bearerSessionToken, List<BloodPressure> bloodPressureList){

        urlString = DefaultConfig.getInstance(context).getUrliHealthBloodPressure();
        this.bearerSessionToken = bearerSessionToken;
        this.bloodPressureList = bloodPressureList;
        this.context = context;
    }


    @Override
    public String getJsonBody() {

        // The list is kept by reference, so readings added to it after construction still end up
        // in the body.
        String jsonString = IHealthHelper.getBloodPressureJsonBody(bloodPressureList,  context);
        return jsonString;
    }


    @Override
    public String getUrlString(){
        return urlString;
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Starts from the base class headers and adds the session token under X-i42AccountToken;
        // put replaces any header of the same name.
        headers.put("X-i42AccountToken", bearerSessionToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }

}
