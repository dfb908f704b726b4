/*
 * Shows one stored document as a swipeable pager of its photos and lets the user rename, move,
 * delete, mail, submit or add photos to it. setup() loads the document once from the view model,
 * and that load also builds the pager. Each action except mailing opens a popup activity, and
 * onActivityResult applies its result to the view model. Submitting runs a chain: popup, then
 * SubmitAsyncTask zipping, then zipFinished opening a progress dialog and calling
 * DocumentsApi.importDocuments, then onImportFinish or onImportFail cleaning up the zips. EventBus
 * progress events update that same dialog while the upload runs.
 */
package de.i42.notfallapp2.documents.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.DetailBaseActivity;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.core.api.event.ApiProgressEvent;
import de.i42.notfallapp2.core.utils.ExternalContentHelper;
import de.i42.notfallapp2.core.utils.LiveDataUtils;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.documents.adapter.DocumentDetailPagerAdapter;
import de.i42.notfallapp2.documents.api.DocumentsApi;
import de.i42.notfallapp2.documents.fragment.DeleteDocumentConfirmationFragment;
import de.i42.notfallapp2.documents.fragment.DeleteDocumentFragment;
import de.i42.notfallapp2.documents.fragment.DocumentListFragment;
import de.i42.notfallapp2.documents.fragment.MoveDocumentConfirmationFragment;
import de.i42.notfallapp2.documents.fragment.MoveDocumentFragment;
import de.i42.notfallapp2.documents.fragment.RenameDocumentFragment;
import de.i42.notfallapp2.documents.fragment.SubmitDocumentConfirmationFragment;
import de.i42.notfallapp2.documents.fragment.SubmitDocumentErrorFragment;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.utils.SubmitAsyncTask;
import de.i42.notfallapp2.documents.view.DetailActionBar;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;
import de.i42.notfallapp2.fragment.SubmitDocumentFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DocumentDetailPagerActivity extends DetailBaseActivity implements DetailActionBar.DetailActionBarListener, DocumentsApi.OnImportListener, SubmitAsyncTask.OnZipListener {


    /**
     * Intent extra carrying the document id; setup() falls back to -1 when it is absent.
     */
    public static final String EXTRA_DOCUMENT_ID = "DOCUMENT_DETAIL_PAGER_EXTRA_DOCUMENT_ID";
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the popup results
     * apart by them.
     */
    public static final int ACTION_SUBMIT_DOCUMENT = 1001;
    public static final int ACTION_MAIL_DOCUMENT = 1002;
    public static final int ACTION_RENAME_DOCUMENT = 1003;
    public static final int ACTION_DELETE_DOCUMENT = 1004;
    private static final int ACTION_MOVE_DOCUMENT = 1005;
    /**
     * Request codes for the result popups started after an import. They matter only in
     * invoice-submit mode, where returning from either popup closes this screen.
     */
    private static final int ACTION_SHOW_CONFIRMATION_FRAGMENT = 1006;
    private static final int ACTION_SHOW_FAIL_FRAGMENT = 1007;
    /**
     * Bundle key that keeps SubmitIsDone across recreation, so the automatic invoice submit is not
     * launched a second time.
     */
    private static final String STATE_SUBMIT_IS_DONE = "DOCUMENT_DETAIL_PAGER_STATE_SUBMIT_IS_DONE";


    private DocumentViewModel viewModel;

    /**
     * Set only by the observeOnce callback in setup(); stays null if no document matches the id.
     */
    private DocumentWithCategoryAndPhotos _document;

    DetailActionBar actionBar;

    private long _documentId;

    AppTextView titleView;

    /**
     * Upload progress dialog. zipFinished creates it, showUploadProgress writes into it, and
     * dismissDialog closes it.
     */
    private Dialog _dialog;

    /**
     * Target file for a camera photo. It is deleted before the picker starts, and deleted again if
     * the camera result is not RESULT_OK.
     */
    private File _photoFile;

    /**
     * True when the caller asked for an immediate submit; the document is then submitted as soon
     * as it loads.
     */
    Boolean isItSubmitInvoice;

    /**
     * Set to true by submitDocument() so the automatic invoice submit happens once. It is null
     * until set, because the Boolean is only assigned from saved state or at the end of setup().
     */
    Boolean SubmitIsDone;

    private DocumentDetailPagerAdapter _pagerAdapter;

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_document_detail;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any overridden hook that super.onCreate invokes
        // already finds the view model set.
        viewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        super.onCreate(savedInstanceState);

        titleView = (AppTextView) findViewById(R.id.popup_title);

        actionBar = (DetailActionBar) findViewById(R.id.action_bar);
        actionBar.setActionBarListener(this);
        // register for event bus events
        EventBus.getDefault().register(this);

        // detect if activity is started via submit invoice button
        isItSubmitInvoice = getIntent().getBooleanExtra(OptionPickerActivity.EXTRA_IS_IT_SUBMIT_INVOICE, false);
        // Only restored when the activity is recreated; on a fresh start the field is assigned
        // later in setup().
        if (savedInstanceState != null) {
            SubmitIsDone = savedInstanceState.getBoolean(STATE_SUBMIT_IS_DONE, false);
        }

        ConstraintLayout constraintLayout = findViewById(R.id.main_layout);

        // In invoice-submit mode the main layout is never made visible, so the user sees only the
        // submit flow.
        if (!isItSubmitInvoice) {
            constraintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register call in onCreate. After this, no ApiProgressEvent
        // reaches a destroyed activity.
        super.onDestroy();

        // de-register from event bus
        EventBus.getDefault().unregister(this);

        // dismiss dialog if it's showing
        dismissDialog();
        _dialog = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Boolean.TRUE.equals writes false when the field is still null, rather than failing on
        // unboxing.
        outState.putBoolean(STATE_SUBMIT_IS_DONE, Boolean.TRUE.equals(SubmitIsDone));
    }

    @Override
    protected void setup() {
        // -1 when the extra is missing; the lookup then finds no document, and _document stays
        // null.
        _documentId = getIntent().getLongExtra(EXTRA_DOCUMENT_ID, -1);
        viewPager.addOnPageChangeListener(this);
        // Try to retrieve current document
        LiveDataUtils.observeOnce(viewModel.getDocumentById(_documentId), new Observer<DocumentWithCategoryAndPhotos>() {
            @Override
            public void onChanged(DocumentWithCategoryAndPhotos document) {
                _document = document;
                // A null document leaves the title, actions and pager untouched, and _pagerAdapter
                // stays null.
                if (_document != null) {
                    // set the actual title
                    titleView.setText(document.getName().toUpperCase(Locale.getDefault()));
                    // disable actions for read only access
                    if (document.isReadOnly()) {
                        disableActionsForReadOnly();
                    }

                    document.getStatus();

                    // Auto-submit only when started for an invoice and no submit has been launched
                    // yet; submitDocument() then sets the flag.
                    if (isItSubmitInvoice && !SubmitIsDone) {
                        submitDocument();
                    }
                }

                // The adapter is given the document plus a flag for whether external content
                // exists for its UUID, so that flag is read only once, here.
                if (_document != null) {
                    // get external files
                    boolean hasExternalContent = ExternalContentHelper.hasExternalContentForUUID(DocumentDetailPagerActivity.this, document.getUUID());
                    _pagerAdapter = new DocumentDetailPagerAdapter(getSupportFragmentManager(), document, hasExternalContent);
                    viewPager.setAdapter(_pagerAdapter);
                    initializeCircleIndicator(_document.getPhotos());
                    removeNavigationArrowsIfSingleImage();
                }
            }
        });
        // Runs right after the observer is registered, so on a fresh start the flag reads false by
        // the time the document arrives.
        SubmitIsDone = false;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Only DocumentListFragment pages change the title; photo pages keep the last title shown.
        Fragment item = _pagerAdapter.getItem(position);
        if (item instanceof DocumentListFragment) {
            String title = ((DocumentListFragment) item).getTitle(this);
            titleView.setText(title.toUpperCase(Locale.getDefault()));
        }
    }

    public void onAddPhotoButtonClick(View view) {
        // If the file cannot be created, the picker is not opened at all.
        try {
            _photoFile = PhotoHelper.createPhotoFile(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Removes any leftover file under the same name, so a stale image cannot be taken for a
        // new capture.
        if (_photoFile.exists()) {
            _photoFile.delete();
        }
        // Start option picker.
        Intent pickerIntent = new Intent(DocumentDetailPagerActivity.this, OptionPickerActivity.class);
        // Tell picker we started it for a result.
        int requestType = 1;
        // requestType 1 and request code 3 are the values onActivityResult checks to handle the
        // picked photo.
        pickerIntent.putExtra(OptionPickerActivity.EXTRA_IS_IT_STARTED_FOR_RESULT, requestType);
        startActivityForResult(pickerIntent, 3);
    }


    @Override
    public void deleteDocument() {
        Log.d("AcmeDocs", "delete current document!");
        Intent intent = new Intent(this, DocumentActionActivity.class);
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", DeleteDocumentFragment.class.getName());
        ArrayList<String> ids = new ArrayList<>();
        // The popup expects a list of ids as strings, even for the single current document.
        ids.add(String.valueOf(_document.getId()));
        intent.putStringArrayListExtra("DOCUMENT_ACTION_EXTRA_DOCUMENT_IDS", ids);
        startActivityForResult(intent, ACTION_DELETE_DOCUMENT);
    }

    @Override
    public void moveDocument() {
        Log.d("AcmeDocs", "move current document!");
        Intent intent = new Intent(this, DocumentActionActivity.class);
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", MoveDocumentFragment.class.getName());
        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(_document.getId()));
        intent.putStringArrayListExtra("DOCUMENT_ACTION_EXTRA_DOCUMENT_IDS", ids);
        // The current category id is passed along, presumably so the move popup can take it into
        // account.
        intent.putExtra("DOCUMENT_ACTION_EXTRA_CATEGORY_ID", _document.getCategory().id);
        startActivityForResult(intent, ACTION_MOVE_DOCUMENT);
    }

    @Override
    public void submitDocument() {
        Log.d("AcmeDocs", "submit current document!");
        Intent intent = new Intent(this, DocumentActionActivity.class);
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", SubmitDocumentFragment.class.getName());
        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(_document.getId()));
        intent.putStringArrayListExtra("DOCUMENT_ACTION_EXTRA_DOCUMENT_IDS", ids);
        intent.putExtra(OptionPickerActivity.EXTRA_IS_IT_SUBMIT_INVOICE, isItSubmitInvoice);
        startActivityForResult(intent, ACTION_SUBMIT_DOCUMENT);
        // Set as soon as the popup is launched, whether the user then confirms or cancels.
        SubmitIsDone = true;
    }

    @Override
    public void mailDocument() {
        Log.d("AcmeDocs", "mail current document!");

        Context ctx = this;
        // Sends all photos of the document in one share intent. Each photo becomes a URI from
        // PhotoHelper, and the read grant lets the receiving app open them. A document with no
        // photos sends an empty stream list.
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ArrayList<Uri> uris = new ArrayList<>();
        List<Photo> photos = _document.getPhotos();

        for (Photo photo : photos) {
            uris.add(PhotoHelper.getPhotoUri(ctx, photo));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(intent);
    }

    @Override
    public void renameDocument() {
        Log.d("AcmeDocs", "rename current document!");
        Intent intent = new Intent(this, DocumentActionActivity.class);
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", RenameDocumentFragment.class.getName());
        intent.putExtra("DOCUMENT_ACTION_EXTRA_DOCUMENT_NAME", _document.getName());
        startActivityForResult(intent, ACTION_RENAME_DOCUMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the add-photo picker. The whole branch sits in one catch-all, so a missing
        // data intent or extras is logged and ignored.
        if (requestCode == 3) {
            try {
                // Read the selected image uri & name from data.
                data.getData();
                Bundle extras = data.getExtras();
                // The base name becomes the photo's uuid, so "abc.jpg" gives the uuid "abc";
                // PhotoHelper also checks the name for orientation.
                String photoName = extras.getString("ADD_DOCUMENT_EXTRA_PHOTO");
                int requestType = extras.getInt("EXTRA_REQUEST_TYPE");
                Uri photoUri = data.getParcelableExtra("ADD_GALLERY_PHOTO_URI");

                Photo photo = new Photo(new Date(System.currentTimeMillis()));
                photo.uuid = FilenameUtils.getBaseName(photoName);
                photo.isPortrait = PhotoHelper.isPortraitPhoto(photoName);

                // If we received a photo from the camera -> if the user has not cancelled it
                if (requestType == 1) {

                    // For camera photos, only a confirmed capture is processed; a cancelled one
                    // has its temp file removed.
                    if (resultCode == RESULT_OK) {

                        // Create the two resized files
                        try {
                            // A failure while resizing is only logged, and the steps after it
                            // still run.
                            PhotoHelper.createThumbnailFile(this, photo);
                            PhotoHelper.createDownsizedPhotoFile(this, photo);
                        } catch (IOException e) {
                            // Log the exception
                            e.printStackTrace();
                        }

                        // Move temp files into final location
                        PhotoHelper.moveTempPhotoFiles(this);

                        // set document for added photo!!

                        _document.getPhotos().add(photo);
                        // The photo is added to the in-memory list and the indicator first, then
                        // persisted and the pager refreshed, so the new page shows at once.
                        initializeCircleIndicator(_document.getPhotos());
                        // update and refresh document - save to db
                        viewModel.addPhoto(_document, photo);
                        _pagerAdapter.notifyDataSetChanged();
                    } else {
                        // Delete temp image.
                        if (_photoFile.exists()) {
                            _photoFile.delete();
                        }
                    }
                }

                // If we received a photo from the gallery
                if (requestType == 2) {
                    // Create the two downsized files
                    try {
                        // Gallery photos are read from the returned URI, and unlike camera photos
                        // this path does not check resultCode.
                        PhotoHelper.createThumbnailFile(this, photo, photoUri);
                        PhotoHelper.createDownsizedPhotoFile(this, photo, photoUri);
                    } catch (IOException e) {
                        // Log the exception
                        e.printStackTrace();
                    }
                    // Move temp files into final location
                    PhotoHelper.moveTempPhotoFiles(this);

                    // set document for added photo!!
                    _document.getPhotos().add(photo);
                    initializeCircleIndicator(_document.getPhotos());
                    // update and refresh document - save to db
                    viewModel.addPhoto(_document, photo);
                    _pagerAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Confirmed delete: the document is removed from the database, then a confirmation popup
        // is shown and this screen closes, since the document no longer exists.
        if (requestCode == ACTION_DELETE_DOCUMENT) {
            if (resultCode == RESULT_OK) {

                // delete document from database
                viewModel.delete(this, _document);

                ArrayList<String> documentNames = new ArrayList<>();
                documentNames.add(_document.getName());

                Intent intent = new Intent(this, DocumentActionConfirmationActivity.class);
                intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", DeleteDocumentConfirmationFragment.class.getName());
                intent.putExtra("POPUP_EXTRA_HIDE_BUTTON", true);
                intent.putStringArrayListExtra("DOCUMENT_ACTION_CONFIRMATION_EXTRA_DOCUMENT_NAMES", documentNames);
                startActivity(intent);
                finish();
            }
        } else if (requestCode == ACTION_RENAME_DOCUMENT) {
            if (resultCode == RESULT_OK) {
                // The new name is shown as typed. setup() and onPageSelected, by contrast,
                // upper-case the title.
                String name = data.getStringExtra("DOCUMENT_ACTION_EXTRA_DOCUMENT_NAME");
                titleView.setText(name);
                _document.getDocument().name = name;
                viewModel.update(_document);
            }
        } else if (requestCode == ACTION_MOVE_DOCUMENT) {
            if (resultCode == RESULT_OK) {

                // -1 is stored as the category id if the popup returns no category extra.
                long id = data.getLongExtra("DOCUMENT_ACTION_EXTRA_CATEGORY_ID", -1);
                _document.getDocument().categoryId = id;
                viewModel.update(_document);

                ArrayList<String> documentNames = new ArrayList<>();
                documentNames.add(_document.getName());

                Intent intent = new Intent(this, DocumentActionConfirmationActivity.class);
                intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", MoveDocumentConfirmationFragment.class.getName());
                intent.putExtra("POPUP_EXTRA_HIDE_BUTTON", true);
                intent.putStringArrayListExtra("DOCUMENT_ACTION_CONFIRMATION_EXTRA_DOCUMENT_NAMES", documentNames);
                startActivity(intent);
            }

        }  else if (isItSubmitInvoice && (requestCode == ACTION_SHOW_CONFIRMATION_FRAGMENT || requestCode == ACTION_SHOW_FAIL_FRAGMENT) ) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });


        }  else if (requestCode == ACTION_SUBMIT_DOCUMENT) {
            // On confirm, the popup's submit data goes to SubmitAsyncTask, which zips the document
            // and calls zipFinished when done. A cancel closes this screen.
            if (resultCode == RESULT_OK) {
                String data2 = data.getStringExtra("DOCUMENT_ACTION_EXTRA_SUBMIT_DOCUMENT_DATA");
                // export current document
                SubmitAsyncTask zipTask = new SubmitAsyncTask(this, viewModel, this, data2);
                // initiate the zip-thread
                zipTask.execute(_document);
                _document.getStatus();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }

        }
    }

    /**
     * Success callback of DocumentsApi.importDocuments: shows the confirmation popup and marks the
     * document as submitted. It then removes the temporary zips and closes the progress dialog.
     */
    @Override
    public void onImportFinish() {

        //Build a new intent object
        Intent intent = new Intent(this, PopupActivity.class);
        // set the subfragment to show
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", SubmitDocumentConfirmationFragment.class.getName());
        intent.putExtra("POPUP_EXTRA_HIDE_BUTTON", true);
        // start the sub-popup
        startActivityForResult(intent, ACTION_SHOW_CONFIRMATION_FRAGMENT);

        updateDocumentStatusAfterSubmit();
        _document.getStatus();

        // delete zip files on successful import
        deleteZipFiles();
        dismissDialog();
    }

    void updateDocumentStatusAfterSubmit() {
        // The status change is saved through the view model so the submitted state persists.
        _document.setStatusToSubmitted();
        viewModel.update(_document);
    }

    /**
     * Failure callback of the import: shows the error popup and removes the zips, but leaves the
     * document status unchanged.
     */
    @Override
    public void onImportFail(Exception e) {
        //Build a new intent object
        Intent intent = new Intent(this, PopupActivity.class);
        // set the subfragment to show
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", SubmitDocumentErrorFragment.class.getName());
        intent.putExtra("POPUP_EXTRA_HIDE_BUTTON", true);
        // start the sub-popup
        startActivityForResult(intent, ACTION_SHOW_FAIL_FRAGMENT);

        deleteZipFiles();
        dismissDialog();
    }

    private void dismissDialog() {
        // Guarded so it can be called from onDestroy and both import callbacks, even when no
        // dialog was ever created.
        if(_dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }
    }

    private void deleteZipFiles() {
        // The view model holds the zip file list created by the submit task. Files already gone
        // are skipped.
        if (viewModel != null && viewModel.getZipFiles() != null) {
            for (File file : viewModel.getZipFiles()) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Read-only documents lose every editing action and the add-photo button; mailing stays
     * available.
     */
    private void disableActionsForReadOnly() {
        actionBar.disableRenameAction();
        actionBar.disableDeleteAction();
        actionBar.disableMoveAction();
        actionBar.disableSubmitAction();
        this.addPhotoImageButton.setVisibility(View.GONE);
    }

    /**
     * Delivered on the main thread, so the dialog views can be updated directly. Events that
     * arrive while no dialog is showing are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadProgress(final ApiProgressEvent event) {
        if (_dialog != null && _dialog.isShowing()) {

            AppTextView progressStatus = _dialog.findViewById(R.id.progress_status);
            ProgressBar progressBar = _dialog.findViewById(R.id.progress_bar);

            // The progress is cut to an int for the bar and the text. Byte counts use commons-io
            // display sizes, which round down, so 1536000 bytes shows as "1 MB".
            int progress = (int) event.getProgress();
            String status = String.format(Locale.getDefault(), //
                    getString(R.string.documents_submit_upload_progress_status), //
                    FileUtils.byteCountToDisplaySize(event.getCurrentFileBytesSent()), //
                    FileUtils.byteCountToDisplaySize(event.getCurrentFileTotalBytes()), //
                    progress);

            progressStatus.setText(status);
            progressBar.setProgress(progress);
        }

    }

    @Override
    public void zipFinished(final List<String> paths) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // create progress dialog and set the layout
                AlertDialog.Builder progressDialog = new AlertDialog.Builder(DocumentDetailPagerActivity.this);
                progressDialog.setView(R.layout.documents_submit_upload_progress);
                // create and show the final dialog
                _dialog = progressDialog.create();

                _dialog.show();

                // do the import to the server
                DocumentsApi.importDocuments(DocumentDetailPagerActivity.this, DocumentDetailPagerActivity.this, paths);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on resume because the photo count may have changed since the pager was built.
        removeNavigationArrowsIfSingleImage();
    }

    public void removeNavigationArrowsIfSingleImage() {
        // Arrows are hidden only for exactly one photo; zero photos, or a document not yet loaded,
        // keep them visible.
        if (_document != null && _document._photos != null && _document._photos.size() == 1) {
            pageControlLeft.setVisibility(View.GONE);
            pageControlRight.setVisibility(View.GONE);
        } else {
            pageControlLeft.setVisibility(View.VISIBLE);
            pageControlRight.setVisibility(View.VISIBLE);
        }
    }
}
