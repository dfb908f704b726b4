/*
 * Starts one authentication round and relays its outcome to an AuthenticationProcessListener. Each
 * execute call builds a new DefaultAuthenticatorConfiguration from the DefaultConfig singleton and
 * the method chosen in the customization Config, then wraps it in a new DefaultAuthenticator. This
 * object registers itself as that authenticator's AuthenticatorListener, so the authenticator's
 * success or failure callback comes back here and is forwarded. Nothing is cached between calls.
 */
package de.i42.notfallapp2.core.authenticator;

import android.content.Context;

import de.i42.notfallapp2.core.authenticator.definition.Authenticator;
import de.i42.notfallapp2.core.authenticator.definition.AuthenticatorListener;
import de.i42.notfallapp2.core.authenticator.definition.AuthenticatorMethod;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.customization.Config;

/**
 * Application specific authentication process definition.
 */
public class AuthenticationProcess implements AuthenticatorListener {

    private Context context;
    private AuthenticationProcessListener listener;

    // CONSTRUCTOR ----------------------------------------------------------------
    public AuthenticationProcess(Context context, AuthenticationProcessListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // OPERATIONS -----------------------------------------------------------------
    public void execute() {
        // authenticate only sends the request; the result reaches this object later through
        // onAuthenticationSuccess or onAuthenticationFail.
        getAuthenticator().authenticate();
    }

    // PRIVATE OPERATIONS ---------------------------------------------------------
    private Authenticator getAuthenticator() {
        // The DefaultConfig singleton serves as the Config from which the configuration reads
        // preference keys, the device id and the mandant id.
        DefaultConfig instance = DefaultConfig.getInstance(context);
        AuthenticatorMethod method = Config.authenticatorMethod;
        DefaultAuthenticatorConfiguration c = new DefaultAuthenticatorConfiguration(context, instance, method);
        return new DefaultAuthenticator(c, this, context);
    }

    @Override
    public void onAuthenticationSuccess() {
        // A null listener is tolerated here, and the success is then simply dropped.
        if(listener != null) {
            listener.onAuthenticateSuccess();
        }
    }

    @Override
    public void onAuthenticationFail(Exception e) {
        // This path forwards without a null check, so a listener must be supplied whenever a
        // failure can occur.
        listener.onAuthenticateFail(e);
    }

    /**
     * Authentication process listener.
     */
    public interface AuthenticationProcessListener {
        public void onAuthenticateSuccess();
        public void onAuthenticateFail(Exception exception);
    }
}
