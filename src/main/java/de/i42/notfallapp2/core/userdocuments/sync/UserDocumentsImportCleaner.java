/*
 * Runnable that deletes a given set of local documents along with their files. For each document
 * it loads the photos and removes the external content file. It then deletes every photo row with
 * its photo files, and the document row last. setDocumentsToDelete must be called before run,
 * because documentsToDelete starts null and the loop reads it directly.
 */
package de.i42.notfallapp2.core.userdocuments.sync;

import android.content.Context;

import de.i42.notfallapp2.core.utils.ExternalContentHelper;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.documents.model.DocumentWithPhotos;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.model.db.DocumentDatabase;

import java.util.List;

class UserDocumentsImportCleaner implements Runnable {

    private Context context;
    List<Document> documentsToDelete;

    public UserDocumentsImportCleaner(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        DocumentDatabase db = DocumentDatabase.getInstance(context);

        for(Document document: documentsToDelete) {
            // Photos are read before anything of this document is deleted.
            DocumentWithPhotos documentWithPhotos = db.documentWithPhotosDao().getDocumentWithPhotos(document.id);
            ExternalContentHelper.deleteExternalContentFile(context, document.uuid);

            for(Photo photo: documentWithPhotos.photos) {
                db.photoDao().delete(photo);
                PhotoHelper.deletePhotoFiles(context, photo);
            }

            db.documentDao().delete(document);
        }
    }

    public void setDocumentsToDelete(List<Document> documentsToDelete) {
        this.documentsToDelete = documentsToDelete;
    }
}
