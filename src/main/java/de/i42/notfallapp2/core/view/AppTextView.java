/*
 * Each view reads its font_style attribute once, when it is built, and sets the matching typeface.
 * All instances share one TypefaceFactory, which the first AppTextView creates on demand.
 */
package de.i42.notfallapp2.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.TypefaceFactory;

/**
 * TextView in the app font. The attribute font_style picks the cut: 1 regular (default), 2 bold.
 */
public class AppTextView extends AppCompatTextView {

    private static TypefaceFactory typefaceFactory;

    public AppTextView(Context context) {
        this(context, null);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        // Passes the same default style attribute a plain TextView uses, so the theme's text look
        // still applies.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AppTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppTextView, defStyleAttr, 0);
        int fontStyle = a.getInt(R.styleable.AppTextView_font_style, TypefaceFactory.Constants.REGULAR);
        a.recycle();
        setTypeface(getTypefaceFactory(context).getTypeface(fontStyle));
    }

    private static synchronized TypefaceFactory getTypefaceFactory(Context context) {
        if (typefaceFactory == null) {
            // The factory keeps the application context rather than the view's, so the static
            // field does not hold an activity alive.
            typefaceFactory = new TypefaceFactory(context.getApplicationContext());
        }
        return typefaceFactory;
    }
}
