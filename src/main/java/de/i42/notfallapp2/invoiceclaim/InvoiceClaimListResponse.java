/*
 * Turns a JSON array of invoice claims into InvoiceClaim objects collected in invoiceClaimList.
 * Each array element becomes one claim. Each field is read in its own try, so a missing or
 * mistyped field only leaves that field at its default.
 */
package de.i42.notfallapp2.invoiceclaim;

import android.util.Log;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceClaimListResponse extends ApiResponse {


    /**
     * Starts empty and is only ever appended to, so handling two responses with the same object
     * collects the claims from both.
     */
    public List<InvoiceClaim> invoiceClaimList = new ArrayList<>();
    String TAG = "INVOICECLAIMAFFAIR";

    public InvoiceClaimListResponse(ApiResponseListener responseListener) {
        super(responseListener);
    }


    @Override
    public void handleResponse(JSONArray response){
        Log.d(TAG, "handleResponse");

        int size = response.length();

        if (response != null && response.length() > 0) {

            // loop
            for (int i = 0; i < size; i++) {
                try {
                    // An element that is not a JSON object fails the cast and is skipped entirely.
                    JSONObject jsonInvoiceClaim = (JSONObject) response.get(i);

                    InvoiceClaim invoiceClaim = new InvoiceClaim();
                    try { invoiceClaim.id = jsonInvoiceClaim.getString("id"); } catch (Exception e){}
                    try { invoiceClaim.description = jsonInvoiceClaim.getString("description"); } catch (Exception e){}
                    // A claim without status keeps 0, and one without created or date keeps null;
                    // the list adapter shows no date for a null created.
                    try { invoiceClaim.status = jsonInvoiceClaim.getInt("status"); } catch (Exception e){}
                    try { invoiceClaim.created = jsonInvoiceClaim.getLong("created"); }  catch (Exception e){}
                    try { invoiceClaim.timeZone = jsonInvoiceClaim.getString("timeZone"); } catch (Exception e){}
                    try { invoiceClaim.insurantId = jsonInvoiceClaim.getString("insurantId"); }  catch (Exception e){}
                    try { invoiceClaim.date = jsonInvoiceClaim.getLong("date"); }  catch (Exception e){}

                    invoiceClaimList.add(invoiceClaim);

                } catch (Exception e) {

                }
            }
        }
    }



    @Override
    public void handleError(Exception error){
        Log.d(TAG, "handleError");
    }

}
