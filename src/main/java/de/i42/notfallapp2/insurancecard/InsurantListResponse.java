/*
 * Parses a server reply into a list of Insurant objects with id and name. handleResponse reads
 * data.insurantList and builds insuranceList from it. If either key is absent, insuranceList stays
 * null, so readers must check for null rather than for an empty list.
 */
package de.i42.notfallapp2.insurancecard;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsurantListResponse extends ApiResponse {

    public InsurantListResponse(ApiResponseListener responseListener) {
        super(responseListener);
    }


    private JSONArray insurance = null;

    public List<Insurant> insuranceList;


    @Override
    public void handleResponse(JSONObject response){

        if (response.has("data")) {
            try {
                JSONObject data = (JSONObject) response.get("data");
                if(data != null && data.has("insurantList")) {

                    insurance =  data.getJSONArray("insurantList");

                    // A fresh list is made on each call, so a second handleResponse replaces
                    // earlier results instead of appending to them.
                    insuranceList = new ArrayList<>();

                    int size = insurance.length();

                    // loop
                    for (int i = 0; i < size; i++) {
                        // Each element is parsed on its own: one without id or name, or one that
                        // is not an object, is dropped while the rest are kept.
                        try {
                            JSONObject ins = (JSONObject) insurance.get(i);
                            Insurant insurant = new Insurant();

                            insurant.id = ins.getString("id");
                            insurant.name = ins.getString("name");

                            insuranceList.add(insurant);
                        } catch (Exception e) {}
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void handleError(Exception error){ }

}
