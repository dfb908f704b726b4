package de.i42.notfallapp2.health;

import android.content.Context;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Stored blood pressure readings, oldest first.
 */
public class BloodPressureRepository {
    private BloodPressureDao bloodPressureDao;

    public BloodPressureRepository(Context context) {
        HealthDatabase healthDatabase = HealthDatabase.getInstance(context);
        bloodPressureDao = healthDatabase.bloodPressureDao();
    }

    public LiveData<List<BloodPressure>> getAllAsLiveData() {
        return bloodPressureDao.findAllAsLiveData();
    }

    /**
     * The dao writes the new row ids back into the readings, so updateIsUploaded can mark these
     * rows later.
     */
    public void insert(List<BloodPressure> bloodPressureList) {
        bloodPressureDao.insert(bloodPressureList);
    }

    public void updateIsUploaded(List<BloodPressure> bloodPressureList, boolean isUploaded) {
        for (BloodPressure bloodPressure : bloodPressureList) {
            bloodPressure.isUploaded = isUploaded;
            bloodPressureDao.updateIsUploaded(bloodPressure.id, isUploaded);
        }
    }
}
