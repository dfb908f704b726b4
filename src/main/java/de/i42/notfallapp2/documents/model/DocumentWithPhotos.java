/*
 * Room result type pairing one document row with all photo rows whose document_id equals its id.
 */
package de.i42.notfallapp2.documents.model;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class DocumentWithPhotos {
    @Embedded
    public Document _document;

    @Relation(
            entity = Photo.class,
            parentColumn = "id",
            entityColumn = "document_id"
    )
    public List<Photo> photos;

}
