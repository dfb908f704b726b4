/*
 * Compound view holding one AppTextView, inflated from onboarding_text_item into this
 * LinearLayout. When the view is built from XML, its text comes from the itemText attribute. The
 * context-only constructor keeps whatever text the layout defines.
 */
package de.i42.notfallapp2.onboarding.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.view.AppTextView;

public class OnboardingTextItem extends LinearLayout
{
    View rootView;
    /**
     * Set in init after inflation, so it is non-null once any constructor has returned.
     */
    AppTextView textView;

    public OnboardingTextItem(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public OnboardingTextItem(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs);
    }

    public OnboardingTextItem(@NonNull Context context, @Nullable AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);

        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OnboardingTextItem(@NonNull Context context, @Nullable AttributeSet attrs, int defaultStyle, int defaultStyleResources)
    {
        // The style arguments reach only the LinearLayout itself; itemText is read with style
        // arguments of 0.
        super(context, attrs, defaultStyle, defaultStyleResources);

        init(context, attrs);
    }

    private void init(Context context)
    {
        // values are empty
        rootView = inflate(context, R.layout.onboarding_text_item, this);
        textView = rootView.findViewById(R.id.onboarding_text_item_text);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // The layout must be inflated first so that textView exists before the attribute is
        // applied.
        init(context);

        // values are set from xml
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OnboardingTextItem, 0, 0);
        // getString returns null when itemText is not set in the XML.
        textView.setText(typedArray.getString(R.styleable.OnboardingTextItem_itemText));
        // Recycling returns the TypedArray to the system, so it must not be read afterwards.
        typedArray.recycle();
    }
}
