/*
 * Room access to documents loaded together with their category and photos. It offers LiveData for
 * the screens and a plain list for one-off reads. Writes touch only the document row and its photo
 * rows: update stamps the updated time before writing the row, and delete removes the photos
 * before the document. The list delete repeats this for each document in turn.
 */
package de.i42.notfallapp2.documents.model.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;

import java.util.Date;
import java.util.List;

/**
 * Documents together with their category and photos.
 */
@Dao
public abstract class DocumentWithCategoryAndPhotosDao {

    @Transaction
    @Query("SELECT * FROM document WHERE id = :id")
    public abstract LiveData<DocumentWithCategoryAndPhotos> findById(long id);

    /**
     * Overload taking a list: ids that are not in the table are skipped, and the result has no
     * fixed order because the query has no ORDER BY.
     */
    @Transaction
    @Query("SELECT * FROM document WHERE id IN (:ids)")
    public abstract LiveData<List<DocumentWithCategoryAndPhotos>> findById(List<Long> ids);

    @Transaction
    @Query("SELECT * FROM document WHERE category_id = :categoryId")
    public abstract LiveData<List<DocumentWithCategoryAndPhotos>> findByCategory(long categoryId);

    /**
     * Blocking counterpart of the list findById. Room rejects such calls on the main thread unless
     * the database was built to allow them.
     */
    @Transaction
    @Query("SELECT * FROM document WHERE id IN (:ids)")
    public abstract List<DocumentWithCategoryAndPhotos> getById(List<Long> ids);

    @Update
    abstract void _update(Document document);

    /**
     * Writes the document row (name, category, status) and sets updated; created stays.
     */
    public void update(DocumentWithCategoryAndPhotos document) {
        // The timestamp is written into the passed object, so the caller sees the new value after
        // the call.
        document._document.updated = new Date(System.currentTimeMillis());
        _update(document._document);
    }

    @Delete
    abstract void _delete(Document document);

    /**
     * photo.document_id references the document, so its photo rows go first.
     */
    @Query("DELETE FROM photo WHERE document_id = :documentId")
    abstract void _deletePhotos(long documentId);

    public void delete(DocumentWithCategoryAndPhotos document) {
        _deletePhotos(document.getId());
        _delete(document._document);
    }

    public void delete(List<DocumentWithCategoryAndPhotos> documents) {
        for (DocumentWithCategoryAndPhotos document : documents) {
            // Each document gets its own photo delete and row delete; an empty list deletes
            // nothing.
            delete(document);
        }
    }
}
