package de.i42.notfallapp2.documents.model;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * category_id is only indexed, with no foreign key, so it can point at a category row that no
 * longer exists.
 */
@Entity(tableName = "document",
    indices = @Index(value = {"category_id"})
)
public class Document implements Serializable {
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

    public String name;
    /**
     * Integer.
     * status nullable in case status does not exist on the backend
     */
    @Nullable
    public Integer status;

    /**
     * Fk category_id
     */
    @ColumnInfo(name = "category_id")
    public long categoryId;

    /**
     * 0: false, 1: true
     * Is a read only document
     */
    @ColumnInfo(name = "read_only")
    public int readOnly = 0;

    /**
     * default constructor
     */
    public Document() {
        // Null means no backend status yet.
        status = null;
        // Room also builds loaded rows through this constructor, then overwrites uuid with the
        // stored column value.
        uuid = UUID.randomUUID().toString();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Document)) return false;

        Document reference = (Document) obj;
        return this.id == reference.id;
    }

    public boolean isReadOnyl() {
        return readOnly == 1;
    }
}
