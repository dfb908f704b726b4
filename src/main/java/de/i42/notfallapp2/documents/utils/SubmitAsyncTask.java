/*
 * Builds the files for a submission: first a JSON file from the given string, then one zip of
 * photo files per document, recording every path in order. The base class shows the progress
 * dialog and hands the zips to the view model. This class then calls the listener with the path
 * list, unless an IOException stopped the work.
 */
package de.i42.notfallapp2.documents.utils;

import android.content.Context;

import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.core.utils.ZipHelper;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SubmitAsyncTask extends ActionAsyncTask {

    /**
     * Receives the JSON file path first, followed by one zip path per document in input order.
     */
    public interface OnZipListener {
        void zipFinished(List<String> submitFilePathList);
    }

    private OnZipListener listener;
    private List<String> submitFilePaths;
    private String json;
    /**
     * Set on the background thread when an I/O step throws, and read in onPostExecute after
     * doInBackground has returned, to skip the listener call.
     */
    private boolean failed;

    public SubmitAsyncTask(Context context, DocumentViewModel viewModel, OnZipListener listener, String json) {
        super(context, viewModel);
        this.listener = listener;
        this.json = json;
    }

    @Override
    protected List<File> doInBackground(DocumentWithCategoryAndPhotos... documents) {
        List<File> zipFiles = new ArrayList<>();

        if (weakContext != null) {
            try {
                submitFilePaths = new ArrayList<>();

                File jsonFile = SubmitDocumentsHelper.createJsonFile(weakContext.get(), json);
                // The JSON path is added before any zip, so index 0 of the list the listener
                // receives is always the JSON file.
                submitFilePaths.add(jsonFile.getAbsolutePath());

                for (DocumentWithCategoryAndPhotos document : documents) {
                    List<File> photoFiles = new ArrayList<>();

                    // Each photo is mapped to its stored file path; a document with no photos is
                    // zipped from an empty list.
                    for (Photo photo : document.getPhotos()) {
                        File photoFile = new File(PhotoHelper.getPhotoPath(weakContext.get(), photo, false));
                        photoFiles.add(photoFile);
                    }

                    String zipFileName = ZipHelper.getURLEncodedZipFileName(document);
                    File zipFile = ZipHelper.getZipFile(weakContext.get(), zipFileName);

                    ZipHelper.zipFiles(photoFiles, zipFile);

                    submitFilePaths.add(zipFile.getAbsolutePath());
                    zipFiles.add(zipFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            }
        }
        return zipFiles;
    }

    @Override
    protected void onPostExecute(List<File> zipFiles) {
        // The base call dismisses the dialog and stores the zips before the listener runs.
        super.onPostExecute(zipFiles);

        if (listener != null && !failed) {
            listener.zipFinished(submitFilePaths);
        }
    }
}
