package de.i42.notfallapp2.documents.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

/**
 * Each photo row must reference an existing document id through document_id.
 */
@Entity(tableName = "photo",
        indices = {@Index("document_id")},
        foreignKeys = @ForeignKey(
                entity = Document.class,
                parentColumns = "id",
                childColumns = "document_id")
)
public class Photo implements Serializable {
    /**
     * Database Id
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    /**
     * Account: Id to communicate with the backend.
     */
    public String uuid;

    /**
     * Date created, immutable
     * Direkt beim Erstellen wird das Datum gesetzt
     */
    public Date created;

    /**
     * Date updated
     */
    public Date updated;
    /**
     * Date soft deleted, means user deleted
     */
    public Date deleted;

    /**
     * Link to document, document_id
     */
    @ColumnInfo(name = "document_id")
    public long documentId;

    /**
     * Photo in portrait format, true if photo is in portrait format, false if photo in landscape format
     */
    @ColumnInfo(name = "is_portrait")
    public boolean isPortrait;

    // Room instantiates through this constructor, leaving dates null until columns are set.
    public Photo() {
        // default constructor
    }

    /**
     * Photo constructor
     * @param created date set on create
     */
    public Photo(Date created) {
        // Both fields hold the same Date instance, so mutating one mutates the other. Replace the
        // object rather than calling setTime on it.
        this();
        this.created = created;
        this.updated = created;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Photo)) return false;

        Photo reference = (Photo) obj;
        return this.id == reference.id;
    }
}
