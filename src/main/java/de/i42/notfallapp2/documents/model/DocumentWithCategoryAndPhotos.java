/*
 * Room result type wrapping one document row with its category and photos, both loaded through
 * relations. Getters read straight from the embedded document, and isReadOnly combines the
 * document's own flag with its category's flag.
 */
package de.i42.notfallapp2.documents.model;

import androidx.room.Embedded;
import androidx.room.Ignore;
import androidx.room.Relation;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Document with category and photo
 */
public class DocumentWithCategoryAndPhotos implements Serializable {
    @Embedded
    public Document _document;

    public Document getDocument() {
        return _document;
    }

    public String getName() {
        return _document.name;
    }

    public String getUUID() {
        return _document.uuid;
    }

    public Date getCreated() {
        return _document.created;
    }

    public long getId() {
        return _document.id;
    }

    @Ignore
    public Integer getStatus() {
        return _document.status;
    }

    public void setStatusToSubmitted() {
        // Marks submission by storing status 0, the backend number of STATUS_0.
        _document.status = InvoiceClaimStatus.STATUS_0.getStatusNumber();
    }

    public boolean isReadOnly() {
        Category category = getCategory();
        // Read-only if either the document or its category is; a missing category counts as not
        // read-only.
        return _document.isReadOnyl() || (category != null && category.isReadOnly());
    }

    @Relation(
            entity = Category.class,
            parentColumn = "category_id",
            entityColumn = "id"
    )
    public List<Category> _categories;

    public Category getCategory() {
        // The relation matches category_id against the category primary key, so the list holds at
        // most one row; an empty list yields null.
        if(_categories.size() > 0) return _categories.get(0);
        return null;
    }

    @Relation(
            entity = Photo.class,
            parentColumn = "id",
            entityColumn = "document_id"
    )
    public List<Photo> _photos;

    public List<Photo> getPhotos() {
        return _photos;
    }

}
