/*
 * Loads the regular and bold Open Sans fonts from the app assets once, at construction, and
 * afterwards hands out those same Typeface objects.
 */
package de.i42.notfallapp2.core.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceFactory {

    /**
     * Identifiers accepted by getTypeface.
     */
    public interface Constants {
        public static final int REGULAR = 1;
        public static final int BOLD = 2;
    }

    public static final String PRIMARY_REGULAR = "fonts/OpenSans-Regular.ttf";
    public static final String PRIMARY_BOLD = "fonts/OpenSans-Bold.ttf";


    Typeface regular;
    Typeface bold;

    public TypefaceFactory(Context context){
        regular = Typeface.createFromAsset(context.getAssets(), PRIMARY_REGULAR);
        bold = Typeface.createFromAsset(context.getAssets(), PRIMARY_BOLD);
    }

    public Typeface getRegular() {
        return regular;
    }

    public Typeface getBold() {
        return bold;
    }

    /**
     * Only BOLD selects the bold face; REGULAR and any other number fall back to the regular one.
     */
    public Typeface getTypeface(int typefaceIdentifier){
        switch (typefaceIdentifier){
            case TypefaceFactory.Constants.BOLD:
                return getBold();
            default:
                return getRegular();
        }
    }
}
