/*
 * Extends the base authentication parameters with the mandant id from Config and the app's package
 * name. The base class nests these under "parameter" in the request JSON.
 */
package de.i42.notfallapp2.core.authenticator;

import android.content.Context;

import de.i42.notfallapp2.core.authenticator.definition.AuthenticatorConfiguration;
import de.i42.notfallapp2.core.authenticator.definition.AuthenticatorMethod;
import de.i42.notfallapp2.core.utils.Config;

import java.util.Map;

/**
 * Application specific athenticator configuration.
 */
public class DefaultAuthenticatorConfiguration extends AuthenticatorConfiguration {

    // CONSTRUCTOR ----------------------------------------------------------------
    public DefaultAuthenticatorConfiguration(Context context, Config config, AuthenticatorMethod metod) {
        super(context, config, metod);
    }

    // OVERRIDED METHODS ----------------------------------------------------------
    @Override
    public Map<String, Object> getParameters() {
        // Starting from the base map keeps "groupId", the stored pin code, next to the added keys.
        // The base class builds a new map on each call, so adding entries here affects only this
        // request.
        Map<String, Object> p = super.getParameters();

        String mandantId = config.getMandantId();
        String appId = context.getPackageName();
        p.put("mandantId", mandantId);
        p.put("appId", appId);

        return p;
    }
}
