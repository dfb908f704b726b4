/*
 * Abstract data-access contract for blood pressure records built on the shared BaseDao, with list
 * queries, a single-record lookup, upload-flag and bulk updates, and several deletion variants.
 */
package de.i42.notfallapp2.health;

import androidx.lifecycle.LiveData;

import de.i42.notfallapp2.core.model.BaseDao;

import java.util.List;

public abstract class BloodPressureDao implements BaseDao<BloodPressure> {
    /**
     * The LiveData variant lets observers receive later changes, while findAll returns a one-off
     * list.
     */
    public abstract LiveData<List<BloodPressure>> findAllAsLiveData();

    public abstract List<BloodPressure> findAll();

    public abstract BloodPressure findLastBloodPressure();

    public abstract void updateIsUploaded(int id, boolean isUploaded);

    public abstract void updateList(List<BloodPressure> list);

    public abstract void deleteAll();

    public abstract void deleteAllButLast();

    public abstract void deleteOlderRecords(int olderThan);
}
