package de.i42.notfallapp2.core.utils;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

/**
 * The string stored under one key, kept current while observed. Nothing is delivered while the
 * key holds no value: observers such as the current-location view take every value as stored data.
 */
public class SharedPreferenceStringLiveData extends LiveData<String> {

    private final SharedPreferences sharedPreferences;
    private final String key;
    private final String defaultValue;

    private final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String changedKey) {
            if (key.equals(changedKey) && sharedPreferences.contains(key)) {
                setValue(sharedPreferences.getString(key, defaultValue));
            }
        }
    };

    public SharedPreferenceStringLiveData(SharedPreferences sharedPreferences, String key, String defaultValue) {
        this.sharedPreferences = sharedPreferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (sharedPreferences.contains(key)) {
            setValue(sharedPreferences.getString(key, defaultValue));
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onInactive() {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        super.onInactive();
    }
}
