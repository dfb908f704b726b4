/*
 * Concrete Authenticator that adds nothing of its own. It inherits the request and response
 * handling unchanged and passes its constructor arguments to the base class, which rejects null
 * values.
 */
package de.i42.notfallapp2.core.authenticator;

import android.content.Context;

import de.i42.notfallapp2.core.authenticator.definition.Authenticator;
import de.i42.notfallapp2.core.authenticator.definition.AuthenticatorConfiguration;
import de.i42.notfallapp2.core.authenticator.definition.AuthenticatorListener;

/**
 * Application specific authenticator definition.
 */
public class DefaultAuthenticator extends Authenticator {

    public DefaultAuthenticator(AuthenticatorConfiguration configuration, AuthenticatorListener listener, Context context) {
        super(configuration, listener, context);
    }
}
