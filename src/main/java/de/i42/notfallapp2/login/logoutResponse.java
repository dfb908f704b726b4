/*
 * Parses the logout response, keeping only apiTimestamp; "data" is only checked to be an object.
 * The timestamp is reset to 0L on each parse, so a missing or non-numeric value reads as 0.
 */
package de.i42.notfallapp2.login;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class logoutResponse extends ApiResponse
{

    private Long apiTimestamp;

    public Long getApiTimestamp() {
        return apiTimestamp;
    }

    public logoutResponse(ApiResponseListener responseListener) {
        super(responseListener);
    }

    @Override
    public void handleResponse(JSONObject result) {

        apiTimestamp = 0L;

        if(result.has("apiTimestamp"))
        {
            try
            {
                apiTimestamp = result.getLong("apiTimestamp");

            }
            catch (Exception e){}
        }
        if(result.has("data"))
        {
            try
            {
                // The result is discarded; this call only prints a stack trace when "data" is not
                // an object.
                result.getJSONObject("data");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Unboxing assumes handleResponse has already run.
     */
    public long getApiTimeStamp()
    {
        return  apiTimestamp;
    }

    @Override
    public void handleError(Exception error) {

    }


}
