package de.i42.notfallapp2.documents.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves empty space between the items of a list: space below every item, and optionally a
 * separate space above the first one.
 */
public class DividerSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int firstItemTopSpace;

    public DividerSpaceItemDecoration(int space) {
        this(space, 0);
    }

    public DividerSpaceItemDecoration(int space, int firstItemTopSpace) {
        this.space = space;
        this.firstItemTopSpace = firstItemTopSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = space;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = firstItemTopSpace;
        }
    }
}
