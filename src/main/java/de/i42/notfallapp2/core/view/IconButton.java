/*
 * The constructor reads iconSize, iconPadding and iconSrc from the attributes and places the icon
 * as the left compound drawable. setIconSrc sizes the drawable's bounds and applies the gap. The
 * padding it is given is stored, so the one-argument overload reuses the last padding set.
 */
package de.i42.notfallapp2.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import de.i42.notfallapp2.R;

/**
 * Button with an icon left of its text. Attributes: iconSrc, iconSize (0 = the icon's own size),
 * iconPadding (gap between icon and text).
 */
public class IconButton extends AppButton {

    private int iconSize;
    private int iconPadding;

    public IconButton(Context context) {
        this(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        // Uses the AppCompat buttonStyle as the default style, so the button keeps the theme's
        // button look.
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconButton, defStyleAttr, 0);
        iconSize = a.getDimensionPixelSize(R.styleable.IconButton_iconSize, 0);
        iconPadding = a.getDimensionPixelSize(R.styleable.IconButton_iconPadding,
                getResources().getDimensionPixelSize(R.dimen.icon_button_default_padding));
        Drawable icon = a.getDrawable(R.styleable.IconButton_iconSrc);
        a.recycle();
        if (icon != null) {
            setIconSrc(icon, iconPadding);
        }
    }

    public void setIconSrc(Drawable icon) {
        setIconSrc(icon, iconPadding);
    }

    public void setIconSrc(Drawable icon, int paddingPx) {
        iconPadding = paddingPx;
        if (icon != null) {
            // Bounds must be set because setCompoundDrawables draws at the drawable's bounds. For
            // example, iconSize 48 gives a 48 by 48 icon whatever the drawable's own size, while 0
            // keeps its intrinsic width and height.
            if (iconSize > 0) {
                icon.setBounds(0, 0, iconSize, iconSize);
            } else {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
        }
        setCompoundDrawables(icon, null, null, null);
        setCompoundDrawablePadding(paddingPx);
    }
}
