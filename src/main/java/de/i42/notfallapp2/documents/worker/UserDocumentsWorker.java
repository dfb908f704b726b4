/*
 * Runs the user documents import as a WorkManager job and turns the importer's listener callbacks
 * into the job's result. The constructor registers itself as the importer's listener and records
 * its work id in Preferences; startWork creates the future before starting the import, so each
 * callback has a future to complete. Every callback sets the future to success or failure and then
 * removes the stored work id.
 */
package de.i42.notfallapp2.documents.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import de.i42.notfallapp2.core.userdocuments.api.model.Document;
import de.i42.notfallapp2.core.userdocuments.sync.UserDocumentsImporter;
import de.i42.notfallapp2.core.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class UserDocumentsWorker
        extends ListenableWorker implements UserDocumentsImporter.UserDocumentsImporterListener {

    /**
     * Preferences key that holds the running worker's id; it is written in the constructor and
     * removed by cleanUp when the work finishes.
     */
    public static final String PREF_KEY_WORK_ID = "user_documents_importer_worker_id";
    /**
     * Used for both failure shapes: a single message string, or an array of names of documents
     * that were not imported, so readers of the output data must handle both types.
     */
    public static final String RESULT_KEY_ERROR = "error";

    UserDocumentsImporter importer;
    /**
     * Created in startWork; the listener callbacks assume it exists, so they must not fire before
     * startWork has run.
     */
    SettableFuture<Result> future;
    Context context;

    public UserDocumentsWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;

        this.importer = new UserDocumentsImporter(context);
        importer.setListener(this);
        Preferences.set(PREF_KEY_WORK_ID, this.getId().toString(), context);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        future = SettableFuture.create();
        // The result comes back later through a listener callback, not as a return value, so the
        // returned future stays pending until one of those callbacks sets it.
        importer.scheduleUserDocumentWork();

        return future;
    }

    void cleanUp() {
        Preferences.remove(PREF_KEY_WORK_ID, context);
    }

    @Override
    public void onCannotDownloadDocumentsList() {
        Data outputData = new Data.Builder()
                .putString(RESULT_KEY_ERROR, "Cannot download documents list")
                .build();

        future.set(Result.failure(outputData));
        cleanUp();
    }

    @Override
    public void onUserDocumentsImporterListenerSuccess() {
        future.set(Result.success());
        cleanUp();
    }

    @Override
    public void onUserDocumentsImoporterListenerFinishWithNotImporterdDocuments(List<Document> documents) {
        // Collects the name of each document that failed to import; the list is stored as a string
        // array under RESULT_KEY_ERROR.
        List<String> not_imported = new ArrayList<>();
        for (Document document : documents) {
            not_imported.add(document.name);
        }

        Data outputData = new Data.Builder()
                .putStringArray(RESULT_KEY_ERROR, not_imported.toArray(new String[0]))
                .build();

        future.set(Result.failure(outputData));
        cleanUp();
    }
}
