/*
 * Room result type pairing one category row with every document whose category_id equals that
 * category's id, each loaded as DocumentWithCategoryAndPhotos with its own category and photos.
 */
package de.i42.notfallapp2.documents.model;

import android.content.Context;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * Category with documents with one photo
 */
public class CategoryWithDocuments {
    @Embedded
    public Category _category; // nullable if category is not available anymore

    public long getCategoryId() {
        return _category.id;
    }

    public String getCategoryName(Context context) {
        return _category.getName(context);
    }

    @Relation(
            entity = Document.class,
            parentColumn = "id",
            entityColumn = "category_id"
    )
    public List<DocumentWithCategoryAndPhotos> _documents;

    public Category getCategory() {
        return _category;
    }

    public List<DocumentWithCategoryAndPhotos> getDocuments() {
        return _documents;
    }

    /**
     * Counts every related document row, soft-deleted ones included, since the relation applies no
     * filter.
     */
    public int getDocumentsCount() {
        return _documents.size();
    }

}
