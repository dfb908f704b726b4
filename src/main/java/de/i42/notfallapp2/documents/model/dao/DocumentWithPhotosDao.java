package de.i42.notfallapp2.documents.model.dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import de.i42.notfallapp2.documents.model.DocumentWithPhotos;

@Dao
public interface DocumentWithPhotosDao {

    /**
     * Returns null when no document has that id.
     */
    @Transaction
    @Query("SELECT * FROM document WHERE id = :id")
    DocumentWithPhotos getDocumentWithPhotos(long id);
}
