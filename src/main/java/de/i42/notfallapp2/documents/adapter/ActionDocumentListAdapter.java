/*
 * Serves as an abstract RecyclerView adapter for document rows showing a thumbnail, the name and
 * the creation date. A subclass supplies setup, which receives each newly inflated row view before
 * its holder is built. The adapter works directly on the list passed to the constructor, so clear
 * and addAll change the caller's list. Neither method notifies the RecyclerView, so the caller has
 * to trigger a refresh.
 */
package de.i42.notfallapp2.documents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public abstract class ActionDocumentListAdapter extends RecyclerView.Adapter {

    protected Context context;
    private List<DocumentWithCategoryAndPhotos> documentList;

    public ActionDocumentListAdapter(Context context, List<DocumentWithCategoryAndPhotos> documentsList) {
        this.context = context;
        this.documentList = documentsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.documents_list_item, parent, false);
        setup(itemView);
        return new DocumentViewHolder(itemView);
    }

    /**
     * Called once per inflated row in onCreateViewHolder, before the DocumentViewHolder is
     * created. It is not called again when a holder is rebound.
     */
    protected abstract void setup(View view);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DocumentWithCategoryAndPhotos document = documentList.get(position);
        // The cast holds because onCreateViewHolder only ever creates DocumentViewHolder
        // instances.
        DocumentViewHolder documentHolder = (DocumentViewHolder) holder;
        documentHolder.bind(document);
    }

    @Override
    public int getItemCount() {
        return documentList.size();
    }

    public DocumentWithCategoryAndPhotos getItem(int position) {
        return documentList.get(position);
    }

    public void clear() {
        documentList.clear();
    }

    public boolean addAll(List<DocumentWithCategoryAndPhotos> collection) {
        // Returns the result of List.addAll, which is false when the collection added nothing.
        return documentList.addAll(collection);
    }

    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        AppTextView nameView, dateView, photoCountView;

        private DocumentWithCategoryAndPhotos document;

        DocumentViewHolder(final View rootView) {
            super(rootView);

            this.thumbView = rootView.findViewById(R.id.thumb);
            this.nameView = rootView.findViewById(R.id.name);
            this.dateView = rootView.findViewById(R.id.date);
        }

        /**
         * Called on each bind, including when a recycled holder gets a new row, so every view set
         * here is overwritten.
         */
        void bind(DocumentWithCategoryAndPhotos document) {
            this.document = document;

            // List might not exist for the document
            List<Photo> photos = document.getPhotos();

            // Only the first photo is used as the thumbnail. FIT_CENTER scales the bitmap into the
            // view, while the placeholder uses CENTER to stay at its own size.
            if (photos != null && photos.size() > 0) {
                thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                thumbView.setImageBitmap(PhotoHelper.getThumbBitmap(context, photos.get(0)));
            } else {
                thumbView.setScaleType(ImageView.ScaleType.CENTER);
                thumbView.setImageResource(R.drawable.ic_photo_dummy);
            }

            nameView.setText(document.getName());
            // The pattern comes from a string resource and uses the default locale, so the date
            // text follows the app's resources and the device locale.
            SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.documents_date_format), Locale.getDefault());
            dateView.setText(format.format(document.getCreated()));
        }
    }
}
