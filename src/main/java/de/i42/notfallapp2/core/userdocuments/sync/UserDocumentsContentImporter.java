/*
 * Downloads the content of a queue of listed documents one at a time. Each one is stored as a
 * read-only local document in the given user category, with a single photo rendered from its PDF.
 * pullAndDownload takes the head of the list, remembers it as currentDocument and requests its
 * bytes. Both callbacks then store or record that document and call pullAndDownload again, so a
 * new request only starts after the previous one has answered. Failed documents collect in
 * notImportedDocuments, and once the queue is empty the listener hears either success or that
 * list.
 */
package de.i42.notfallapp2.core.userdocuments.sync;

import android.content.Context;
import android.graphics.Bitmap;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.userdocuments.api.UserDocumentsClient;
import de.i42.notfallapp2.core.userdocuments.api.model.Document;
import de.i42.notfallapp2.core.utils.ExternalContentHelper;
import de.i42.notfallapp2.core.utils.Pdf2JpgConverter;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.model.dao.DocumentDao;
import de.i42.notfallapp2.documents.model.dao.PhotoDao;
import de.i42.notfallapp2.documents.model.db.DocumentDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class UserDocumentsContentImporter implements UserDocumentsClient.DocContentListener {

    private UserDocumentsClient apiClient;
    private Context context;
    /**
     * The caller's list is used as the queue itself; pullAndDownload removes from it, so it is
     * emptied as the import proceeds.
     */
    private List<Document> documents;
    private long userCategoryId;
    /**
     * The document whose content request is in flight; the callbacks carry only bytes or an
     * exception, so they read the document from here.
     */
    private Document currentDocument;
    private UserDocumentsContentImporterListener listener;
    private List<Document> notImportedDocuments;

    public UserDocumentsContentImporter(Context context, UserDocumentsClient apiClient, List<Document> documents, long userCategoryId) {
        this.context = context;
        this.apiClient = apiClient;
        this.documents = documents;
        this.userCategoryId = userCategoryId;
        notImportedDocuments = new ArrayList<>();
    }

    public void doWork() throws IOException {
        pullAndDownload();
    }

    public void setListener(UserDocumentsContentImporterListener listener) {
        this.listener = listener;
    }

    void pullAndDownload() {
        // Example: with three documents, three requests run in turn; on the fourth call the list
        // is empty and the listener is told the outcome. With no listener set, the run ends
        // without notice.
        if(documents.size() > 0) {
            Document document = documents.remove(0);
            currentDocument = document;
            apiClient.documentContent(document.serverId, this);
        } else if(listener != null) {
            // A single failed document is enough to report the failure list instead of success.
            if(!notImportedDocuments.isEmpty()) {
                listener.onUserDocumentsContentListenerFinishWithNotImportedDocuments(notImportedDocuments);
            } else {
                listener.onUserDocumentsContentListenerSuccess();
            }
        }
    }

    /**
     * An IOException while writing or converting deletes the PDF file. The document is added to
     * notImportedDocuments, and no rows are written because the save runs last.
     */
    void onBytesReceived(byte[] bytes, Document doc) {
        // The local copy takes the listed name and readOnly = 1; the server id is not stored on
        // it.
        de.i42.notfallapp2.documents.model.Document document = createDocument(doc);
        Photo photo = createPhoto();

        try {
            // The PDF has to be on disk before it can be converted, and the photo files are
            // created before the rows that refer to them are saved.
            Bitmap bitmap = createPDFBitmapForDocumentWithBytes(document, bytes);
            createFilesForPhotoWithBitmap(photo, bitmap);
            saveDocumentWithPhoto(document, photo);
        } catch (IOException e) {
            ExternalContentHelper.deleteExternalContentFile(context, document.uuid);
            notImportedDocuments.add(doc);
        }
    }

    private de.i42.notfallapp2.documents.model.Document createDocument(Document doc) {
        de.i42.notfallapp2.documents.model.Document document = new de.i42.notfallapp2.documents.model.Document();
        document.name = doc.name;
        document.readOnly = 1;
        return document;
    }

    private Photo createPhoto() {
        Photo photo = new Photo();
        // A random UUID names the photo files, and isPortrait is set to true for every imported
        // document.
        photo.uuid = UUID.randomUUID().toString();
        photo.isPortrait = true;
        return photo;
    }

    /**
     * synchronized locks this importer instance; the full-size bitmap is written to the temp
     * directory as uuid + suffix before the thumbnail, downsized and move steps, which run with
     * the photo only after that file exists.
     */
    private synchronized void createFilesForPhotoWithBitmap(Photo photo, Bitmap bitmap) throws IOException {
        String tempFileNameSuffix = context.getString(R.string.documents_image_suffix);
        File tempDirectory = PhotoHelper.getTempStorageDirectory(context);

        File fullSizeTempPhotoFile = new File(tempDirectory.getAbsolutePath(), photo.uuid + tempFileNameSuffix);

        PhotoHelper.writeBitmapToPath(bitmap, fullSizeTempPhotoFile.getAbsolutePath());
        PhotoHelper.createThumbnailFile(context, photo);
        PhotoHelper.createDownsizedPhotoFile(context, photo);
        PhotoHelper.moveTempPhotoFiles(context);
    }

    private Bitmap createPDFBitmapForDocumentWithBytes(de.i42.notfallapp2.documents.model.Document document, byte[] bytes) throws IOException {
        // Writes the bytes as an external content file keyed by the document's uuid, then converts
        // that file's path into a bitmap.
        File pdf = ExternalContentHelper.createExternalContentFile(context, document.uuid, bytes);
        return Pdf2JpgConverter.createBitmap(pdf.getAbsolutePath());
    }

    private void saveDocumentWithPhoto(de.i42.notfallapp2.documents.model.Document document, Photo photo) {
        DocumentDatabase db  = DocumentDatabase.getInstance(context);
        PhotoDao photoDao = db.photoDao();
        DocumentDao documentDao = db.documentDao();

        // Inserts the document, linked to userCategoryId, together with its single photo in one
        // DAO call.
        documentDao.insertDocumentWithCategoryAndPhotos(document, userCategoryId, new ArrayList<Photo>() {{ add(photo); }});

        // After the insert, the document's created date and the photo's created and updated dates
        // are set to new Date(0), the epoch, and written back with separate updates.
        document.created = new Date(0);
        documentDao.update(document);

        photo.created = new Date(0);
        photo.updated = new Date(0);
        photoDao.update(photo);
    }

    @Override
    public void onDocConetntSuccess(byte[] bytes) {
        // The content is stored before moving on; an IOException is handled inside
        // onBytesReceived, so the queue continues in that case.
        onBytesReceived(bytes, currentDocument);
        pullAndDownload();
    }

    @Override
    public void onFail(Exception e) {
        // A failed download is recorded and does not stop the remaining downloads.
        notImportedDocuments.add(currentDocument);
        pullAndDownload();
    }


    public interface UserDocumentsContentImporterListener {
        void onUserDocumentsContentListenerFinishWithNotImportedDocuments(List<Document> notImportedDocuments);
        void onUserDocumentsContentListenerSuccess();
    }
}
