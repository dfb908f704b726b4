/*
 * Describes a load outcome as an error flag and a message; the view models pass an empty message
 * on success and the exception's localized message on failure.
 */
package de.i42.notfallapp2.countryinfo.viewmodel;

public class ViewModelState {
    public boolean hasException() {
        return hasException;
    }

    public String getMessage() {
        return message;
    }

    boolean hasException;
    String message;

    public ViewModelState(boolean hasException, String message) {
        this.message = message;
        this.hasException = hasException;
    }

    public void setHasException(boolean hasException) {
        this.hasException = hasException;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
