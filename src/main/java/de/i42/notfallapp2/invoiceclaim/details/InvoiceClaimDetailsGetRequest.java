package de.i42.notfallapp2.invoiceclaim.details;

import android.content.Context;

import de.i42.notfallapp2.invoiceclaim.generalapi.DocumentClaimGeneralGetRequest;

import java.util.HashMap;

/**
 * GET of the details of one invoice claim; the URL already ends with the claim id.
 */
public class InvoiceClaimDetailsGetRequest extends DocumentClaimGeneralGetRequest {

    public InvoiceClaimDetailsGetRequest(Context context, String urlString, String token, HashMap<String, String> extraHeaders) {
        super(context, urlString, token, extraHeaders);
    }
}
