/*
 * Builds its one child in code: an AppTextView with a fixed id and a pixel text size, vertically
 * centred in the layout. It then sets the title text and caps from the attributes, and setTitle
 * replaces the text later.
 */
package de.i42.notfallapp2.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import de.i42.notfallapp2.R;

/**
 * Section headline: one title line. Attributes: title, textAllCaps.
 */
public class SectionView extends LinearLayout {

    private final AppTextView titleView;

    public SectionView(Context context) {
        this(context, null);
    }

    public SectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);

        titleView = new AppTextView(context);
        // The fixed id lets callers reach the title with findViewById. Every SectionView's title
        // carries this same id.
        titleView.setId(R.id.section_view_title);
        // COMPLEX_UNIT_PX because getDimension already returns pixels; passing the value as sp
        // would scale it a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.section_view_text_size));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectionView, defStyleAttr, 0);
        titleView.setText(a.getString(R.styleable.SectionView_title));
        titleView.setAllCaps(a.getBoolean(R.styleable.SectionView_textAllCaps, false));
        a.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
