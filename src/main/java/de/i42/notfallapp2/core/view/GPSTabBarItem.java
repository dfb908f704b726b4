/*
 * A tab bar item that adds a custom gps-on drawable state, so its drawables can change look.
 * TabBar calls setGpsOn whenever the GPS state changes.
 */
package de.i42.notfallapp2.core.view;

import android.content.Context;
import android.util.AttributeSet;

import de.i42.notfallapp2.R;

/**
 * Special TingBarItem for GPS icon in TabBar
 *
 */
public class GPSTabBarItem extends TabBarItem {

    private static final int[] STATE_GPS_ON = {R.attr.state_gps_on};

    private boolean gpsOn = false;

    public GPSTabBarItem(Context context) {
        super(context);
    }

    public GPSTabBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPSTabBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GPSTabBarItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The drawable state is refreshed only on a real change, which makes onCreateDrawableState run
     * again.
     */
    public void setGpsOn(boolean gpsOn) {
        if(this.gpsOn != gpsOn) {
            this.gpsOn = gpsOn;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved in the array that the superclass returns, so the gps-on state
        // fits when it is merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (gpsOn) {
            mergeDrawableStates(drawableState, STATE_GPS_ON);
        }
        return drawableState;
    }
}
