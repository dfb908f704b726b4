/*
 * A tab with an icon and a label, inflated from tab_bar_item and filled from XML attributes for
 * the label text, label colour and icon. A click on the item becomes one call to a
 * TabBarItem.OnClickListener, which receives this item. Selection is held in its own flag and
 * exposed as a custom drawable state, so selectors can react to it. TabBar sets the listener and
 * drives the selection.
 */
package de.i42.notfallapp2.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.i42.notfallapp2.R;

public class TabBarItem extends RelativeLayout implements View.OnClickListener {

    public interface OnClickListener {
        void onClick(TabBarItem tabBarItem);
    }

    private final static int TITLE_MAX_LENGTH = 12; //max length of text on icons in tab bar item else cut
    private static final int[] STATE_TAB_SELECTED = {R.attr.state_tab_selected};
    /**
     * This is kept apart from View's own selected flag: setSelected is overridden without calling
     * super, so only the custom drawable state reflects selection.
     */
    private boolean selected = false;

    View rootView;
    ImageView imageView;
    AppTextView textView;
    OnClickListener clickListener;

    public TabBarItem(Context context) {
        super(context);
        init(context);
    }

    public TabBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TabBarItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    /**
     * Keeps at most the first 12 characters. For example, "Settings and more" (17 characters) is
     * shown as "Settings and". A null title throws.
     */
    public void setTextToTextView(Context c, String title) {
        int min = Math.min(title.length(), TITLE_MAX_LENGTH);
        textView.setText(title.substring(0, min));
    }

    public void setImageView(Context c, int image){
        imageView.setImageResource(image);
    }
    private void init(Context context) {
        rootView = inflate(context, R.layout.tab_bar_item, this);
        textView = rootView.findViewById(R.id.tab_bar_item_label);
        imageView = rootView.findViewById(R.id.tab_bar_item_image);
        // With a parent given, inflate returns that parent, so rootView is this item. Passing this
        // selects View's setOnClickListener, because TabBarItem implements View.OnClickListener.
        rootView.setOnClickListener(this);
    }

    private void init(Context context, AttributeSet attrs) {
        init(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TabBarItem, 0, 0);
        textView.setText(a.getString(R.styleable.TabBarItem_labelText));
        textView.setTextColor(a.getColorStateList(R.styleable.TabBarItem_labelColor));
        // An unset image attribute gives id 0, and setImageResource(0) leaves the icon empty.
        int iconRes = a.getResourceId(R.styleable.TabBarItem_image, 0);
        imageView.setImageResource(iconRes);
        // The label is reused as the icon's content description for accessibility.
        imageView.setContentDescription(a.getString(R.styleable.TabBarItem_labelText));

        a.recycle();
    }

    /**
     * Overloads View.setOnClickListener with the tab-level listener type. Only one listener is
     * kept, and a new one replaces the old.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    public void onClick(View view) {
        if(clickListener != null) {
            clickListener.onClick(this);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if(this.selected != selected) {
            this.selected = selected;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // A subclass that adds its own state must reserve one more slot in the same way, as
        // GPSTabBarItem does.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (selected) {
            mergeDrawableStates(drawableState, STATE_TAB_SELECTED);
        }
        return drawableState;
    }

    /**
     * Returns the text as it is shown, so after setTextToTextView this is the shortened label.
     */
    public String getLabelText() {
        return textView.getText().toString();
    }

}
