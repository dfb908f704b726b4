/*
 * Holds the state for adding and browsing documents and talks to the document database through
 * four DAOs taken in the constructor, which also seeds any missing categories from a raw resource
 * on a background thread. Photos being collected for a new document live in an in-memory LiveData
 * list that the UI observes, while writes such as update, delete and adding a photo to a stored
 * document each run on their own single-thread executor. For invoice submission,
 * resolveCategoryForInvoiceSubmission picks a category off the main thread, makes sure it exists
 * in the database, stores its id in categoryId and reports the outcome through the listener.
 */
package de.i42.notfallapp2.documents.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.CategoryWithDocuments;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.model.dao.CategoryDao;
import de.i42.notfallapp2.documents.model.dao.CategoryWithDocumentsDao;
import de.i42.notfallapp2.documents.model.dao.DocumentDao;
import de.i42.notfallapp2.documents.model.dao.DocumentWithCategoryAndPhotosDao;
import de.i42.notfallapp2.documents.model.db.DocumentDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DocumentViewModel extends AndroidViewModel {

    private DocumentDao documentDao;
    private DocumentWithCategoryAndPhotosDao documentWithCategoryAndPhotosDao;
    /**
     * Stays 0 until setCategory is called, either by the UI or by checkAndSetCategory after a
     * submission category is resolved.
     */
    private long categoryId;
    private CategoryDao categoryDao;
    /**
     * Created lazily by getPhotosLiveData; always reach it through that getter, since the field is
     * null until then.
     */
    private MutableLiveData<List<Photo>> photosLiveData;
    private List<File> zipFiles;
    private String documentName = "";
    private CategoryWithDocumentsDao categoryWithDocumentsDao;

    private InvoicesSubmissionCategoryResolverListener submissionCategoryResolverListener;
    /**
     * Name passed to the excluding query when shouldExcludeUserCategory is true.
     */
    private String userCategoryName = "documents_category_user_documents";
    private boolean shouldExcludeUserCategory = false;

    public DocumentViewModel(Application application) {
        super(application);

        DocumentDatabase db = DocumentDatabase.getInstance(application);
        this.categoryDao = db.categoryDao();
        this.documentDao = db.documentDao();
        this.categoryWithDocumentsDao = db.categoryWithDocumentsDao();
        this.documentWithCategoryAndPhotosDao = db.documentWithCategoryAndPhotosDao();
        addNewCategories(db, application);
    }

    /**
     * Runs the seeding on a fresh executor so the constructor returns without waiting for database
     * access; shutdown after submitting lets the one queued task finish and then frees the thread.
     */
    private void addNewCategories(DocumentDatabase documentDatabase, final Context context) {
        final CategoryDao categoryDao = documentDatabase.categoryDao();

        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Category> categories = Category.loadCategoryRawResource(context);
                // Inserts only categories whose id is not yet stored, so building the view model
                // again adds nothing twice and leaves existing rows untouched.
                for (int i = 0; i < categories.size(); i++) {
                    if(categoryDao.findCategoryById(categories.get(i).id) == null) {
                        categoryDao.insert(categories.get(i));
                    }
                }
            }
        });
        executor.shutdown();
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategory(long category) {
        this.categoryId = category;
    }

    public List<File> getZipFiles() {
        return zipFiles;
    }

    public void setZipFiles(List<File> zipFiles) {
        this.zipFiles = zipFiles;
    }

    public MutableLiveData<List<Photo>> getPhotosLiveData() {
        if (photosLiveData == null) {
            photosLiveData = new MutableLiveData<>();
        }

        return photosLiveData;
    }

    public LiveData<List<Category>> getCategories() {
        return categoryWithDocumentsDao.findAll();
    }

    /**
     * The flag picks the query: when set, categories named userCategoryName are left out,
     * otherwise all categories with their documents are returned.
     */
    public LiveData<List<CategoryWithDocuments>> getCategoriesWithDocuments() {

        if (shouldExcludeUserCategory) {
            return categoryWithDocumentsDao.findAllExcludingByName(userCategoryName);
        }
        return categoryWithDocumentsDao.findAllCategoriesWithDocuments();
    }

    public LiveData<DocumentWithCategoryAndPhotos> getDocumentById(long documentId) {
        return documentWithCategoryAndPhotosDao.findById(documentId);
    }

    /**
     * Unlike the single-id overload this returns a plain list, so the result comes straight from
     * the DAO call instead of through an observer.
     */
    public List<DocumentWithCategoryAndPhotos> getDocumentById(List<Long> documentIds) {
        return documentWithCategoryAndPhotosDao.getById(documentIds);
    }

    public LiveData<Category> getCategoryById(long categoryId) {
        return categoryWithDocumentsDao.findById(categoryId);
    }

    public LiveData<DocumentWithCategoryAndPhotos> getLastAddedDocument() {
        return documentDao.getLastAddedDocument();
    }

    /**
     * Appends to the current list, or to a new one when nothing has been set yet, then calls
     * setValue so observers are notified; LiveData requires setValue on the main thread.
     */
    public void addPhoto(Photo photo) {
        List<Photo> photos = getPhotosLiveData().getValue();
        if (photos == null) {
            photos = new ArrayList<>();
        }
        photos.add(photo);

        getPhotosLiveData().setValue(photos);
    }

    /**
     * Positions at or past the list size are ignored. The entry is removed and observers notified
     * before its files are deleted, so the UI no longer shows a photo whose files are gone.
     */
    public void deletePhoto(Context context, int position) {
        List<Photo> photos = getPhotosLiveData().getValue();
        if (photos != null) {
            if (position < photos.size()) {
                Photo photo = photos.get(position);
                photos.remove(position);

                getPhotosLiveData().setValue(photos);
                PhotoHelper.deletePhotoFiles(context, photo);
            }
        }
    }

    public void update (final DocumentWithCategoryAndPhotos document) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                documentWithCategoryAndPhotosDao.update(document);
            }
        });
    }

    /**
     * Photo files are deleted first and the database row afterwards, all on a background thread.
     */
    public void delete (final Context context, final DocumentWithCategoryAndPhotos document) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (Photo photo: document.getPhotos()) {
                    PhotoHelper.deletePhotoFiles(context, photo);
                }
                documentWithCategoryAndPhotosDao.delete(document);
            }
        });

    }

    /**
     * Same order as the single-document delete: every photo file of every document is removed,
     * then all rows go in one DAO call.
     */
    public void delete (final Context context, final List<DocumentWithCategoryAndPhotos> documents) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (DocumentWithCategoryAndPhotos document: documents) {
                    for (Photo photo: document.getPhotos()) {
                        PhotoHelper.deletePhotoFiles(context, photo);
                    }
                }
                documentWithCategoryAndPhotosDao.delete(documents);
            }
        });
    }

    public LiveData<List<DocumentWithCategoryAndPhotos>> getDocumentsByCategory(long categoryId) {
        return documentWithCategoryAndPhotosDao.findByCategory(categoryId);
    }

    public void addPhoto(
            final DocumentWithCategoryAndPhotos document,
            final Photo photo) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The photo gets the document's id before insertion so the new row is linked to
                // that document; the document is then updated as well.
                photo.documentId = document.getId();
                documentDao.insert(photo);
                documentWithCategoryAndPhotosDao.update(document);
            }
        });
    }

    /**
     * Runs on AsyncTask's background executor, so both listener callbacks arrive off the main
     * thread. The not-resolved callback is invoked without a null check, so a listener has to be
     * set before this is called.
     */
    public void resolveCategoryForInvoiceSubmission(final List<Category> categories) {
        AsyncTask.execute(() -> {
            Category category = resolveSubmissionCategoryId(categories);

            if (category != null) {
                checkAndSetCategory(category);
                return;
            }

            submissionCategoryResolverListener.onInvoicesSubmissionCategoryNotResolved();
        });
    }

    /**
     * A category named documents_category_invoices wins; otherwise the first entry is used, and
     * only an empty list gives null. Example: [A, B] with neither named that way yields A, while
     * [] yields null and triggers onInvoicesSubmissionCategoryNotResolved.
     */
    private Category resolveSubmissionCategoryId(List<Category> categories) {
        for (Category category : categories) {
            if (category.getName().equals("documents_category_invoices")) { // match by name for local used categories
                return category;
            }
        }

        if (categories.size() > 0) {
            return categories.get(0);
        }

        return null;
    }

    /**
     * Inserting a missing category first means the id stored by setCategory always refers to a row
     * in the database before the listener is told the category is resolved.
     */
    private void checkAndSetCategory(Category category) {
        if (!categoryDao.existsById(category.id)) {
            categoryDao.insert(category);
        }
        setCategory(category.id);

        if (submissionCategoryResolverListener != null) {
            submissionCategoryResolverListener.onInvoicesSubmissionCategoryResolved();
        }
    }

    public void setSubmissionCategoryResolverListener(InvoicesSubmissionCategoryResolverListener submissionCategoryResolver) {
        this.submissionCategoryResolverListener = submissionCategoryResolver;
    }

    public interface InvoicesSubmissionCategoryResolverListener {
        void onInvoicesSubmissionCategoryResolved();
        void onInvoicesSubmissionCategoryNotResolved();
    }

    public void setShouldExcludeUserCategory(boolean shouldExcludeUserCategory) {
        this.shouldExcludeUserCategory = shouldExcludeUserCategory;
    }
}
