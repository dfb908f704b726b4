/*
 * Supplies a screen that moves documents between categories with read access to categories and
 * documents through two DAOs and keeps the chosen target category id in memory. The queries return
 * LiveData for observers, and the selected id is only stored here, not written anywhere.
 */
package de.i42.notfallapp2.documents.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.dao.CategoryDao;
import de.i42.notfallapp2.documents.model.dao.DocumentWithCategoryAndPhotosDao;
import de.i42.notfallapp2.documents.model.db.DocumentDatabase;

import java.util.List;

public class MoveDocumentViewModel extends AndroidViewModel {

    private DocumentWithCategoryAndPhotosDao documentWithCategoryAndPhotosDao;
    /**
     * Defaults to 0 until setCategory is called.
     */
    private long categoryId;
    private CategoryDao categoryDao;

    public MoveDocumentViewModel(Application application) {
        super(application);

        DocumentDatabase db = DocumentDatabase.getInstance(application);
        this.categoryDao = db.categoryDao();
        this.documentWithCategoryAndPhotosDao = db.documentWithCategoryAndPhotosDao();
    }

    public LiveData<List<Category>> getCategories() {
        // Reads categories from categoryDao, whereas DocumentViewModel.getCategories goes through
        // categoryWithDocumentsDao.
        return categoryDao.findAll();
    }

    public LiveData<DocumentWithCategoryAndPhotos> getDocumentById(long documentId) {
        return documentWithCategoryAndPhotosDao.findById(documentId);
    }

    public LiveData<List<DocumentWithCategoryAndPhotos>> getDocumentById(List<Long> documentIds) {
        return documentWithCategoryAndPhotosDao.findById(documentIds);
    }

    public void setCategory(long category) {
        this.categoryId = category;
    }

    public long getCategory() {
        return categoryId;
    }
}
