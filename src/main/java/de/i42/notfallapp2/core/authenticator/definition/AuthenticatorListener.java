/*
 * Callbacks through which Authenticator reports the outcome of authenticate.
 */
package de.i42.notfallapp2.core.authenticator.definition;

/**
 * Authenticator listener interface.
 */
public interface AuthenticatorListener {
    public void onAuthenticationSuccess();
    public void onAuthenticationFail(Exception e);
}
