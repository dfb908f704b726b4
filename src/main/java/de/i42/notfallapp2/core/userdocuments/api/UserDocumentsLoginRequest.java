/*
 * Login request that sends an empty JSON object as its body to the given URL; the only other data
 * are the two tokens passed to UserDocumentsRequest.
 */
package de.i42.notfallapp2.core.userdocuments.api;

public class UserDocumentsLoginRequest extends UserDocumentsRequest {

    private String urlString;

    public UserDocumentsLoginRequest(String urlString, String i42AccountToken, String i42UserToken) {
        super(i42AccountToken, i42UserToken);
        this.urlString = urlString;
    }

    @Override
    public String getJsonBody() {
        return "{}";
    }

    @Override
    public String getUrlString() {
        return urlString;
    }
}
