/*
 * Card showing one document, with its first photo as a thumbnail, the photo count, name, category
 * and creation time, or a no-documents message when it is given null. setDocument switches between
 * the two states by toggling visibility, so it can be called again whenever the shown document
 * changes.
 */
package de.i42.notfallapp2.documents.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.countryinfo.model.converter.DateConverter;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LastAddedDocumentView extends ConstraintLayout {

    View rootView;

    ImageView photoImageView;
    AppTextView photoCountTextView;
    AppTextView nameTextView;
    AppTextView categoryTextView;
    AppTextView dateTextView;
    AppTextView noDocumentsTextView;

    public LastAddedDocumentView(Context context) {
        super(context);
        init(context);
    }

    public LastAddedDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LastAddedDocumentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Looks up the child views once; setDocument relies on them being present.
     */
    private void init(Context context) {
        rootView = inflate(context, R.layout.last_added_document_view, this);

        noDocumentsTextView = rootView.findViewById(R.id.no_documents);

        photoImageView = rootView.findViewById(R.id.photo);
        photoCountTextView = rootView.findViewById(R.id.photo_count);

        nameTextView = rootView.findViewById(R.id.name);
        categoryTextView = rootView.findViewById(R.id.category);
        dateTextView = rootView.findViewById(R.id.date);
    }

    /**
     * With null, the view switches to the empty state; the other fields keep their old content but
     * are hidden.
     */
    public void setDocument(Context context, DocumentWithCategoryAndPhotos documentWithCategoryAndPhotos) {
        if (documentWithCategoryAndPhotos != null) {
            List<Photo> photos = documentWithCategoryAndPhotos.getPhotos();

            // With a null list, the count is left as it was. With an empty list, the count shows 0.
            // The thumbnail is cleared unless the list has a photo.
            photoImageView.setImageDrawable(null);
            if (photos != null) {
                if (photos.size() > 0) {
                    photoImageView.setImageBitmap(PhotoHelper.getThumbBitmap(context, photos.get(0)));
                }
                // Padded with two spaces on each side, so 3 photos become "  3  "; the format uses
                // the default locale.
                photoCountTextView.setText(String.format("  %d  ", photos.size()));
            }

            // The document, its category and its created date must be non-null from here on.
            nameTextView.setText(documentWithCategoryAndPhotos.getDocument().name);
            categoryTextView.setText(documentWithCategoryAndPhotos.getCategory().getName(context));

            // Both patterns come from string resources and use the default locale, so month and
            // day names follow the device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.documents_date_format), Locale.getDefault());
            SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.documents_time_format), Locale.getDefault());
            // The stored creation time is read as UTC, and DateConverter shifts it to the local
            // time zone before formatting.
            Long convertedDate = DateConverter.convertDateToLocalTimeZone(documentWithCategoryAndPhotos.getDocument().created.getTime(), "UTC");

            // The combining format string resource receives the date first and the time second.
            dateTextView.setText(String.format(context.getString(R.string.documents_date_time_format_string), dateFormat.format(convertedDate), timeFormat.format(convertedDate)));

            // Every field is made visible again, since an earlier call with null may have hidden
            // them.
            photoImageView.setVisibility(VISIBLE);
            photoCountTextView.setVisibility(VISIBLE);
            nameTextView.setVisibility(VISIBLE);
            categoryTextView.setVisibility(VISIBLE);
            dateTextView.setVisibility(VISIBLE);

            noDocumentsTextView.setVisibility(GONE);
        } else {
            photoImageView.setVisibility(GONE);
            photoCountTextView.setVisibility(GONE);
            nameTextView.setVisibility(GONE);
            categoryTextView.setVisibility(GONE);
            dateTextView.setVisibility(GONE);

            noDocumentsTextView.setVisibility(VISIBLE);
        }
    }
}
