/*
 * Turns the supplier search JSON array into Supplier objects in supplierList, which callers read
 * after handling. Each field is read in its own try block, so a missing or malformed key leaves
 * only that field null while the rest of the entry is still filled and the entry is still added.
 */
package de.i42.notfallapp2.supplier;

import android.util.Log;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupplierListResponse extends ApiResponse {

    String TAG = "INVOICECLAIMAFFAIR";

    public List<Supplier> supplierList = new ArrayList<>();

    public SupplierListResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }


    @Override
    public void handleResponse(JSONArray jsonArray) {
        Log.d(TAG, "handleResponse");

        int laenge = jsonArray.length();

        if (jsonArray != null && jsonArray.length() > 0) {

            for (int i = 0; i < laenge; i++) {
                try {

                    // An element that is not a JSONObject fails this cast, and the outer catch
                    // skips that entry without logging anything.
                    JSONObject obj = (JSONObject) jsonArray.get(i);

                    Supplier item = new Supplier();

                    try {
                        item.id = obj.getString("id");
                    } catch (Exception ex) { }

                    try {
                        // distance arrives as a string and is parsed, e.g. "1.25" gives 1.25; a
                        // non-numeric value such as "abc" leaves it null.
                        item.distance = Double.parseDouble(obj.getString("distance"));
                    } catch (Exception ex) { }

                    try {
                        item.name_1 = obj.getString("name_1");
                    } catch (Exception ex) { }

                    try {
                        item.name_2 = obj.getString("name_2");
                    } catch (Exception ex) { }

                    try {
                        item.kind = obj.getString("kind");
                    } catch (Exception ex) { }

                    try {
                        item.address_1 = obj.getString("address_1");
                    } catch (Exception ex) { }

                    try {
                        item.address_2 = obj.getString("address_2");
                    } catch (Exception ex) { }

                    try {
                        item.address_3 = obj.getString("address_3");
                    } catch (Exception ex) { }

                    try {
                        item.address_4 = obj.getString("address_4");
                    } catch (Exception ex) { }

                    try {
                        // The website is stored after StringHelper.getFormattedWebsite has run on
                        // it; if reading or formatting throws, website stays null.
                        item.website = StringHelper.getFormattedWebsite(obj.getString("website"));
                    } catch (Exception ex) { }

                    try {
                        item.phone = obj.getString("phone");
                    } catch (Exception ex) { }

                    try {
                        item.language_1 = obj.getString("language_1");
                    } catch (Exception ex) { }

                    try {
                        item.language_2 = obj.getString("language_2");
                    } catch (Exception ex) { }

                    try {
                        item.language_3 = obj.getString("language_3");
                    } catch (Exception ex) { }

                    try {
                        item.language_4 = obj.getString("language_4");
                    } catch (Exception ex) { }

                    try {
                        // Coordinates are kept as the strings the server sent and are put into the
                        // details intent in that form.
                        item.latitude = obj.getString("latitude");
                    } catch (Exception ex) { }

                    try {
                        item.longitude = obj.getString("longitude");
                    } catch (Exception ex) { }

                    // Entries are added even if every field stayed null, so the list length equals
                    // the number of object elements in the array.
                    supplierList.add(item);

                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void handleError(Exception ex) {
        // Errors are only logged; supplierList keeps whatever it already held.
        Log.d(TAG, "handleError");
    }
}
