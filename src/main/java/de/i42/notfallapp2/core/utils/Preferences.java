package de.i42.notfallapp2.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over one shared preference file. The preferences and editor are created on the
 * first call and then reused by every later call, whichever context is passed.
 */
public class Preferences {

    protected static SharedPreferences preferences = null;
    protected static SharedPreferences.Editor editor = null;


    /**
     * save string in preferences
     *
     * @param attribute name
     * @param value     value
     * @param context   context
     */
    public static void set(String attribute, String value, Context context) {
        // Every setter commits straight away. commit() writes to disk synchronously, so the value
        // is persisted when this returns.
        initPreferences(context);
        editor.putString(attribute, value);
        editor.commit();
    }

    /**
     * returns a string attribute from preferences
     *
     * @param attribute  name
     * @param defaultVal default value
     * @param context    context
     * @return value
     */
    public static String get(String attribute, String defaultVal, Context context) {
        initPreferences(context);
        // Returns defaultVal when the key is absent.
        return preferences.getString(attribute, defaultVal);
    }

    /**
     * save int in preferences
     *
     * @param attribute
     * @param value
     * @param context
     */
    public static void set(String attribute, int value, Context context) {
        initPreferences(context);
        editor.putInt(attribute, value);
        editor.commit();
    }

    /**
     * returns a int attribute from preferences
     *
     * @param attribute  name
     * @param defaultVal default value
     * @param context    context
     * @return value
     */
    public static int get(String attribute, int defaultVal, Context context) {
        initPreferences(context);
        return preferences.getInt(attribute, defaultVal);
    }

    /**
     * save long in preferences
     *
     * @param attribute
     * @param value
     * @param context
     */
    public static void set(String attribute, long value, Context context) {
        initPreferences(context);
        editor.putLong(attribute, value);
        editor.commit();
    }

    /**
     * returns a long attribute from preferences
     *
     * @param attribute  name
     * @param defaultVal default value
     * @param context    context
     * @return value
     */
    public static long get(String attribute, long defaultVal, Context context) {
        initPreferences(context);
        return preferences.getLong(attribute, defaultVal);
    }

    /**
     * save boolean in preferences
     *
     * @param attribute
     * @param value
     * @param context
     */
    public static void set(String attribute, boolean value, Context context) {
        initPreferences(context);
        editor.putBoolean(attribute, value);
        editor.commit();
    }

    /**
     * returns a boolean attribute from preferences
     *
     * @param attribute
     * @return value
     */
    public static boolean get(String attribute, boolean defaultVal, Context context) {
        initPreferences(context);
        return preferences.getBoolean(attribute, defaultVal);
    }

    /**
     * removes attribute from shared preferences
     *
     * @param attribute attribute
     * @param context   context
     */
    public static void remove(String attribute, Context context) {
        // Unlike the setters, removal uses apply(), which writes asynchronously. The in-memory
        // value is gone at once, but it may not be on disk yet.
        initPreferences(context);
        editor.remove(attribute);
        editor.apply();
    }

    /**
     * returns LiveData Instance
     * @param context
     * @return LiveData observing the string preference
     */
    public static SharedPreferenceStringLiveData getStringLiveData(Context context, String key, String defaultValue) {
        // The returned LiveData wraps the shared preferences instance, so it sees writes made
        // through the shared editor.
        initPreferences(context);
        return new SharedPreferenceStringLiveData(preferences, key, defaultValue);
    }

    /**
     * Only the first context is used. Later calls keep the instance opened then.
     */
    public static void initPreferences(Context context){
        if(preferences == null) {
            // The file name is fixed. Renaming it would leave every previously stored value
            // unreachable.
            preferences = context.getSharedPreferences("AcmeCorp", Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

}
