/*
 * Generic Room DAO contract shared by the entity DAOs. Inserts replace any existing row with the
 * same primary key, while delete and update match rows by primary key.
 */
package de.i42.notfallapp2.countryinfo.model.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

import java.util.List;

@Dao
public interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(T object);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<T> objects);

    @Delete
    void delete(T object);

    @Update
    void update(T object);
}
