/*
 * Base background task for document actions. Before it runs, it shows a progress dialog with the
 * zipping text. A subclass builds a list of files in doInBackground, and afterwards the dialog is
 * closed and the list is handed to the view model. The context is held weakly so a pending task
 * does not keep an activity alive. The dialog field is written in onPreExecute and read in
 * onPostExecute, both on the main thread.
 */
package de.i42.notfallapp2.documents.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class ActionAsyncTask extends AsyncTask<DocumentWithCategoryAndPhotos, Void, List<File>> {

    protected WeakReference<Context> weakContext;
    protected DocumentViewModel viewModel;

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it has to exist before the task
     * finishes.
     */
    protected Dialog dialog;

    public ActionAsyncTask(Context context, DocumentViewModel viewModel) {
        weakContext = new WeakReference<>(context);
        this.viewModel = viewModel;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (weakContext != null) {
            LayoutInflater inflater = (LayoutInflater)weakContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.progress_dialog, null);

            AppTextView textView = dialogView.findViewById(R.id.progress_text);
            textView.setText(R.string.documents_mail_zipping_progress_text);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(weakContext.get());
            alertDialog.setView(dialogView);
            dialog = alertDialog.create();
            dialog.show();
        }
    }

    /**
     * The default result is null, and onPostExecute passes it to the view model unchanged;
     * subclasses override this method to build the files.
     */
    @Override
    protected List<File> doInBackground(DocumentWithCategoryAndPhotos... documents) {
        return null;
    }

    /**
     * Runs on the main thread after doInBackground; the result replaces the view model's zip
     * files, even when it is null or empty.
     */
    @Override
    protected void onPostExecute(List<File> zipFiles) {
        super.onPostExecute(zipFiles);
        dialog.dismiss();
        if (viewModel != null) {
            viewModel.setZipFiles(zipFiles);
        }
    }
}
