/*
 * Shows the user's documents screen: a grid of categories with their documents, a card for the
 * last added document, and buttons to add a document or open an info popup. Both lists come from a
 * DocumentViewModel scoped to the host activity, so other fragments of that activity that use it
 * share the same instance. On creation the fragment asks for the camera permission. It also starts
 * or restarts a background documents import through WorkManager, keyed by a worker id read from
 * Preferences. Clicks on a category, the last document or the add button start other activities
 * with intents, the first two carrying ids.
 */
package de.i42.notfallapp2.documents.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupImageActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.LiveDataUtils;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.documents.activity.CategoryPagerActivity;
import de.i42.notfallapp2.documents.activity.DocumentDetailPagerActivity;
import de.i42.notfallapp2.documents.activity.OptionPickerActivity;
import de.i42.notfallapp2.documents.adapter.DocumentsAdapter;
import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.CategoryWithDocuments;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.view.LastAddedDocumentView;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;
import de.i42.notfallapp2.documents.worker.UserDocumentsWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyDocumentsFragment extends BaseFragment implements View.OnClickListener,
        DocumentsAdapter.OnCategoryClickListener{

    /**
     * Request code for the camera permission prompt. The request is made on the activity, so the
     * result arrives in the activity's onRequestPermissionsResult, not in this fragment.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 1000;

    private GridView gridView;
    private DocumentsAdapter adapter;

    private AppButton addDocumentButton;
    private AppButton infoButton;
    private LastAddedDocumentView lastAddedDocumentView;
    private View separatorView;

    /**
     * Activity-scoped view model, set in onCreate; every observer below reads from it.
     */
    private DocumentViewModel viewModel;
    private ConstraintLayout claimLayout;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.documents_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProviders.of(getActivity()) scopes the view model to the activity, so it
        // outlives this fragment's view and is shared with other fragments there that do the same.
        viewModel = ViewModelProviders.of(getActivity()).get(DocumentViewModel.class);

        // The import needs a Context for Preferences and WorkManager; without one it is skipped
        // for this creation.
        Context context = getContext();
        if(context != null) {
            checkUserDocumentsImporterAndStartImportIfNeeded(context);
        }
        // Runs on every creation; the prompt is only shown while the permission is not granted.
        checkCameraPermission();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_documents, container, false);

        addDocumentButton = (AppButton) v.findViewById(R.id.add_button);
        infoButton= (AppButton) v.findViewById(R.id.info_button);

        lastAddedDocumentView = (LastAddedDocumentView)v.findViewById(R.id.last_document);
        separatorView = v.findViewById(R.id.separator);

        gridView = (GridView) v.findViewById(R.id.grid_view);

        // Starts empty; rows arrive from the categories observer in onActivityCreated.
        adapter = new DocumentsAdapter(getContext(), new ArrayList<>());
        adapter.setOnCategoryClickListener(this);
        gridView.setAdapter(adapter);

        infoButton.setOnClickListener(this);
        addDocumentButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bound to the view lifecycle, so the observer is removed with the view and a new one is
        // added for each new view.
        viewModel.getCategoriesWithDocuments().observe(getViewLifecycleOwner(), new Observer<List<CategoryWithDocuments>>() {
            @Override
            public void onChanged(@Nullable List<CategoryWithDocuments> categoryWithDocumentsList) {
                // Each emission replaces the whole adapter content: clear, add the new list, then
                // redraw once.
                adapter.clear();
                adapter.addAll(categoryWithDocumentsList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // clean temp photo path on resume
        PhotoHelper.cleanTempPath(getActivity());

        // onResume runs each time the fragment returns to the foreground while the view survives;
        // removing first keeps a single observer instead of adding one per resume.
        viewModel.getLastAddedDocument().removeObservers(getViewLifecycleOwner());
        viewModel.getLastAddedDocument().observe(getViewLifecycleOwner(), new Observer<DocumentWithCategoryAndPhotos>() {
            @Override
            public void onChanged(@Nullable final DocumentWithCategoryAndPhotos documentWithCategoryAndPhotos) {

                // The view lifecycle owns this observer; the context is still checked in case the
                // fragment is detached. Without this return, getResources below would fail.
                Context context = getContext();
                if(context == null) {
                    return;
                }

                // The card, separator and grid are made visible even when no document exists, so
                // setDocument is called with null in that case too.
                lastAddedDocumentView.setDocument(context, documentWithCategoryAndPhotos);
                lastAddedDocumentView.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);

                // The add button's top margin depends on whether a last document exists.
                // getDimension gives pixels as a float and the cast truncates, so 24.75 becomes
                // 24.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) addDocumentButton.getLayoutParams();
                if(documentWithCategoryAndPhotos != null) {
                    // set margin for add button if last added document is not null
                    params.setMargins(
                            0,
                            (int)getResources().getDimension(R.dimen.document_my_documents_margin_top),
                            0,
                            0
                    );
                    addDocumentButton.setLayoutParams(params);

                    // The listener captures this emission's document id; a later non-null emission
                    // installs a new listener with the new id.
                    lastAddedDocumentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity(), DocumentDetailPagerActivity.class);
                            i.putExtra("DOCUMENT_DETAIL_PAGER_EXTRA_DOCUMENT_ID", documentWithCategoryAndPhotos.getId());
                            startActivity(i);
                        }
                    });
                }
                else {
                    params.setMargins(
                            0,
                            (int)getResources().getDimension(R.dimen.document_my_documents_margin_top_no_documents),
                            0,
                            0
                    );
                    addDocumentButton.setLayoutParams(params);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Both buttons share this handler and are told apart by comparing with the stored fields;
        // other views do nothing.
        if(view.equals(addDocumentButton)) {
            Intent i = new Intent(getActivity(), OptionPickerActivity.class);
            i.putExtra(OptionPickerActivity.EXTRA_IS_IT_STARTED_FOR_RESULT, 0);
            startActivity(i);
        }
        else if(view.equals(infoButton)) {
            Intent i = new Intent(getContext(), PopupImageActivity.class);
            // The popup receives the info fragment's class name as a string extra, not an
            // instance.
            i.putExtra("POPUP_EXTRA_FRAGMENT_NAME", MyDocumentsInfoFragment.class.getName());
            startActivity(i);
        }
    }

    @Override
    public void onCategoryClick(long categoryId) {
        LiveDataUtils.observeOnce(viewModel.getCategoryById(categoryId), new Observer<Category>() {
            @Override
            public void onChanged(Category category) {

            }
        });

        // Navigation uses only the clicked category id; the activity starts at once, without
        // waiting for the category lookup above.
        Intent i = new Intent(getActivity(), CategoryPagerActivity.class);
        i.putExtra("CATEGORY_PAGER_EXTRA_CATEGORY_ID", categoryId);
        startActivity(i);
    }

    private void checkCameraPermission() {

        FragmentActivity activity = getActivity();
        // A fragment not yet attached has no activity; the check is then skipped, not retried.
        if(activity == null) return;

        if(ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        }
    }

    /**
     * Enqueues a new one-time run of UserDocumentsWorker that WorkManager holds back until a
     * network connection is available; each call adds a separate request.
     */
    private void startUserDocumentsImporterWork(Context context) {

        // create worker constraints
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // build work request
        WorkRequest request = new OneTimeWorkRequest.Builder(UserDocumentsWorker.class)
                .setConstraints(constraints)
                .build();

        // execute worker
        WorkManager.getInstance(context).enqueue(request);
    }

    /**
     * With no stored worker id, the import is enqueued right away. With one, the stored work is
     * watched and a new import is enqueued once that work reaches a finished state (succeeded,
     * failed or cancelled).
     */
    private void checkUserDocumentsImporterAndStartImportIfNeeded(Context context) {

        String workerId = Preferences.get(
                "user_documents_importer_worker_id",
                null,
                context);

        if(workerId == null) {
            startUserDocumentsImporterWork(context);
        }
        else {
            // A stored value not in UUID form makes UUID.fromString throw
            // IllegalArgumentException.
            UUID id = UUID.fromString(workerId);

            // Observed with the fragment as lifecycle owner, so the watch lasts until the fragment
            // is destroyed and also fires for the current state once started; a null WorkInfo
            // starts nothing.
            WorkManager.getInstance(context).getWorkInfoByIdLiveData(id).observe(
                    this,
                    new Observer<WorkInfo>() {
                        @Override
                        public void onChanged(WorkInfo workInfo) {

                            if(workInfo != null && workInfo.getState().isFinished()) {
                                startUserDocumentsImporterWork(context);
                            }
                        }
                    }
            );
        }
    }
}
