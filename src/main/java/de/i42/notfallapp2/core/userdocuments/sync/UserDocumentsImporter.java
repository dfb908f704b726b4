/*
 * Syncs the local user-documents category with the server list, matching documents by name.
 * scheduleUserDocumentWork requests the list. onListDocumentsSuccess then deletes local documents
 * in that category whose name is not listed and hands the listed documents missing locally to a
 * UserDocumentsContentImporter. That importer's outcome is forwarded to this class's listener. A
 * failed list request reports onCannotDownloadDocumentsList, and an empty import list reports
 * success straight away.
 */
package de.i42.notfallapp2.core.userdocuments.sync;

import android.content.Context;

import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.userdocuments.api.UserDocumentsClient;
import de.i42.notfallapp2.core.userdocuments.api.model.Document;
import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.db.DocumentDatabase;
import de.i42.notfallapp2.userdocuments.UserDocumentsClientConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserDocumentsImporter implements UserDocumentsClient.ListDocumentsListener, UserDocumentsContentImporter.UserDocumentsContentImporterListener {

    Context context;
    UserDocumentsImporterListener listener;

    public UserDocumentsImporter(Context context) {
        this.context = context;
    }

    /**
     * Builds a client from the current User and starts the list request; everything else continues
     * in the callbacks below.
     */
    public void scheduleUserDocumentWork(){
        User user = User.getInstance(context);
        UserDocumentsClientConfiguration configuration = new UserDocumentsClientConfiguration(user, context);
        UserDocumentsClient client = new UserDocumentsClient(configuration);

        client.listDocuments(this);
    }

    @Override
    public void onListDocumentsSuccess(List<Document> downloadedDocuments) {
        // The local list is read before cleaning, and the import check reuses it. The deleted rows
        // do not change that check, because their names are by definition absent from the server
        // list.
        List<de.i42.notfallapp2.documents.model.Document> userDBDocuments = getUserDBDocuments();

        cleanDBDocuments(downloadedDocuments, userDBDocuments);
        // Example: the server lists A and B and local holds B and C; C is deleted, A is imported,
        // and B is left alone.
        List<Document> documentsToImport = findDocumentsToImport(downloadedDocuments, userDBDocuments);
        if(documentsToImport.isEmpty()) {
            if(listener != null)
                listener.onUserDocumentsImporterListenerSuccess();
            return;
        }

        User user = User.getInstance(context);
        UserDocumentsClientConfiguration configuration = new UserDocumentsClientConfiguration(user, context);
        UserDocumentsClient client = new UserDocumentsClient(configuration);
        long userCategoryId = getUserCategoryId();

        UserDocumentsContentImporter importer = new UserDocumentsContentImporter(context, client, documentsToImport, userCategoryId);
        importer.setListener(this);

        // doWork only starts the first content request; completion arrives later through the
        // content listener methods at the end of this class, and an IOException is only printed.
        try {
            importer.doWork();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Exception e) {
        if(listener != null)
            listener.onCannotDownloadDocumentsList();
    }

    public void setListener(UserDocumentsImporterListener listener) {
        this.listener = listener;
    }

    private long getUserCategoryId(){
        // Takes the first category matching this name; -1 means none exists, and
        // getUserDBDocuments then treats the local list as empty.
        List<Category> categories = getDocumentDatabase(context).categoryDao().findUserCategoryByName("documents_category_user_documents");
        if(categories.size() > 0){
            return categories.get(0).id;
        }else {
            return -1;
        }
    }

    private void cleanDBDocuments(List<Document> downloadedDocuments, List<de.i42.notfallapp2.documents.model.Document> dbDocuments) {
        List<de.i42.notfallapp2.documents.model.Document> documentsToDelete = findDBDocumentsToDelete(downloadedDocuments, dbDocuments);

        if(documentsToDelete.isEmpty()) return;

        UserDocumentsImportCleaner cleaner = new UserDocumentsImportCleaner(context);
        cleaner.setDocumentsToDelete(documentsToDelete);
        // run is called directly, so the deletions finish on the current thread before any import
        // starts.
        cleaner.run();
    }

    private List<de.i42.notfallapp2.documents.model.Document> findDBDocumentsToDelete(List<Document> downloadedDocuments, List<de.i42.notfallapp2.documents.model.Document> dbDocuments) {
        List<de.i42.notfallapp2.documents.model.Document> deletionList = new ArrayList<>();

        if(dbDocuments.isEmpty()) return deletionList;

        for(de.i42.notfallapp2.documents.model.Document dbDocument: dbDocuments) {
            boolean toDelete = true;
            for(Document document: downloadedDocuments) {
                // Matching uses exact, case-sensitive name equality, never ids. Duplicate names
                // collapse: two listed documents named X and one local X means nothing is deleted
                // or imported for X.
                if(dbDocument.name.equals(document.name)) {
                    toDelete = false;
                    break;
                }
            }

            if(toDelete) deletionList.add(dbDocument);
        }

        return deletionList;
    }

    private List<Document> findDocumentsToImport(List<Document> downloadedDocuments, List<de.i42.notfallapp2.documents.model.Document> dbDocuments) {
        List<Document> importList = new ArrayList<>();

        for(Document document : downloadedDocuments) {
            boolean toImport = true;
            for(de.i42.notfallapp2.documents.model.Document dbDocument: dbDocuments) {
                // The reverse check: a listed document is queued only if no local document has its
                // name.
                if(dbDocument.name.equals(document.name)) {
                    toImport = false;
                    break;
                }
            }

            if(toImport) importList.add(document);
        }

        return importList;
    }

    private DocumentDatabase getDocumentDatabase(Context context){
        return DocumentDatabase.getInstance(context);
    }

    private List<de.i42.notfallapp2.documents.model.Document> getUserDBDocuments() {
        DocumentDatabase db = getDocumentDatabase(context);
        long userCategoryId = getUserCategoryId();

        if(userCategoryId == -1) return new ArrayList<de.i42.notfallapp2.documents.model.Document>();
        return db.documentDao().findByCategoryId(userCategoryId);
    }

    public interface UserDocumentsImporterListener {
        void onUserDocumentsImoporterListenerFinishWithNotImporterdDocuments(List<Document> notImportedDocuments);
        void onUserDocumentsImporterListenerSuccess();
        void onCannotDownloadDocumentsList();
    }

    /**
     * Both content outcomes are passed through unchanged; without a listener they are dropped.
     */
    @Override
    public void onUserDocumentsContentListenerSuccess() {
        if(listener != null)
            listener.onUserDocumentsImporterListenerSuccess();
    }

    @Override
    public void onUserDocumentsContentListenerFinishWithNotImportedDocuments(List<Document> notImportedDocuments) {
        if(listener != null)
            listener.onUserDocumentsImoporterListenerFinishWithNotImporterdDocuments(notImportedDocuments);
    }
}
