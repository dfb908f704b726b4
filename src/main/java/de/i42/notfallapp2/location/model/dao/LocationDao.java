/*
 * Room queries on the location table. All reads sort from oldest to newest by timestamp, with id
 * as the tie-breaker.
 */
package de.i42.notfallapp2.location.model.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import de.i42.notfallapp2.location.model.Location;

import java.util.List;

@Dao
public interface LocationDao {
    @Insert
    void insert(Location location);

    /**
     * Equal timestamps fall back to id, that is, insertion order.
     */
    @Query("SELECT * FROM location ORDER BY timestamp, id")
    List<Location> findAll();

    @Query("SELECT * FROM location ORDER BY timestamp, id")
    LiveData<List<Location>> findAllLiveData();

    /**
     * Returns null when the table is empty. Otherwise it returns the row with the largest
     * timestamp, and among equal timestamps the last inserted.
     */
    @Query("SELECT * FROM location ORDER BY timestamp DESC, id DESC LIMIT 1")
    Location findLast();

    /**
     * Keeps the newest count rows and deletes the rest.
     */
    @Query("DELETE FROM location WHERE id NOT IN " +
            "(SELECT id FROM location ORDER BY timestamp DESC, id DESC LIMIT :count)")
    void deleteAllButNewest(int count);
}
