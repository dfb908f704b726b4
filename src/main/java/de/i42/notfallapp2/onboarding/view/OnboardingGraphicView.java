/*
 * Compound view that inflates an icon-and-text layout into itself and fills both parts from XML
 * attributes. Every constructor calls one of the init methods, which inflates the layout and looks
 * up the two children. Constructors that take an attribute set then read graphicIcon and
 * graphicText and apply them.
 */
package de.i42.notfallapp2.onboarding.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import de.i42.notfallapp2.R;

public class OnboardingGraphicView extends FrameLayout
{
    /**
     * This is the view that inflate returns with this as the root, so the lookups in init search
     * the inflated children.
     */
    View rootView;
    ImageView imageView;
    TextView textView;

    public void setTextViewSize(float size)
    {
        // The single-argument setTextSize interprets size in scaled pixels (sp).
        textView.setTextSize(size);
    }

    public OnboardingGraphicView(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public OnboardingGraphicView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Icon and text come only from attrs and the theme, because obtainStyledAttributes below
     * passes 0 for both style arguments.
     */
    public OnboardingGraphicView(@NonNull Context context, @Nullable AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OnboardingGraphicView(@NonNull Context context, @Nullable AttributeSet attrs, int defaultStyle, int defaultStyleResources)
    {
        super(context, attrs, defaultStyle, defaultStyleResources);
        init(context, attrs);
    }

    private void init(Context context)
    {
        // Inflation comes first because both findViewById lookups need the children in place.
        rootView = inflate(context, R.layout.onboarding_graphic_view, this);
        textView = rootView.findViewById(R.id.onboarding_text);
        imageView = rootView.findViewById(R.id.onboarding_icon);
    }

    private void init(Context context, AttributeSet attrs)
    {
        init(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OnboardingGraphicView, 0, 0);
        // A resource id of 0 is used when graphicIcon is absent from the XML.
        int imageId = a.getResourceId(R.styleable.OnboardingGraphicView_graphicIcon,0);//read icon id
        imageView.setImageResource(imageId);//set icon
        // getString returns null when graphicText is absent, and a TextView shows null as empty
        // text.
        textView.setText(a.getString(R.styleable.OnboardingGraphicView_graphicText));//set text
        // Recycling returns the TypedArray to the system, so it must not be read after this line.
        a.recycle();
    }
}
