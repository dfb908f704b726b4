/*
 * Turns a JSON array of document entries into Document objects, collected in a list that the
 * constructor creates empty. getDocuments returns that same list, so the client reads whatever
 * handleResponse added.
 */
package de.i42.notfallapp2.core.userdocuments.api;

import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.userdocuments.api.model.Document;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDocumentsListResponse extends UserDocumentsContentResponse {

    private List<Document> documents;

    public UserDocumentsListResponse(ApiResponseListener responseListener) {
        super(responseListener);
        this.documents = new ArrayList<>();
    }

    @Override
    public void handleResponse(JSONArray jsonArray) {
        // A JSONException, for example an entry that is not an object, ends the loop; entries
        // added before it stay in the list.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Document document = new Document();
                JSONObject documentJson = jsonArray.getJSONObject(i);

                // Missing keys leave the Document defaults, so {"name":"A"} yields serverId 0 and
                // name "A".
                if(documentJson.has("serverId")) {
                    document.serverId = documentJson.getInt("serverId");
                }

                if(documentJson.has("name")) {
                    document.name = documentJson.getString("name");
                }

                // A second call to handleResponse appends to this list rather than replacing it.
                documents.add(document);
            }
        } catch (JSONException e) {

        }
    }

    public List<Document> getDocuments() {
        return documents;
    }
}
