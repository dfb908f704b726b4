/*
 * A checkable row view with a title, an optional subtitle and a check image whose visibility
 * follows a boolean flag, plus an integer value stored for the caller and not shown on screen.
 * Every constructor inflates the layout into this view and caches the three child views. The XML
 * constructors then read titleText, subtitleText and isChecked from the attributes and sync the
 * image. After construction, setChecked is the only way the flag changes, and it always refreshes
 * the image.
 */
package de.i42.notfallapp2.tracking.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.view.AppTextView;

public class TimeIntervalSelectionView extends LinearLayout {

    private View                rootView;
    private AppTextView         titleView;
    private AppTextView         subtitleView;
    private ImageView           checkImageView;
    private Boolean             checked;
    private int                timeInteval;

    public TimeIntervalSelectionView(Context context) {
        super(context);
        // Views created in code skip the attribute pass, so the check image keeps the visibility
        // the layout gives it until setChecked is called.
        init(context);
    }

    public TimeIntervalSelectionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public TimeIntervalSelectionView(Context context, AttributeSet attributeSet, int defaultStyleAttribute) {
        super(context, attributeSet, defaultStyleAttribute);
        init(context, attributeSet);
    }

    private void init(Context context) {

        // The layout is attached to this view, and the findViewById lookups below depend on it, so
        // this must run first.
        rootView = inflate(context, R.layout.time_interval_selection_view_2, this);

        titleView = rootView.findViewById(R.id.time_interval_view_title);
        subtitleView = rootView.findViewById(R.id.time_interval_view_subtitle);
        checkImageView = rootView.findViewById(R.id.time_interval_view_check_image);

        checked = false;
        timeInteval = 0;


    }

    private void init(Context context, AttributeSet attributeSet) {

        init(context);

        // Both default style arguments are 0, so the defaultStyleAttribute passed to the
        // three-argument constructor plays no part here; values come from the XML attributes or
        // the theme.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.TimeIntervalSelectionView, 0, 0);

        if(typedArray.hasValue(R.styleable.TimeIntervalSelectionView_titleText)) {
            titleView.setText( typedArray.getString(R.styleable.TimeIntervalSelectionView_titleText) );
        }

        if(typedArray.hasValue(R.styleable.TimeIntervalSelectionView_subtitleText)) {
            subtitleView.setText( typedArray.getString(R.styleable.TimeIntervalSelectionView_subtitleText) );
        }

        // Without this attribute the flag stays false, as set by the base init.
        if(typedArray.hasValue(R.styleable.TimeIntervalSelectionView_isChecked)) {
            checked = typedArray.getBoolean(R.styleable.TimeIntervalSelectionView_isChecked, false);
        }

        // All reads must happen before recycle, because the array is handed back to the system for
        // reuse.
        typedArray.recycle();

        updateCheckImageView();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setSubtitleVisibility(int visibilityStatus) {
        subtitleView.setVisibility(visibilityStatus);
    }

    public Boolean isChecked() {
        return checked;
    }

    /**
     * Do not pass null here: updateCheckImageView unboxes the flag and would throw.
     */
    public void setChecked(Boolean checked) {
        this.checked = checked;
        updateCheckImageView();
    }

    public int getTimeInteval() {
        return timeInteval;
    }

    public void setTimeInteval(int timeInteval) {
        this.timeInteval = timeInteval;
    }

    private void updateCheckImageView() {

        // True shows the image, and false hides it with GONE rather than INVISIBLE, so the row
        // reserves no space for it.
        if(!checked) {
            checkImageView.setVisibility(GONE);
        } else {
            checkImageView.setVisibility(VISIBLE);
        }
    }
}
