/*
 * A three-step progress indicator built from an inflated layout with three icons, three dots and
 * four connecting lines. The step is read only from the XML state attribute while the view is
 * constructed. State 1 highlights the second step, state 2 highlights the second and third steps,
 * and any other value leaves the layout as drawn. Highlighting swaps an icon's image, replaces and
 * enlarges a dot, and paints lines in the accent colour. No public method changes the step
 * afterwards.
 */
package de.i42.notfallapp2.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import de.i42.notfallapp2.R;

public class ProgressBar extends ConstraintLayout {
    View rootView;
    ImageView icon1;
    ImageView icon2;
    ImageView icon3;
    ImageView dot1;
    ImageView dot2;
    ImageView dot3;
    View line1;
    View line2;
    View line3;
    View line4;
    /**
     * A size in pixels, read from a dimension resource, applied as both the width and the height
     * of each highlighted dot.
     */
    int selectedDotSize;

    public ProgressBar(Context context) {
        super(context);
        init(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The code-only constructor calls only this method, so a view created that way shows no
     * highlighted step.
     */
    private void init(Context context) {
        rootView = inflate(context, R.layout.progress_bar, this);

        icon1 = rootView.findViewById(R.id.progress_icon_1);
        icon2 = rootView.findViewById(R.id.progress_icon_2);
        icon3 = rootView.findViewById(R.id.progress_icon_3);

        dot1 = rootView.findViewById(R.id.progress_1);
        dot2 = rootView.findViewById(R.id.progress_2);
        dot3 = rootView.findViewById(R.id.progress_3);

        line1 = rootView.findViewById(R.id.progress_line_1);
        line2 = rootView.findViewById(R.id.progress_line_2);
        line3 = rootView.findViewById(R.id.progress_line_3);
        line4 = rootView.findViewById(R.id.progress_line_4);

        selectedDotSize = (int) getResources().getDimension(R.dimen.document_add_progress_dot_selected_size);
    }

    private void init(Context context, AttributeSet attrs) {
        init(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressBar, 0, 0);
        // A missing attribute reads as 0, which matches neither branch below.
        int state = a.getInt(R.styleable.ProgressBar_state, 0);
        a.recycle();
        if (state == 1) {
            select(icon2, R.drawable.ic_document_add_progress2_selected);
            select(dot2, R.drawable.ic_oval_accent, selectedDotSize);
            select(line2, context);
            select(line3, context);
        } else if (state == 2) {
            select(icon2, R.drawable.ic_document_add_progress2_selected);
            select(dot2, R.drawable.ic_oval_accent, selectedDotSize);
            select(icon3, R.drawable.ic_document_add_progress3_selected);
            select(dot3, R.drawable.ic_oval_accent, selectedDotSize);
            select(line2, context);
            select(line3, context);
            select(line4, context);
        }
    }

    private void select(ImageView image, int newImage) {
        image.setImageResource(newImage);
    }

    /**
     * The size is written straight into the existing layout params. This runs only during
     * construction, before the first layout, so the first layout uses it.
     */
    private void select(ImageView image, int newImage, int size) {
        select(image, newImage);
        image.getLayoutParams().height = size;
        image.getLayoutParams().width = size;
    }

    /**
     * The whole background of the line view is filled with the accent colour, resolved through the
     * given context.
     */
    private void select(View view, Context context) {
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
    }


}
