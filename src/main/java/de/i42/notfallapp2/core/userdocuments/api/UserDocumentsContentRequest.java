/*
 * Request for the content of one document, carrying its server id in a JSON body, a
 * caller-supplied URL, and the two tokens passed up to UserDocumentsRequest.
 */
package de.i42.notfallapp2.core.userdocuments.api;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDocumentsContentRequest extends UserDocumentsRequest {

    private int serverId;
    private String urlString;

    public UserDocumentsContentRequest(int serverId, String urlString, String i42AccountToken, String i42UserToken) {
        super(i42AccountToken, i42UserToken);
        this.serverId = serverId;
        this.urlString = urlString;
    }

    @Override
    public String getJsonBody() {
        // For example, serverId 7 gives {"serverId":7}; if put throws, the stack trace is printed
        // and "{}" is returned.
        JSONObject json = new JSONObject();

        try {
            json.put("serverId", serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    public int getServerId() {
        return serverId;
    }
}
