/*
 * Room update and delete of single photo rows, each matched by the photo entity's primary key.
 */
package de.i42.notfallapp2.documents.model.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Update;

import de.i42.notfallapp2.documents.model.Photo;

@Dao
public interface PhotoDao {

    @Update
    void update(Photo photo);

    @Delete
    void delete(Photo photo);
}
