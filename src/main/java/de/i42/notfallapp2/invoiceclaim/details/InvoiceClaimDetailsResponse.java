/*
 * Turns a JSON invoice-claim response into a new InvoiceClaimDetails object kept in a public
 * field. String fields and the invoices array are read with strict getters, so a missing key
 * throws and stops parsing at that point. The amounts and the date go through lenient helpers that
 * give null instead. Any failure inside the parse is only logged.
 */
package de.i42.notfallapp2.invoiceclaim.details;

import android.util.Log;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceClaimDetailsResponse extends ApiResponse {

    public InvoiceClaimDetailsResponse(ApiResponseListener listener) {
        super(listener);
    }

    public InvoiceClaimDetails invoiceClaimDetails;
    String TAG = "InvoiceClaimDetailsResponseTAG";

    @Override
    public void handleResponse(JSONObject response) {
        Log.d(TAG, "handleResponse");
        if (response != null)
            try {
                // The object is assigned before any key is read, so a failure part way through
                // leaves a partly filled instance rather than null.
                invoiceClaimDetails = new InvoiceClaimDetails();
                invoiceClaimDetails.info = response.getString("info");
                invoiceClaimDetails.invoice = getDouble(response, "invoice");
                invoiceClaimDetails.invoiceCurrency = response.getString("invoice_currency");
                invoiceClaimDetails.benefit = getDouble(response, "benefit");
                invoiceClaimDetails.benefitCurrency = response.getString("benefit_currency");
                invoiceClaimDetails.excess = getDouble(response, "excess");
                invoiceClaimDetails.excessCurrency = response.getString("excess_currency");
                invoiceClaimDetails.invoiceDate = getLong(response, "invoice_date");
                invoiceClaimDetails.timeZone = response.getString("timeZone");

                JSONArray invoicesOutput = response.getJSONArray("invoices");
                // A new list is built on each parse; an empty JSON array gives an empty list.
                invoiceClaimDetails.invoicesList = new ArrayList<>();
                for (int i = 0; i < invoicesOutput.length(); i++) {
                    invoiceClaimDetails.invoicesList.add(invoicesOutput.getString(i));
                }

            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
    }

    /**
     * Returns null instead of throwing when the key is absent or its value cannot be read as a
     * number; org.json also accepts numeric strings such as "12.5".
     */
    Double getDouble(JSONObject response, String key){
        try {
            return response.getDouble(key);
        }
        catch (Exception ex){

        }
        return null;
    }

    /**
     * Same lenient pattern as getDouble, for whole-number values such as epoch timestamps.
     */
    Long getLong(JSONObject response, String key){
        try{
            return response.getLong(key);
        }
        catch (Exception ex){

        }
        return null;
    }
    @Override
    public void handleError(Exception ex) {
        Log.d(TAG, "handleError");
    }


}
