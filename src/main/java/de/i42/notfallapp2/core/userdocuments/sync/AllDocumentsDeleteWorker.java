/*
 * Background WorkManager task that removes every locally stored document together with its files.
 * For each document it loads its photos and deletes the document's external content file. It then
 * deletes each photo row with its photo files, and finally the document row. Once the loop has
 * finished, the work reports success.
 */
package de.i42.notfallapp2.core.userdocuments.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.i42.notfallapp2.core.utils.ExternalContentHelper;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.documents.model.DocumentWithPhotos;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.model.db.DocumentDatabase;

import java.util.List;

public class AllDocumentsDeleteWorker extends Worker {

    public AllDocumentsDeleteWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        deleteAllDocuments();

        return Result.success();
    }

    void deleteAllDocuments(){
        Context context = getApplicationContext();
        DocumentDatabase database = DocumentDatabase.getInstance(context);
        List<Document> allDocuments = database.documentDao().findAllDocuments();

        for(Document document: allDocuments) {
            // Photos are fetched by document id before any deletion for that document, so the list
            // still reflects the stored rows.
            DocumentWithPhotos documentWithPhotos = database.documentWithPhotosDao().getDocumentWithPhotos(document.id);
            ExternalContentHelper.deleteExternalContentFile(context, document.uuid);

            for(Photo photo: documentWithPhotos.photos) {
                database.photoDao().delete(photo);
                PhotoHelper.deletePhotoFiles(context, photo);
            }

            // The document row is deleted last, after its content file and all of its photos.
            database.documentDao().delete(document);
        }
    }
}
