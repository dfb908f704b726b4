/*
 * One consultant list row: an id the adapter branches on, texts, and a button icon with padding.
 */
package de.i42.notfallapp2.consulting.entity;

import android.graphics.drawable.Drawable;

public interface ConsultantItem {
    int getId();

    String getTitle();

    String getSubtitle();

    String getButtonTitle();

    Drawable getButtonDrawable();

    float getButtonDrawablePadding();
}
