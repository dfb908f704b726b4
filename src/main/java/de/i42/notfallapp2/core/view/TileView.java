/*
 * A tile that shows an image and a text from the tile_view layout. These come from XML attributes
 * for image, text and an optional text size, or later from the setters. It also carries a tileType
 * string, which callers set and read and which the view itself does not look at.
 */
package de.i42.notfallapp2.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.i42.notfallapp2.R;

public class TileView extends LinearLayout {
    View rootView;
    ImageView imageView;
    AppTextView textView;
    String tileType;


    public TileView(Context context) {
        super(context);
        init(context);
    }

    public void setText(String s){
        textView.setText(s);
    }

    public void setTileType(String tileType) {
        this.tileType = tileType;
    }

    public String getTileType() {
        return tileType;
    }

    public void setImageView(int imageView){
        this.imageView.setImageResource(imageView);

    }
    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * The code-only constructor calls only this method, so such a tile starts with no image or
     * text.
     */
    private void init(Context context) {
        rootView = inflate(context, R.layout.tile_view, this);
        imageView = rootView.findViewById(R.id.tile_view_image);
        textView = rootView.findViewById(R.id.tile_view_text);
    }

    private void init(Context context, AttributeSet attrs) {
        init(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TileView, 0, 0);
        int src = a.getResourceId(R.styleable.TileView_tileImage, 0);
        imageView.setImageResource(src);
        textView.setText(a.getString(R.styleable.TileView_tileText));

        // If the attribute is absent, the text size from the layout is kept.
        if (a.hasValue(R.styleable.TileView_textSize)) {

            float defaultSize = new TextView(context).getTextSize();
            float textSize = a.getDimension(R.styleable.TileView_textSize, defaultSize);
            // getDimension has already converted units such as sp into pixels, so the size is set
            // in pixels to avoid scaling it a second time. For example, 14sp at a combined scale
            // of 2.0 gives 28 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        a.recycle();
    }


}
