/*
 * Describes a file upload to the documents import URL taken from DefaultConfig. The given paths
 * become the uploaded files, no form parameters or JSON body are sent, and an account token from
 * string resources is added to the inherited headers.
 */
package de.i42.notfallapp2.documents.api;

import android.content.Context;
import android.util.ArrayMap;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.api.ApiUploadPostRequest;
import de.i42.notfallapp2.core.utils.DefaultConfig;

import java.util.List;
import java.util.Map;

/**
 * {@link de.i42.notfallapp2.core.api.ApiUploadPostRequest} für den Import einer Liste von Dokumenten
 */
public class ImportRequest extends ApiUploadPostRequest {

    // Daten
    private Context context;
    private List<String> filePaths;
    private String urlString;

    public ImportRequest(Context context, List<String> filePaths) {

        this.context = context;
        // The URL is read once at construction, so a request keeps the URL it was built with.
        this.urlString = DefaultConfig.getInstance(context).getUrlDocumentsImport();
        this.filePaths = filePaths;
    }

    @Override
    public String getUrlString() {

        return urlString;
    }

    @Override
    public String[] getFilePaths() {

        // Builds a new array on each call; an empty list gives an empty array.
        return filePaths.toArray(new String[filePaths.size()]);
    }

    @Override
    public Map<String, String> getParameters() {

        Map<String, String> body = new ArrayMap<>();

        return body;
    }

    @Override
    public Map<String, String> getHeaders() {

        // The token is put into the map the parent returns, alongside its entries.
        Map<String, String> headers = super.getHeaders();

        // AuthentifizierungsToken
        headers.put("X-i42AccountToken", context.getString(R.string.config_documents_import_token));

        return headers;
    }

    @Override
    public String getJsonBody() {

        return null;
    }

}
