/*
 * Saves a new document on a background thread from the view model's current name, category and
 * photos, then opens the detail pager on the new row. On the main thread, temp photo files are
 * moved first and a non-cancelable progress dialog is shown. The insert returns the new id, and
 * onPostExecute puts that id into an intent extra together with the submit-invoice flag.
 */
package de.i42.notfallapp2.documents.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.documents.activity.DocumentDetailPagerActivity;
import de.i42.notfallapp2.documents.activity.OptionPickerActivity;
import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.documents.model.dao.DocumentDao;
import de.i42.notfallapp2.documents.model.db.DocumentDatabase;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;

import java.lang.ref.WeakReference;

public class CreateDocumentAsyncTask extends AsyncTask<Void, Void, Long> {


    protected WeakReference<Context> weakContext;
    protected DocumentViewModel viewModel;
    protected Dialog dialog;

    /**
     * Forwarded unchanged to the detail screen under the OptionPickerActivity submit-invoice extra
     * key.
     */
    Boolean isItSubmitInvoice;

    public CreateDocumentAsyncTask(Context context, DocumentViewModel viewModel, Boolean isItSubmitInvoice) {
        weakContext = new WeakReference<>(context);
        this.viewModel = viewModel;
        this.isItSubmitInvoice = isItSubmitInvoice;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (weakContext != null) {
            // The temp photo files are moved here, before doInBackground starts, so the move is
            // complete before the database insert begins.
            PhotoHelper.moveTempPhotoFiles(weakContext.get());

            LayoutInflater inflater = (LayoutInflater)weakContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.progress_dialog, null);

            AppTextView textView = dialogView.findViewById(R.id.progress_text);
            textView.setText(R.string.documents_create_progress_text);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(weakContext.get());
            alertDialog.setView(dialogView);
            dialog = alertDialog.create();
            // Not cancelable, so neither the back key nor a touch outside can close it while the
            // insert runs; only onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected Long doInBackground(Void... voids) {
        Context context = weakContext.get();
        DocumentDatabase documentDatabase = DocumentDatabase.getInstance(context);
        DocumentDao documentDao = documentDatabase.documentDao();
        Document document = new Document();

        // An empty name falls back to the default-name string resource; for example "" is
        // replaced, but " " is not empty and is kept as typed.
        if (viewModel.getDocumentName().isEmpty()) {
            document.name = context.getString(R.string.documents_doc_default_name);
        } else {
            document.name = viewModel.getDocumentName();
        }

        // The DAO inserts the document with the selected category id and whatever photo list the
        // LiveData holds at this moment, and returns the new document id that is used for
        // navigation.
        return documentDao.insertDocumentWithCategoryAndPhotos(document, viewModel.getCategoryId(), viewModel.getPhotosLiveData().getValue());
    }

    @Override
    protected void onPostExecute(Long documentId) {
        super.onPostExecute(documentId);

        Context context = weakContext.get();
        if (context != null) {
            Intent intent = new Intent(context, DocumentDetailPagerActivity.class);
            // The detail pager reads this extra to open on the document just created.
            intent.putExtra("DOCUMENT_DETAIL_PAGER_EXTRA_DOCUMENT_ID", documentId);
            intent.putExtra(OptionPickerActivity.EXTRA_IS_IT_SUBMIT_INVOICE, isItSubmitInvoice);
            context.startActivity(intent);
            // Dismissing a dialog whose activity window is finishing or destroyed can throw, so
            // the dialog is closed only while its window still exists.
            boolean windowGone = context instanceof Activity
                    && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
            if (dialog != null && dialog.isShowing() && !windowGone) {
                dialog.dismiss();
            }
        }
    }
}
