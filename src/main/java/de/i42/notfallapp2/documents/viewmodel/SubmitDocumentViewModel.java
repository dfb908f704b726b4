/*
 * Gives a document submission screen read access to documents, each with its category and photos,
 * looked up by a list of ids. The lookup comes back as LiveData, so the screen observes the result
 * and nothing is loaded until the query delivers it.
 */
package de.i42.notfallapp2.documents.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.dao.DocumentWithCategoryAndPhotosDao;
import de.i42.notfallapp2.documents.model.db.DocumentDatabase;

import java.util.List;

public class SubmitDocumentViewModel extends AndroidViewModel {

    private DocumentWithCategoryAndPhotosDao documentWithCategoryAndPhotosDao;

    public SubmitDocumentViewModel(Application application) {
        super(application);

        DocumentDatabase db = DocumentDatabase.getInstance(application);
        this.documentWithCategoryAndPhotosDao = db.documentWithCategoryAndPhotosDao();
    }

    public LiveData<List<DocumentWithCategoryAndPhotos>> getDocumentById(List<Long> documentIds) {
        return documentWithCategoryAndPhotosDao.findById(documentIds);
    }
}
