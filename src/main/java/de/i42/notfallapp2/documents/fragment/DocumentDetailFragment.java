/*
 * Shows one photo of a document with its position among the document's photos, or a placeholder
 * when the document has none. When the document has external content, both the photo and a
 * tap-to-open link start PopupActivity hosting PDFViewerFragment for the document's external
 * content file. newInstance fills the fields directly and also stores the document, start index
 * and external-content flag in the arguments. onCreate reloads all of these from the arguments, so
 * the view is built from the arguments.
 */
package de.i42.notfallapp2.documents.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.fragment.PDFViewerFragment;
import de.i42.notfallapp2.core.utils.ExternalContentHelper;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;

public class DocumentDetailFragment extends BaseFragment {
    /**
     * Read back from the arguments in onCreate; when false, the tap-to-open link is hidden and no
     * click handler is attached.
     */
    boolean hasExternalContent = false;

    String title;
    DocumentWithCategoryAndPhotos document;
    /**
     * Zero-based index into the document's photos.
     */
    int photoIndex;

    ConstraintLayout noPhotosView;
    AppTextView photoIndexView;
    ImageView photoView;
    ConstraintLayout tapToOpenView;

    /**
     * State is passed through fields and kept in the arguments, which onCreate reads back for a
     * fragment that the system recreates. startIndex is zero-based and must be below the photo
     * count whenever the document has photos.
     */
    public static Fragment newInstance(DocumentWithCategoryAndPhotos document, int startIndex, boolean hasExternalContent) {
        DocumentDetailFragment fragment = new DocumentDetailFragment();
        fragment.setTitle(document.getName());
        fragment.setDocument(document);
        fragment.setPhotoIndex(startIndex);
        fragment.hasExternalContent = hasExternalContent;
        Bundle arguments = new Bundle();
        // putSerializable requires the document to be Serializable, which the cast in onCreate
        // also assumes.
        arguments.putSerializable("document", document);
        arguments.putInt("photoIndex", startIndex);
        arguments.putBoolean("hasExternalContent", hasExternalContent);
        fragment.setArguments(arguments);
        return fragment;

    }

    @Override
    public String getTitle(Context context) {
        return title;
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDocument(DocumentWithCategoryAndPhotos document) {
        this.document = document;
    }

    public void setPhotoIndex(int idx) {
        photoIndex = idx;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments such as newInstance sets and overwrites the fields it filled; the
        // title is derived again from the document rather than stored separately.
        setDocument((DocumentWithCategoryAndPhotos) getArguments().getSerializable("document"));
        setTitle(document.getName());
        setPhotoIndex(getArguments().getInt("photoIndex"));
        hasExternalContent = getArguments().getBoolean("hasExternalContent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_detail, container, false);

        // initialize views
        noPhotosView = view.findViewById(R.id.no_photos);
        photoIndexView = view.findViewById(R.id.photo_index);
        photoView = view.findViewById(R.id.photo);
        tapToOpenView = view.findViewById(R.id.tap_to_open_external_content_link);

        // Each branch sets all three views, so the photo and index views are always in the
        // opposite state to the placeholder.
        if (document.getPhotos().size() == 0) {
            photoIndexView.setVisibility(View.GONE);
            photoView.setVisibility(View.GONE);
            noPhotosView.setVisibility(View.VISIBLE);
        } else {
            photoIndexView.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.VISIBLE);
            noPhotosView.setVisibility(View.GONE);
            // display photo & its index
            photoIndexView.setText(String.format("   %d/%d   ", photoIndex + 1, document.getPhotos().size()));
            // The index text shows photoIndex plus one, padded with three spaces on each side.
            // With photoIndex 1 and 5 photos it reads 2/5, and the second photo is loaded here.
            Bitmap photoBitmap = PhotoHelper.getPhotoBitmap(getContext(), (Photo) document.getPhotos().get(photoIndex));
            photoView.setImageBitmap(photoBitmap);
        }
        // The tap targets are photoView and tapToOpenView.
        if (this.hasExternalContent) {
            setupTapToOpenExternalContent();
        } else {
            tapToOpenView.setVisibility(View.GONE);
        }
        return view;
    }

    private void setupTapToOpenExternalContent() {
        tapToOpenView.setVisibility(View.VISIBLE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = document.getName();
                // The file path is derived from the document's UUID on each click, not cached.
                String filePath = ExternalContentHelper.getExternalContentPath(getContext(), document.getUUID());
                Intent popup = new Intent(getActivity(), PopupActivity.class);
                // The extras name the fragment class for the popup to show and pass the title and
                // file path under keys prefixed with the viewer's name.
                popup.putExtra("POPUP_EXTRA_FRAGMENT_NAME", PDFViewerFragment.class.getName());
                popup.putExtra("PDFViewerFragment.title", title);
                popup.putExtra("PDFViewerFragment.filePath", filePath);
                getActivity().startActivity(popup);
            }
        };
        // One listener serves both views, so tapping the photo or the link opens the same viewer.
        photoView.setOnClickListener(listener);
        tapToOpenView.setOnClickListener(listener);
    }
}
