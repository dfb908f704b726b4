/*
 * Holds the old and new push token of a token swap. Both are set together in the constructor and
 * can be read or replaced one at a time through the getters and setters; no value is checked.
 */
package de.i42.notfallapp.pushnotification.api.model;

public class UpdateTokenBody {

    private String oldPushToken;
    private String newPushToken;

    public UpdateTokenBody(String oldPushToken, String newPushToken) {
        this.oldPushToken = oldPushToken;
        this.newPushToken = newPushToken;
    }

    public String getOldPushToken() {
        return oldPushToken;
    }

    public void setOldPushToken(String oldPushToken) {
        this.oldPushToken = oldPushToken;
    }

    public String getNewPushToken() {
        return newPushToken;
    }

    public void setNewPushToken(String newPushToken) {
        this.newPushToken = newPushToken;
    }
}
