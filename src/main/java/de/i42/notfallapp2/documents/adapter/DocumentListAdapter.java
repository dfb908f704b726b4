/*
 * Serves as a RecyclerView adapter for document rows with a thumbnail, name and creation date.
 * Tapping the select area toggles the row's activated state and reports it to
 * OnItemActivatedListener. Tapping the detail area opens DocumentDetailPagerActivity for that
 * document's id. setStatusViews hides both status views whatever the status is. getDocumentStatus
 * sends a GET request built from the login user data URL, a resource postfix and the uuid, using
 * the stored login token. When that request finishes, it hides the status views on the UI thread.
 * The adapter holds the caller's list by reference, and clear and addAll change it without
 * notifying.
 */
package de.i42.notfallapp2.documents.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.documents.activity.DocumentDetailPagerActivity;
import de.i42.notfallapp2.documents.api.DocumentStatusGetRequest;
import de.i42.notfallapp2.documents.api.DocumentStatusResponse;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DocumentListAdapter extends RecyclerView.Adapter {

    /**
     * The only view type: getItemViewType returns it for every position.
     */
    private static final int VIEW_TYPE_DOCUMENT = 1;

    private Context context;
    /**
     * Used only to post status view updates to the UI thread in getDocumentStatus.
     */
    private Activity activity;
    private List<DocumentWithCategoryAndPhotos> documentList;
    private final OnItemActivatedListener listener;
    /**
     * Holds the holder bound last and is overwritten on every onBindViewHolder. The status
     * callback updates the views passed to getDocumentStatus, not this holder.
     */
    DocumentViewHolder viewHolder;

    public DocumentListAdapter(Activity activity, Context context, List<DocumentWithCategoryAndPhotos> documents, OnItemActivatedListener addListener) {
        this.context = context;
        this.documentList = documents;
        this.listener = addListener;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any view type other than VIEW_TYPE_DOCUMENT. getItemViewType never
        // returns another type.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_DOCUMENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_item, parent, false);
            viewHolder = new DocumentViewHolder(view, listener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DocumentWithCategoryAndPhotos document = documentList.get(position);

        // The shared field points to whichever holder was bound last, so it does not identify any
        // particular row.
        viewHolder = (DocumentViewHolder) holder;
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_DOCUMENT:
                viewHolder.bind(document);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return documentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DOCUMENT;
    }

    public void clear() {
        documentList.clear();
    }

    public void addAll(List<DocumentWithCategoryAndPhotos> documentWithCategoryAndPhotos) {
        documentList.addAll(documentWithCategoryAndPhotos);
    }

    /**
     * Receives the document of a row whose select area was tapped: onItemActivated when the row
     * becomes activated, onItemDeactivated when it stops being activated.
     */
    public interface OnItemActivatedListener {
        void onItemActivated(DocumentWithCategoryAndPhotos document);
        void onItemDeactivated(DocumentWithCategoryAndPhotos document);
    }

    /**
     * Uses the document's id as the item id. RecyclerView treats it as stable only when
     * setHasStableIds(true) has been set on the adapter.
     */
    @Override
    public long getItemId(int position) {
        return this.documentList.get(position).getId();
    }

    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        FrameLayout selectView;
        androidx.constraintlayout.widget.ConstraintLayout detailView;
        ImageView thumbView;
        AppTextView titleView;
        AppTextView dateView;
        TextView statusText;
        ImageView statusImage;

        private DocumentWithCategoryAndPhotos document;
        private OnItemActivatedListener itemActivatedListener;

        /**
         * The status argument is not read. Both views end up GONE for every document.
         */
        public void setStatusViews(Integer status) {
            statusText.setVisibility(View.GONE);
            statusImage.setVisibility(View.GONE);
        }

        DocumentViewHolder(final View rootView, OnItemActivatedListener listener) {
            super(rootView);

            itemActivatedListener = listener;

            this.selectView = rootView.findViewById(R.id.select_view);
            this.detailView = rootView.findViewById(R.id.detail_view);
            this.thumbView = rootView.findViewById(R.id.photo);
            this.titleView = rootView.findViewById(R.id.document_name);
            this.dateView = rootView.findViewById(R.id.document_created);
            this.statusText = rootView.findViewById(R.id.status_text);
            this.statusImage = rootView.findViewById(R.id.status_image);


            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activated state lives on the row view. The listener gets the holder's
                    // document field, which bind sets to the row shown now.
                    if (rootView.isActivated()) {
                        rootView.setActivated(false);
                        DocumentViewHolder.this.itemActivatedListener.onItemDeactivated(document);
                    } else {
                        rootView.setActivated(true);
                        DocumentViewHolder.this.itemActivatedListener.onItemActivated(document);
                    }
                }
            });

            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DocumentDetailPagerActivity.class);
                    // The document id is the only data passed. DocumentDetailPagerActivity reads
                    // it under this key.
                    intent.putExtra("DOCUMENT_DETAIL_PAGER_EXTRA_DOCUMENT_ID", document.getId());
                    context.startActivity(intent);
                }
            });
        }

        void bind(DocumentWithCategoryAndPhotos document) {
            this.document = document;

            List<Photo> photos = document.getPhotos();
            if (photos != null && photos.size() > 0) {
                thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                thumbView.setImageBitmap(PhotoHelper.getThumbBitmap(context, photos.get(0)));
            } else {
                thumbView.setScaleType(ImageView.ScaleType.CENTER);
                thumbView.setImageResource(R.drawable.ic_photo_dummy);
            }

            this.titleView.setText(document.getName());

            // Hides the status views before the date is set. No network call is made while
            // binding.
            setStatusViews(document.getStatus());

            SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.documents_date_format), Locale.getDefault());
            dateView.setText(format.format(document.getCreated()));
        }
    }

    /**
     * Updates the views passed in, not a holder field, so the callback affects those exact views
     * even if the rows have been rebound since.
     */
    void getDocumentStatus(final TextView statusText, final ImageView statusImage, String uuid) {
        try {
            DefaultConfig config = new DefaultConfig(this.context);
            // The URL is plain concatenation. For example, a base URL, a postfix and the uuid
            // "abc" become base + postfix + "abc", so any separators must already be in the base
            // or the postfix.
            final String url = config.getLoginUserDataUrl() + this.context.getResources().getString(R.string.document_get_status_url_postfix) + uuid;

            // Runs the request off the main thread on AsyncTask's default serial executor.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    DocumentStatusGetRequest getRequest = new DocumentStatusGetRequest(url, getToken());
                    Api api = new Api();

                    ApiResponseListener responseListener = new ApiResponseListener() {
                        @Override
                        public void onFinish(ApiResponse response) {
                            // The response arrives off the UI thread, so the view changes are
                            // posted through the activity.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    statusText.setVisibility(View.GONE);
                                    statusImage.setVisibility(View.GONE);
                                }
                            });

                        }

                        @Override
                        public void onFail(Exception e) {
                            // A failed request is only printed, and the status views keep their
                            // current visibility.
                            e.printStackTrace();
                        }
                    };
                    DocumentStatusResponse documentStatusResponse = new DocumentStatusResponse(responseListener);
                    api.get(getRequest, documentStatusResponse);
                }
            });

        } catch (Exception ex) {
        }
    }


    /**
     * Reads the login token from preferences, giving an empty string when none is stored. A fresh
     * DefaultConfig is built on each call to get the key.
     */
    String getToken() {
        DefaultConfig config = new DefaultConfig(this.context);
        String token = Preferences.get(config.getPrefLoginTokenKey(), "", this.context);

        return token;
    }
}
