/*
 * Zips each document's photos into its own file and starts one send intent that carries a content
 * URI for every zip. The zips it returns go to the view model through the base class. If the
 * context is gone, nothing is zipped or shared and an empty list is returned.
 */
package de.i42.notfallapp2.documents.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.core.utils.ZipHelper;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ZipAsyncTask extends ActionAsyncTask {

    public ZipAsyncTask(Context context, DocumentViewModel viewModel) {
        super(context, viewModel);
    }

    @Override
    protected List<File> doInBackground(DocumentWithCategoryAndPhotos... documents) {
        List<File> zipFiles = new ArrayList<>();

        // The weak reference is empty once the context has been collected; in that case no work is
        // done and an empty list comes back.
        Context context = weakContext != null ? weakContext.get() : null;
        if (context != null) {
            try {
                // A single ACTION_SEND_MULTIPLE intent carries every zip, so the receiving app
                // gets all the documents in one action.
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("text/plain");
                ArrayList<Uri> uris = new ArrayList<>();

                for (DocumentWithCategoryAndPhotos document : documents) {
                    List<File> photoFiles = new ArrayList<>();

                    for (Photo photo : document.getPhotos()) {
                        File photoFile = new File(PhotoHelper.getPhotoPath(context, photo, false));
                        photoFiles.add(photoFile);
                    }

                    String zipFileName = ZipHelper.getURLEncodedZipFileName(document);
                    File zipFile = ZipHelper.getZipFile(context, zipFileName);

                    ZipHelper.zipFiles(photoFiles, zipFile);
                    // A FileProvider content URI lets the receiving app read the zip; the
                    // authority must name a FileProvider configured for this app with a path that
                    // covers the zip file.
                    Uri uri = FileProvider.getUriForFile(context, "de.mdm.hilferufbusiness.fileprovider",
                            zipFile);

                    uris.add(uri);
                    zipFiles.add(zipFile);
                }
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                context.startActivity(shareIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return zipFiles;
    }
}
