/*
 * Parses a JSON array of objects with id and name into supplierKindList, which callers read after
 * the response has been handled.
 */
package de.i42.notfallapp2.supplier;

import android.util.Log;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupplierKindResponse extends ApiResponse {

    String TAG = "SupplierKindResponse";

    public List<SupplierKind> supplierKindList = new ArrayList<>();

    public SupplierKindResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }


    @Override
    public void handleResponse(JSONArray jsonArray) {
        Log.d(TAG, "handleResponse");

        int laenge = jsonArray.length();

        if (jsonArray != null && jsonArray.length() > 0) {

            // An entry that is not an object or lacks id or name is logged and skipped while later
            // entries are still added, so the list can be shorter than the array.
            for (int i = 0; i < laenge; i++) {
                try {

                    JSONObject obj = (JSONObject) jsonArray.get(i);

                    SupplierKind supplierKind = new SupplierKind();
                    supplierKind.id = obj.getInt("id");
                    supplierKind.name = obj.getString("name");

                    supplierKindList.add(supplierKind);


                } catch (Exception ex) {
                    Log.d(TAG, ex.getMessage());
                }
            }
        }
    }

    /**
     * Errors are only logged; supplierKindList stays as it was.
     */
    @Override
    public void handleError(Exception ex) {
        Log.d(TAG, "handleError");
    }
}
