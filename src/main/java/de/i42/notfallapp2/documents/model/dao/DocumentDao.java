package de.i42.notfallapp2.documents.model.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;

import java.util.Date;
import java.util.List;

@Dao
public abstract class DocumentDao {

    @Insert
    abstract long _insert(Document document);

    @Insert
    public abstract long insert(Photo photo);

    @Update
    public abstract void update(Document document);

    @Delete
    public abstract void delete(Document document);

    @Query("SELECT * FROM document WHERE category_id = :categoryId")
    public abstract List<Document> findByCategoryId(long categoryId);

    @Query("SELECT * FROM document")
    public abstract List<Document> findAllDocuments();

    /**
     * Emits null while there is no document.
     */
    @Transaction
    @Query("SELECT * FROM document ORDER BY created DESC LIMIT 1")
    public abstract LiveData<DocumentWithCategoryAndPhotos> getLastAddedDocument();

    /**
     * Inserts the document into the category and its photos in one transaction. The generated ids
     * are written back into the passed document and photos, so they can be updated afterwards.
     *
     * @return the id of the new document
     */
    @Transaction
    public long insertDocumentWithCategoryAndPhotos(Document document, long categoryId, List<Photo> photos) {
        Date now = new Date(System.currentTimeMillis());
        document.categoryId = categoryId;
        document.created = now;
        document.updated = now;
        document.id = _insert(document);

        for (Photo photo : photos) {
            photo.documentId = document.id;
            if (photo.created == null) {
                photo.created = now;
                photo.updated = now;
            }
            photo.id = insert(photo);
        }
        return document.id;
    }
}
