package de.i42.notfallapp2.insurancecard;

import android.content.Context;

import de.i42.notfallapp2.invoiceclaim.generalapi.DocumentClaimGeneralGetRequest;

import java.util.HashMap;

/**
 * GET against the user data URL with the login token; the URL is used as given.
 */
public class InsurantListGetRequest extends DocumentClaimGeneralGetRequest {

    public InsurantListGetRequest(Context context, String urlString, String token, HashMap<String, String> extraHeaders) {
        super(context, urlString, token, extraHeaders);
    }
}
