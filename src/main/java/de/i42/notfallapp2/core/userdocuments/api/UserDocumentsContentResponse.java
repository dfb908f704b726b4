/*
 * Stores the raw bytes given to handleResponse(byte[]) so the client can read them through
 * getBytes; before that getBytes returns null.
 */
package de.i42.notfallapp2.core.userdocuments.api;

import de.i42.notfallapp2.core.api.ApiResponseListener;

public class UserDocumentsContentResponse extends UserDocumentsResponse {

    private byte[] bytes;

    public UserDocumentsContentResponse(ApiResponseListener responseListener) {
        super(responseListener);
    }

    @Override
    public void handleResponse(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
