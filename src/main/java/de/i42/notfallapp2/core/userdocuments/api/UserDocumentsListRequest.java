/*
 * Request for the document list that sends a ready-made JSON body to a URL, both fixed at
 * construction; the tokens go to UserDocumentsRequest, and the body is neither checked nor changed
 * here.
 */
package de.i42.notfallapp2.core.userdocuments.api;

public class UserDocumentsListRequest extends UserDocumentsRequest {
    private String urlString;
    private String jsonBody;

    public UserDocumentsListRequest(String urlString, String i42AccountToken, String i42UserToken, String jsonBody) {
        super(i42AccountToken, i42UserToken);
        this.urlString = urlString;
        this.jsonBody = jsonBody;
    }

    @Override
    public String getJsonBody() {
        return this.jsonBody;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }
}
