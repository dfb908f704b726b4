/*
 * Parses an API response into two lists, insurants and insurance types, plus an optional server
 * timestamp. Callers read these through the getters after handleResponse has run. Parsing is
 * lenient: a missing key leaves the matching field empty or null rather than failing the response.
 */
package de.i42.notfallapp2.document;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.insurancecard.Insurant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinnersResponse extends ApiResponse {

    /**
     * Both lists are only appended to, never cleared, so a second handleResponse call on the same
     * object adds every entry again.
     */
    List<Insurant> insurantList=new ArrayList<>();
    List<InsuranceType> typeList=new ArrayList<>();

    /**
     * Stays null when the response has no apiTimestamp or its value cannot be read as a long.
     */
    Long apiTimestamp;




    public SpinnersResponse(ApiResponseListener callback) {
        super(callback);
    }


    @Override
    public void handleResponse(JSONObject jsonObject) {
        // A timestamp that cannot be read is ignored here, so it cannot stop the data block below
        // from being parsed.
        if(jsonObject.has("apiTimestamp")){
            try {
                apiTimestamp = jsonObject.getLong("apiTimestamp");

            }catch (Exception e){

            }
        }
        if(jsonObject.has("data")) {
            // One JSONException, for example a list element that is not an object, ends parsing of
            // both lists. Entries added before it stay, so the lists can be partial.
            try {
                JSONObject data=jsonObject.getJSONObject("data");
                // Each element becomes an Insurant even when name or id is missing; that field is
                // then simply not set.
                if(data.has("insurantList")) {
                    JSONArray jsonArray=data.getJSONArray("insurantList");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object=jsonArray.getJSONObject(i);
                        Insurant insurant=new Insurant();
                        if(object.has("name")){
                            insurant.setName(object.getString("name"));
                        }
                        if(object.has("id")){
                            insurant.setId(object.getString("id"));
                        }
                        insurantList.add(insurant);
                    }

                }
                if(data.has("typeList")) {
                    JSONArray jsonArray=data.getJSONArray("typeList");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object=jsonArray.getJSONObject(i);
                        InsuranceType insuranceType=new InsuranceType();
                        if(object.has("name")){
                            insuranceType.setName(object.getString("name"));
                        }
                        if(object.has("id")){
                            insuranceType.setId(object.getString("id"));
                        }
                        typeList.add(insuranceType);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleError(Exception e) {

    }

    /**
     * Returns the field itself, not a copy, so changes the caller makes show up here too.
     */
    public List<Insurant> getInsurants()
    {
        return insurantList;
    }

    public List<InsuranceType> getTypes()
    {
        return typeList;
    }


    public Long getApiTimeStamp() {
        return apiTimestamp;
    }
}
