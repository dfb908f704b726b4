package de.i42.notfallapp2.core.utils;

import android.content.Context;

public class ScreenHelper {

    /** dp to pixels on this screen, rounded. */
    public static int getPxFromDp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
