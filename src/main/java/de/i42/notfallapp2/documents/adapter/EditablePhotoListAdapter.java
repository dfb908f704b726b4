/*
 * Shows a document's photos plus one extra add tile, so the list always has one more position than
 * there are photos. Photo positions reuse the parent's view types and binding, and then reveal and
 * wire the delete button. The final position inflates the add layout instead. Both clicks go to
 * the single listener set through setOnAddPhotoClickListener, and the click handlers call it
 * without a null check.
 */
package de.i42.notfallapp2.documents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.documents.model.Photo;

import java.util.List;

/**
 * Photo list of the add document wizard: every photo shows its delete button, and a last item
 * adds another photo.
 */
public class EditablePhotoListAdapter extends PhotoListAdapter {

    /**
     * Must differ from VIEW_TYPE_PORTRAIT and VIEW_TYPE_LANDSCAPE, because onCreateViewHolder
     * treats any other view type as the add tile.
     */
    static final int VIEW_TYPE_ADD = 3;

    private OnAddPhotoClickListener onAddPhotoClickListener;

    public EditablePhotoListAdapter(Context context, List<Photo> photos) {
        super(context, photos);
    }

    public void setOnAddPhotoClickListener(OnAddPhotoClickListener onAddPhotoClickListener) {
        this.onAddPhotoClickListener = onAddPhotoClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The add layout is the default, and only the two photo view types replace it.
        int layout = R.layout.photo_item_add;
        if (viewType == VIEW_TYPE_PORTRAIT) {
            layout = R.layout.photo_item_portrait;
        } else if (viewType == VIEW_TYPE_LANDSCAPE) {
            layout = R.layout.photo_item_landscape;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ADD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddPhotoClickListener.onAddClick();
                }
            });
            return;
        }

        bindTemplateMethod(holder, photos.get(position));
        View deleteButton = holder.itemView.findViewById(R.id.delete);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read when the click happens, not when the row is bound, so
                // the index still matches after earlier rows were removed.
                onAddPhotoClickListener.onDeleteClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra position is the add tile, so an empty photo list still shows one item.
        return photos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // One past the last photo: with 3 photos, positions 0–2 are photos and position 3 is the
        // add tile.
        if (position == photos.size()) {
            return VIEW_TYPE_ADD;
        }
        return super.getItemViewType(position);
    }
}
