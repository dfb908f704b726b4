/*
 * Reports whether the user document category is shown: it constructs a DefaultConfig from the
 * context, drops it and returns false.
 */
package de.i42.notfallapp2.documents.utils;

import android.content.Context;

import de.i42.notfallapp2.core.utils.DefaultConfig;

public class DocumentsHelper {

    public static boolean isUserDocumentCategoryVisible(Context context) {
        boolean isUserDocumentCategoryVisible = false;

        new DefaultConfig(context);
        return isUserDocumentCategoryVisible;
    }
}
