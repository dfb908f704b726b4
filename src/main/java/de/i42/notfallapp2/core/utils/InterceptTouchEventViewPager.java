package de.i42.notfallapp2.core.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose touch interception survives the "pointerIndex out of range" error that
 * ViewPager throws when a page handles multi-touch (e.g. zooming a photo) itself.
 */
public class InterceptTouchEventViewPager extends ViewPager {

    public InterceptTouchEventViewPager(Context context) {
        super(context);
    }

    public InterceptTouchEventViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
