package de.i42.notfallapp2.core.utils;

import android.content.Context;

public class StringHelper {

    /**
     * Returns a string resource identified by its resource name
     *
     * @param stringResourceName Name of the string resource for lookup
     * @param context            App context for package lookup
     * @return String retrieved from string resource with specified name
     */
    public static String getStringResourceByName(String stringResourceName, Context context) {
        String packageName = context.getPackageName();

        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(stringResourceName, "string", packageName));
    }

    /**
     * Method to postfix an url with a "/".
     *
     * @param url    url
     * @return returns the url ending with "/"
     */
    public static String getFormattedUrl(String url) {
        // "api" becomes "api/". A value already ending in "/" is returned unchanged.
        if (!url.endsWith("/")) {
            return url + "/";
        }

        return url;
    }

    /**
     * Method to add https protocol to website.
     *
     * @param url    site
     * @return returns the url prefixed with "https://" if it has no protocol
     */
    public static String getFormattedWebsite(String url) {
        // Blank input is returned as is and gets no scheme.
        if (url.trim().equals("")) {
            return url;
        }

        if (!url.startsWith("http")) {
            return "https://" + url;
        }

        return url;
    }
}
