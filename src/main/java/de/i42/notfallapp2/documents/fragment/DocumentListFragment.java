/*
 * Shows the documents of one category as a selectable list and runs mail, delete, move and submit
 * actions on the current selection. View model LiveData fills the adapter, and each emission
 * clears the selection. Adapter callbacks add rows to `selection` and show or hide the action bar,
 * and action-bar callbacks launch `DocumentActionActivity` for a result. `onActivityResult` then
 * applies the delete or move through the view model and shows a confirmation, or starts
 * `SubmitAsyncTask`, whose `zipFinished` opens a progress dialog and starts the import. EventBus
 * progress events update that dialog until the import callbacks close it. EventBus registration in
 * `onCreate` is paired with unregistration in `onDestroy`, which also deletes the zip files the
 * view model recorded.
 */
package de.i42.notfallapp2.documents.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.core.api.event.ApiProgressEvent;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.documents.activity.DocumentActionActivity;
import de.i42.notfallapp2.documents.activity.DocumentActionConfirmationActivity;
import de.i42.notfallapp2.documents.adapter.DocumentListAdapter;
import de.i42.notfallapp2.documents.api.DocumentsApi;
import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.CategoryWithDocuments;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.utils.SubmitAsyncTask;
import de.i42.notfallapp2.documents.utils.ZipAsyncTask;
import de.i42.notfallapp2.documents.view.ActionBar;
import de.i42.notfallapp2.documents.view.DividerSpaceItemDecoration;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;
import de.i42.notfallapp2.fragment.SubmitDocumentFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DocumentListFragment extends BaseFragment implements DocumentListAdapter.OnItemActivatedListener,
        ActionBar.ActionBarListener, DocumentsApi.OnImportListener, SubmitAsyncTask.OnZipListener {

    /**
     * Request codes passed to `startActivityForResult` and matched in `onActivityResult` to decide
     * which follow-up runs.
     */
    public static final int ACTION_SUBMIT_DOCUMENT = 1001;
    public static final int ACTION_MAIL_DOCUMENT = 1002;
    public static final int ACTION_DELETE_DOCUMENT = 1003;
    private static final int ACTION_MOVE_DOCUMENT = 1004;
    /**
     * `title` and `categoryId` are set through the setters by `newInstance`, not through an
     * arguments bundle, so they survive recreation only through `onSaveInstanceState` and the
     * restore in `onCreate`.
     */
    String title;
    long categoryId;
    ActionBar actionBar;
    RecyclerView recyclerView;
    ConstraintLayout noDocumentsView;
    DocumentListAdapter documentListAdapter;
    /**
     * Upload progress dialog: created in `zipFinished`, read by `showUploadProgress`, and closed
     * when the import finishes or fails and in `onDestroy`.
     */
    Dialog dialog;
    private DocumentViewModel viewModel;
    /**
     * Documents currently activated in the list, in activation order. Every action reads this
     * list, and it is emptied whenever a new document list is observed.
     */
    private List<DocumentWithCategoryAndPhotos> selection = new ArrayList<>();

    @Nullable
    @Override
    public String getTitle(Context context) {
        return title;
    }

    @Nullable
    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public List<DocumentWithCategoryAndPhotos> getSelection() {
        return selection;
    }

    public static Fragment newInstance(CategoryWithDocuments category, Context context) {
        DocumentListFragment fragment = new DocumentListFragment();
        fragment.setCategoryId(category.getCategoryId());
        fragment.setTitle(category.getCategoryName(context));
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so the observers below and the async tasks
        // share one instance.
        viewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        // Registered for the whole fragment lifetime, not just while the view exists, so progress
        // events reach `showUploadProgress` while an upload runs.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            // The current field value is the default, so a missing key keeps what the setters
            // stored.
            categoryId = savedInstanceState.getLong("categoryId", categoryId);
            title = savedInstanceState.getString("title", title);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("categoryId", categoryId);
        outState.putString("title", title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_list, container, false);
        actionBar = view.findViewById(R.id.action_bar);
        recyclerView = view.findViewById(R.id.recycler_view);
        noDocumentsView = view.findViewById(R.id.no_documents);
        actionBar.setActionBarListener(this);
        // The adapter starts empty and is filled only by the document observer in
        // `onActivityCreated`.
        documentListAdapter = new DocumentListAdapter(getActivity(), getContext(), new ArrayList<>(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(documentListAdapter);
        int dividerHeight = (int) getResources().getDimension(R.dimen.document_list_divider_height);
        // Two decorations are stacked: spacing above and below each row, plus a vertical line
        // divider.
        recyclerView.addItemDecoration(new DividerSpaceItemDecoration(dividerHeight, dividerHeight));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both observers are bound to the view lifecycle, so they stop when the view is destroyed.
        // For a read-only category, delete and move are disabled, and this observer never
        // re-enables them.
        viewModel.getCategoryById(categoryId).observe(getViewLifecycleOwner(), new Observer<Category>() {
            @Override
            public void onChanged(Category category) {
                if (category.isReadOnly()) {
                    actionBar.disableDeleteAction();
                    actionBar.disableMoveAction();
                }
            }
        });
        viewModel.getDocumentsByCategory(categoryId).observe(getViewLifecycleOwner(), new Observer<List<DocumentWithCategoryAndPhotos>>() {
            @Override
            public void onChanged(List<DocumentWithCategoryAndPhotos> documentList) {
                // A new document list makes the old selection meaningless. It is emptied, the action
                // bar is hidden and every visible row is deactivated before the adapter gets the new data.
                selection.clear();
                actionBar.setVisibility(View.GONE);
                // Only the child views currently attached to the RecyclerView are reset here.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View view = recyclerView.getChildAt(i);
                    view.setActivated(false);
                }
                // An empty list swaps the RecyclerView for the "no documents" placeholder.
                if (documentList.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noDocumentsView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDocumentsView.setVisibility(View.GONE);
                }
                // The adapter contents are replaced wholesale and then redrawn in full.
                documentListAdapter.clear();
                documentListAdapter.addAll(documentList);
                documentListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemActivated(DocumentWithCategoryAndPhotos document) {
        // The action bar appears with the first activated row and enables submit. Later
        // activations only grow the selection.
        selection.add(document);
        if (actionBar.getVisibility() == View.GONE) {
            actionBar.setVisibility(View.VISIBLE);
            document.getStatus();
            actionBar.enableSubmitAction();
        }
    }

    @Override
    public void onItemDeactivated(DocumentWithCategoryAndPhotos document) {
        // Removal uses the document's `equals`. When the last selected row is deactivated, the
        // action bar hides again.
        selection.remove(document);
        if (selection.size() == 0) {
            actionBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // `getZipFiles()` is null-checked before iterating, and files already gone are skipped.
        if (viewModel != null && viewModel.getZipFiles() != null) {
            for (File zipFile : viewModel.getZipFiles()) {
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            }
        }
        EventBus.getDefault().unregister(this);
        // Any still-showing progress dialog is closed before the reference is dropped.
        dismissDialog();
        dialog = null;
    }

    @Override
    public void mailDocument() {
        if (getSelection().size() > 0) {
            Log.d("ExampleClient", "mail selected documents!");

            // The selection is copied into an array to match the task's varargs `execute`.
            List<DocumentWithCategoryAndPhotos> selection = getSelection();
            new ZipAsyncTask(getActivity(), viewModel).execute(
                selection.toArray(new DocumentWithCategoryAndPhotos[selection.size()])
            );
        }
    }

    @Override
    public void deleteDocument() {
        if (getSelection().size() > 0) {
            Log.d("ExampleClient", "delete selected documents!");

            Intent actionIntent = new Intent(getContext(), DocumentActionActivity.class);
            // The hosting activity is told by class name which fragment to show. Document ids
            // travel as strings, so ids 5 and 12 become `["5", "12"]`.
            actionIntent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", DeleteDocumentFragment.class.getName());

            ArrayList<String> ids = new ArrayList<>();
            for (DocumentWithCategoryAndPhotos document : getSelection()) {
                ids.add(String.valueOf(document.getId()));
            }
            actionIntent.putStringArrayListExtra("DOCUMENT_ACTION_EXTRA_DOCUMENT_IDS", ids);
            startActivityForResult(actionIntent, ACTION_DELETE_DOCUMENT);
        }
    }

    @Override
    public void moveDocument() {
        if (getSelection().size() > 0) {
            Log.d("ExampleClient", "move selected documents!");

            Intent actionIntent = new Intent(getContext(), DocumentActionActivity.class);
            actionIntent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", MoveDocumentFragment.class.getName());
            ArrayList<String> ids = new ArrayList<>();
            for (DocumentWithCategoryAndPhotos document : getSelection()) {
                ids.add(String.valueOf(document.getId()));
            }
            actionIntent.putStringArrayListExtra("DOCUMENT_ACTION_EXTRA_DOCUMENT_IDS", ids);
            // The current category id is taken from the first selected document.
            actionIntent.putExtra("DOCUMENT_ACTION_EXTRA_CATEGORY_ID", getSelection().get(0).getCategory().id);
            startActivityForResult(actionIntent, ACTION_MOVE_DOCUMENT);
        }
    }

    @Override
    public void submitDocument() {
        if (getSelection().size() > 0) {
            Log.d("ExampleClient", "submit selected documents!");

            Intent actionIntent = new Intent(getContext(), DocumentActionActivity.class);
            actionIntent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", SubmitDocumentFragment.class.getName());
            ArrayList<String> ids = new ArrayList<>();
            for (DocumentWithCategoryAndPhotos document : getSelection()) {
                ids.add(String.valueOf(document.getId()));
            }
            actionIntent.putStringArrayListExtra("DOCUMENT_ACTION_EXTRA_DOCUMENT_IDS", ids);
            startActivityForResult(actionIntent, ACTION_SUBMIT_DOCUMENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only `RESULT_OK` triggers work. Any other result leaves the selection and the data
        // untouched.
        if (requestCode == ACTION_DELETE_DOCUMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The selection still holds the deleted entries at this point, so their names can
                // be collected for the confirmation popup.
                viewModel.delete(getContext(), getSelection());

                ArrayList<String> documentNames = new ArrayList<>();
                for (DocumentWithCategoryAndPhotos document : getSelection()) {
                    documentNames.add(document.getName());
                }

                Intent popupIntent = new Intent(getContext(), DocumentActionConfirmationActivity.class);
                popupIntent.putExtra("POPUP_EXTRA_FRAGMENT_NAME",
                        DeleteDocumentConfirmationFragment.class.getName());
                popupIntent.putExtra("POPUP_EXTRA_HIDE_BUTTON", true);
                popupIntent.putStringArrayListExtra(
                        "DOCUMENT_ACTION_CONFIRMATION_EXTRA_DOCUMENT_NAMES",
                        documentNames
                );
                startActivity(popupIntent);
            }
        } else if (requestCode == ACTION_MOVE_DOCUMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra yields `-1`. Each selected document gets the new category id and
                // is updated one by one through the view model.
                long categoryId = data.getLongExtra("DOCUMENT_ACTION_EXTRA_CATEGORY_ID", -1);

                ArrayList<String> documentNames = new ArrayList<>();
                for (DocumentWithCategoryAndPhotos document : getSelection()) {
                    documentNames.add(document.getName());
                    document.getDocument().categoryId = categoryId;
                    viewModel.update(document);
                }

                Intent popupIntent = new Intent(getContext(), DocumentActionConfirmationActivity.class);
                popupIntent.putExtra("POPUP_EXTRA_FRAGMENT_NAME",
                        MoveDocumentConfirmationFragment.class.getName());
                popupIntent.putExtra("POPUP_EXTRA_HIDE_BUTTON", true);
                popupIntent.putStringArrayListExtra(
                        "DOCUMENT_ACTION_CONFIRMATION_EXTRA_DOCUMENT_NAMES",
                        documentNames
                );
                startActivity(popupIntent);
            }
        } else if (requestCode == ACTION_SUBMIT_DOCUMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The string returned by the submit dialog is handed to `SubmitAsyncTask`. Because
                // this fragment is passed as the `OnZipListener`, the task calls back into
                // `zipFinished`.
                String submitData = data.getStringExtra("DOCUMENT_ACTION_EXTRA_SUBMIT_DOCUMENT_DATA");
                List<DocumentWithCategoryAndPhotos> selection = getSelection();
                new SubmitAsyncTask(getActivity(), viewModel, this, submitData).execute(
                        selection.toArray(new DocumentWithCategoryAndPhotos[selection.size()])
                );
            }
        }
    }

    @Override
    public void onImportFinish() {
        // Success and failure both show a result popup and then close the progress dialog.
        Intent popupIntent = new Intent(getContext(), PopupActivity.class);
        popupIntent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", SubmitDocumentConfirmationFragment.class.getName());
        popupIntent.putExtra("POPUP_EXTRA_HIDE_BUTTON", true);
        startActivity(popupIntent);
        dismissDialog();
    }

    @Override
    public void onImportFail(Exception e) {
        Intent popupIntent = new Intent(getContext(), PopupActivity.class);
        popupIntent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", SubmitDocumentErrorFragment.class.getName());
        popupIntent.putExtra("POPUP_EXTRA_HIDE_BUTTON", true);
        startActivity(popupIntent);
        dismissDialog();
    }


    private void dismissDialog() {
        // Can be called when no dialog was ever created or it is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void zipFinished(final List<String> submitPaths) {
        // Returns early if the fragment is no longer attached to an activity. Otherwise the dialog
        // and import are posted to the UI thread.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder b = new AlertDialog.Builder(getContext());
                b.setView(R.layout.documents_submit_upload_progress);
                // The dialog is stored in the field before the import starts, so progress events
                // can find its views.
                dialog = b.create();
                dialog.show();
                DocumentsApi.importDocuments(DocumentListFragment.this, getContext(), submitPaths);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadProgress(ApiProgressEvent event) {
        if (dialog != null && dialog.isShowing()) {
            AppTextView progressStatus = dialog.findViewById(R.id.progress_status);
            ProgressBar progressBar = dialog.findViewById(R.id.progress_bar);

            // The overall progress is truncated to an int percentage. For example, 524288 of
            // 2097152 bytes at 25 formats as "512 KB", "2 MB" and 25, and the bar is set to 25.
            int progress = (int) event.getProgressAllFiles();
            progressStatus.setText(String.format(Locale.getDefault(), getString(R.string.documents_submit_upload_progress_status),
                    FileUtils.byteCountToDisplaySize(event.getAllFilesBytesSent()),
                    FileUtils.byteCountToDisplaySize(event.getAllFilesTotalBytes()),
                    progress));
            progressBar.setProgress(progress);
        }
    }
}
