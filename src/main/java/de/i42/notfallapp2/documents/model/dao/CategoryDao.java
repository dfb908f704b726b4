/*
 * Room data access for the category table. The public insert, insertAll and update stamp the
 * created and updated dates before calling the generated abstract methods, so callers should use
 * those wrappers rather than the underscored ones. findAll and findCategoryById skip soft-deleted
 * rows, and findAll orders by sort.
 */
package de.i42.notfallapp2.documents.model.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import de.i42.notfallapp2.documents.model.Category;

import java.util.Date;
import java.util.List;

@Dao
public abstract class CategoryDao {

    /**
     * Checks the raw row, so a soft-deleted category still counts as existing.
     */
    @Query("SELECT EXISTS (SELECT 1 FROM category WHERE id = :id)")
    public abstract boolean existsById(long id);

    @Transaction
    @Query("SELECT * FROM category WHERE id = :id ORDER BY sort ASC")
    abstract LiveData<Category> findById(long id);

    @Transaction
    @Query("SELECT * FROM category WHERE deleted IS NULL ORDER BY sort ASC")
    public abstract LiveData<List<Category>> findAll();

    /**
     * Returns null when no row matches or the row is soft-deleted.
     */
    @Transaction
    @Query("SELECT * FROM category WHERE id = :categoryId AND deleted IS NULL")
    public abstract Category findCategoryById(long categoryId);

    /**
     * name is used as a LIKE pattern, so % and _ in it act as wildcards; only read-only rows
     * match.
     */
    @Transaction
    @Query("SELECT * FROM category WHERE read_only = 1 AND name LIKE :name")
    public abstract List<Category> findUserCategoryByName(String name);

    @Insert
    abstract void _insert(Category category);
    public void insert(Category category) {
        Date now = new Date(System.currentTimeMillis());
        category.created = now;
        category.updated = now;
        _insert(category);
    }

    @Insert
    abstract void _insertAll(List<Category> categories);
    public void insertAll(List<Category> categories) {
        Date now = new Date(System.currentTimeMillis());
        // All categories in one batch share the same timestamp.
        for(int i = 0; i < categories.size(); i++) {
            // Set created, only set once
            categories.get(i).created = now;
            // Set updated, always set new by update
            categories.get(i).updated = now;
        }
        _insertAll(categories);
    }

    @Update
    abstract void _update(Category category);
    public void update(Category category) {
        // Don't change created
        // Set updated
        category.updated = new Date(System.currentTimeMillis());
        _update(category);
    }

    @Delete
    abstract void _delete(Category category);

}
