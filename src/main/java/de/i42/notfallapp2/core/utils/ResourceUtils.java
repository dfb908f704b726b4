/*
 * Builds a string-to-string map from a compiled XML resource in one pass over its pull-parser
 * events. A map element creates the map: a LinkedHashMap that keeps document order when its linked
 * attribute is true, otherwise a HashMap. Each entry element gives the key from its key attribute
 * and the value from the text inside it. Its closing tag stores the pair and clears both. A
 * missing key attribute or any exception yields null instead of a map.
 */
package de.i42.notfallapp2.core.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceUtils {

    /**
     * Creates a Map object based on a XML hashmap resource file
     */
    public static Map<String, String> getHashMapResource(Context context, int hashMapResId) {
        XmlResourceParser parser = context.getResources().getXml(hashMapResId);

        String key = null;
        String value = null;
        Map<String, String> map = null;

        try {

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {

                    case XmlPullParser.START_DOCUMENT:

                        Log.d("utils", "Start document");

                        break;

                    case XmlPullParser.START_TAG:

                        if (parser.getName().equals("map")) {

                            boolean linked = parser.getAttributeBooleanValue(null, "linked", false);

                            if (linked) {
                                map = new LinkedHashMap<>();
                            } else {
                                map = new HashMap<>();
                            }

                        } else if (parser.getName().equals("entry")) {
                            // Without a key attribute the whole resource is rejected, not just
                            // this entry.
                            key = parser.getAttributeValue(null, "key");
                            if (null == key) {
                                parser.close();
                                return null;
                            }
                        }

                        break;

                    case XmlPullParser.END_TAG:

                        if (parser.getName().equals("entry")) {
                            // An entry with no text is stored with a null value, because value was
                            // cleared after the previous entry.
                            map.put(key, value);
                            key = null;
                            value = null;
                        }

                        break;

                    case XmlPullParser.TEXT:

                        // Text is captured only while a key is set, so whitespace between entries
                        // is ignored.
                        if (key != null) {
                            value = parser.getText();
                        }

                        break;
                }

                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            parser.close();
        }

        return map;
    }
}
