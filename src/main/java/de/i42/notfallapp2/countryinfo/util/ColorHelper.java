/*
 * Maps a numeric type to a color resource id: 3 gives the information color, 4 the warning color,
 * and any other value the notice color.
 */
package de.i42.notfallapp2.countryinfo.util;

import de.i42.notfallapp2.R;

public class ColorHelper {

    public static int getColor(int type) {
        int color = R.color.colorCountryInfoNotice;
        switch (type) {
            case 3:
                color = R.color.colorCountryInfoInformation;
                break;
            case 4:
                color = R.color.colorCountryInfoWarning;
                break;
        }
        return color;
    }
}
