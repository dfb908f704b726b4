/*
 * Keeps the user's profile fields as key/value pairs in Preferences, behind one shared instance,
 * and tracks whether they have been uploaded. Every setter writes its value and then marks the
 * data as not synced ("0"). DefaultPinger.sendUserConfig marks it as synced ("1") once the server
 * accepts the upload. toJsonObject packs the fields into the envelope used for that upload.
 */
package de.i42.notfallapp2.core.model;

import android.content.Context;

import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * Holds the sync flag: "1" means synced, "0" means changed since the last upload, whatever the
     * key text suggests.
     */
    private static final String PREF_USER_DATA_SYNCED = "user_has_changed";

    private static final String PREF_EKVNR = "user_ekvnr";

    private static final String PREF_BIRTHDAY = "user_birthday";

    private static final String PREF_FIRSTNAME = "user_firstname";

    private static final String PREF_LASTNAME = "user_lastname";

    private static final String PREF_PHONE = "user_phone";

    private static final String PREF_EMAIL = "user_email";

    public static final String USER_DATA_SYNCED_VALUE = "1";
    public static final String USER_DATA_NOT_SYNCED_VALUE = "0";

    /**
     * Created by the first getInstance call and kept from then on; the context of that first call
     * is the one every later read and write uses.
     */
    private static User instance;
    private Context context;

    private User(Context context) {
        this.context = context;

        // A stored "-1", or a read that falls back to the "-1" default, sets the flag to synced,
        // so a store without a flag starts with nothing pending.
        String sync = Preferences.get(PREF_USER_DATA_SYNCED, "-1", context);
        if (sync.equals("-1")) {
            setSynced(USER_DATA_SYNCED_VALUE);
        }
    }

    public static User getInstance(Context context) {
        if (instance == null) {
            instance = new User(context);
        }

        return instance;
    }

    public String getEKVNr() {
        return Preferences.get(PREF_EKVNR, "", context);
    }

    public void setEKVNr(String ekvNr) {
        Preferences.set(PREF_EKVNR, ekvNr, context);
        // Every setter ends this way, so isSynced turns false after any edit, even when the new
        // value equals the old one.
        setSynced(USER_DATA_NOT_SYNCED_VALUE);
    }

    public String getBirthday() {
        return Preferences.get(PREF_BIRTHDAY, "", context);
    }

    public void setBirthday(String birthday) {
        // TODO:  validation, Speicherformat
        Preferences.set(PREF_BIRTHDAY, birthday, context);
        setSynced(USER_DATA_NOT_SYNCED_VALUE);
    }

    public String getFirstname() {
        return Preferences.get(PREF_FIRSTNAME, "", context);
    }

    public void setFirstname(String firstname) {
        Preferences.set(PREF_FIRSTNAME, firstname, context);
        setSynced(USER_DATA_NOT_SYNCED_VALUE);
    }

    public String getLastname() {
        return Preferences.get(PREF_LASTNAME, "", context);
    }

    public void setLastname(String lastname) {
        Preferences.set(PREF_LASTNAME, lastname, context);
        setSynced(USER_DATA_NOT_SYNCED_VALUE);
    }

    public String getPhone() {
        return Preferences.get(PREF_PHONE, "", context);
    }

    public void setPhone(String phoneNumber) {
        Preferences.set(PREF_PHONE, phoneNumber, context);
        setSynced(USER_DATA_NOT_SYNCED_VALUE);
    }

    public String getEMail() {
        return Preferences.get(PREF_EMAIL, "", context);
    }

    public void setEMail(String mail) {
        Preferences.set(PREF_EMAIL, mail, context);
        setSynced(USER_DATA_NOT_SYNCED_VALUE);
    }

    /**
     * The key comes from DefaultConfig rather than from a constant here, and this class has no
     * matching setter.
     */
    public String getInsuranceGroup() {
        DefaultConfig config = DefaultConfig.getInstance(context);
        return Preferences.get(config.getPrefCustomerGroupNameKey(), "", context);
    }

    /**
     * Joins the names with a single space; if both names are empty, the result is " ".
     */
    public String getFullname() {
        return getFirstname() + " " + getLastname();
    }

    /**
     * Produces {"key":"user","value":{...}} with seven string fields. A JSONException is printed,
     * and the object built up to that point is returned.
     */
    public JSONObject toJsonObject() {

        JSONObject result = new JSONObject();
        JSONObject userObj = new JSONObject();
        try {
            userObj.put("firstname", getFirstname());
            userObj.put("lastname", getLastname());
            userObj.put("phone", getPhone());
            userObj.put("email", getEMail());
            userObj.put("birthdate", getBirthday());
            userObj.put("ekvnr", getEKVNr());
            userObj.put("insuranceGroup", getInsuranceGroup());

            result.put("key", "user");
            result.put("value", userObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setSynced(String synced) {
        Preferences.set(PREF_USER_DATA_SYNCED, synced, context);
    }

    /**
     * Only the exact value "1" counts; "0", "" or any other stored string reads as not synced.
     */
    public boolean isSynced() {
        String synced =  Preferences.get(PREF_USER_DATA_SYNCED, "", context);
        return synced.equals(USER_DATA_SYNCED_VALUE);
    }
}
