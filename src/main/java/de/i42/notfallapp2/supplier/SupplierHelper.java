/*
 * Static helpers for the supplier search: whether a search can run, and which server base URL the
 * search URL is built on.
 */
package de.i42.notfallapp2.supplier;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import de.i42.notfallapp2.core.model.RegistrationType;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.StringHelper;
import de.i42.notfallapp2.customization.Config;
import de.i42.notfallapp2.location.utils.LocationHelper;

public class SupplierHelper {

    /**
     * True only with both location permissions granted, location enabled, GPS on and the supplier
     * feature switched on; the chain stops at the first false check.
     */
    public static boolean isSupplierSearchPossible(Context context){
        return ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && LocationHelper.isLocationEnabled(context)
                && LocationHelper.isGPSOn(context) &&
                Config.isSupplierFeatureEnabled(context);
    }

    /**
     * A registration type equal to Login, ignoring case, selects the login user-data URL; any
     * other value uses the service provider link. Both pass through StringHelper.getFormattedUrl.
     */
    public static String getSupplierBaseUrl(Context context) {
        DefaultConfig defaultConfig = new DefaultConfig(context);

        if (defaultConfig
                .getRegistrationType()
                .equalsIgnoreCase(RegistrationType.Login.name())) {
            return StringHelper.getFormattedUrl(defaultConfig.getLoginUserDataUrl());
        }

        return StringHelper.getFormattedUrl(defaultConfig.getServiceProviderLink());
    }
}
