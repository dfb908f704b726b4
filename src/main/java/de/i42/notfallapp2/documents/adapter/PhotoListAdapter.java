package de.i42.notfallapp2.documents.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.documents.model.Photo;

import java.util.List;

/**
 * RecyclerView Adapter in dem Fotos als Liste dargestellt werden. Die View besteht aus dem Thumbnail, dem Delete Button und dem AddButton
 */
public class PhotoListAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType chooses between these from Photo.isPortrait.
     */
    static final int VIEW_TYPE_PORTRAIT = 1;
    static final int VIEW_TYPE_LANDSCAPE = 2;

    protected Context context;
    List<Photo> photos;

    /**
     * Erzeugt einen neuen {@link PhotoListAdapter}
     *
     * @param context Der context zum Darstellen der Photos
     */
    public PhotoListAdapter(Context context, List<Photo> photos) {

        this.context = context;
        // The list is kept as passed, not copied, so clear and addAll change the caller's list as
        // well.
        this.photos = photos;
    }

    /**
     * {@link RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)}
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Portrait view erzeugen, unabhängig vom viewType
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item_portrait, parent, false);

        // viewType is ignored and every holder is a PortraitPhotoViewHolder. The cast in
        // onBindViewHolder depends on this.
        return new PortraitPhotoViewHolder(view);
    }

    /**
     * {@link RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)}
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Photo photo = photos.get(position);

        ((PortraitPhotoViewHolder) holder).bind(photo);
    }

    /**
     * {@link RecyclerView.Adapter#getItemCount()}
     */
    @Override
    public int getItemCount() {

        return photos.size();
    }

    /**
     * Empties the list only. The adapter itself is not notified here.
     */
    public void clear() {

        photos.clear();
    }

    /**
     * Returns the result of List.addAll on the shared list. The adapter is not notified here.
     */
    public boolean addAll(List<Photo> photos) {

        return this.photos.addAll(photos);
    }

    /**
     * {@link RecyclerView.Adapter#getItemViewType(int)}
     */
    @Override
    public int getItemViewType(int position) {

        if (photos.get(position).isPortrait) {
            return VIEW_TYPE_PORTRAIT;
        }

        return VIEW_TYPE_LANDSCAPE;
    }

    /**
     * Binding used by every holder type: the delete button is hidden and the thumbnail is loaded.
     */
    void bindTemplateMethod(final RecyclerView.ViewHolder viewHolder, Photo photo) {

        // Delete Button ausblenden
        ImageView deletePhotoButton = (ImageView) viewHolder.itemView.findViewById(R.id.delete);
        // In this adapter photos are only shown, so the delete button stays hidden.
        deletePhotoButton.setVisibility(View.GONE);

        // Thumbnail setzen
        ImageView imageView = (ImageView) viewHolder.itemView.findViewById(R.id.image);
        // The thumbnail bitmap is fetched again on every bind.
        Bitmap image = PhotoHelper.getTemporaryThumbBitmap(context, photo);
        imageView.setImageBitmap(image);
    }

    // Interfaces
    public interface OnAddPhotoClickListener {

        /**
         * Listener, ausgelöst beim Klick auf Add Photo
         */
        void onAddClick();

        /**
         * Listener, ausgelöst beim Klicken auf das rote Kreuz zum Löschen von Photos
         *
         * @param position Position des Photos, das Gelöscht werden soll.
         */
        void onDeleteClick(int position);
    }

    private abstract class PhotoViewHolder extends RecyclerView.ViewHolder {

        public PhotoViewHolder(View itemView) {

            super(itemView);
        }

        void bind(Photo photo) {

            // Delegates to the adapter so that all holder subclasses bind the same way.
            bindTemplateMethod(this, photo);
        }
    }

    private class PortraitPhotoViewHolder extends PhotoViewHolder {

        public PortraitPhotoViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class LandscapePhotoViewHolder extends PhotoViewHolder {

        public LandscapePhotoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
