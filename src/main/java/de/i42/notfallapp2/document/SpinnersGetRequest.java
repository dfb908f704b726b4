package de.i42.notfallapp2.document;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.invoiceclaim.generalapi.DocumentClaimGeneralGetRequest;

import java.util.HashMap;

/**
 * GET of the insurant and insurance type lists; the postfix is appended to the user data URL.
 */
public class SpinnersGetRequest extends DocumentClaimGeneralGetRequest {

    public SpinnersGetRequest(Context context, String baseUrl, String token, HashMap<String, String> extraHeaders) {
        super(context, baseUrl + context.getString(R.string.document_spinners_url_postfix), token, extraHeaders);
    }
}
