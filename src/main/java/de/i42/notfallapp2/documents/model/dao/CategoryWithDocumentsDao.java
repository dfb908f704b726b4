/*
 * Room queries that feed the category lists of the documents screens, all returned as LiveData, so
 * they emit again whenever the queried tables change. Every list query is sorted by the sort
 * column.
 */
package de.i42.notfallapp2.documents.model.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.CategoryWithDocuments;

import java.util.List;

/**
 * Categories for the documents screens. Unlike CategoryDao.findAll these queries do not filter
 * soft-deleted categories; they hide the invisible invoices category.
 */
@Dao
public interface CategoryWithDocumentsDao {

    @Query("SELECT * FROM category WHERE name NOT LIKE 'documents_category_invoices_invisible' ORDER BY sort")
    LiveData<List<Category>> findAll();

    /**
     * Emits null while no category has this id.
     */
    @Query("SELECT * FROM category WHERE id = :id")
    LiveData<Category> findById(long id);

    @Transaction
    @Query("SELECT * FROM category WHERE name NOT LIKE 'documents_category_invoices_invisible' ORDER BY sort")
    LiveData<List<CategoryWithDocuments>> findAllCategoriesWithDocuments();

    /**
     * Without wildcards, NOT LIKE :name acts as a not-equal test, except that SQLite's LIKE
     * ignores ASCII case. A name containing % or _ would exclude more rows.
     */
    @Transaction
    @Query("SELECT * FROM category WHERE name NOT LIKE 'documents_category_invoices_invisible' AND name NOT LIKE :name ORDER BY sort")
    LiveData<List<CategoryWithDocuments>> findAllExcludingByName(String name);
}
