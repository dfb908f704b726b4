package de.i42.notfallapp2.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {

    /** URL-encodes the text as UTF-8 (a space becomes "+"). */
    public static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }
}
