/*
 * Keeps video chat entities in memory, keyed by insurance ID, and mirrors them to app preferences
 * as one JSON string. Entries are loaded with setDictionaryFromPreferences, changed with
 * addOrModifyEntityInDictionary and saved with setDictionaryInPreferences. The two convert methods
 * carry the data between the map and the string. The JSON is an array of objects with insuranceID,
 * hash, timeStamp and state, all read back as strings.
 */
package de.i42.notfallapp2.videochat;

import android.content.Context;

import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.videochat.model.VideoChatEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatEntityProvider {

    public Map<String, VideoChatEntity> dictionary;
    private final Context context;
    private static VideoChatEntityProvider instance;

    /**
     * The map is created lazily, so callers of this getter never receive null.
     */
    public Map<String, VideoChatEntity> getDictionary() {
        if (dictionary == null) {
            dictionary = new HashMap<>();
        }
        return dictionary;
    }

    public VideoChatEntityProvider(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static VideoChatEntityProvider getInstance(Context context) {
        if (instance == null) {
            instance = new VideoChatEntityProvider(context);
        }
        return instance;
    }

    public void addOrModifyEntityInDictionary(VideoChatEntity videoChatEntities) {

        if (getDictionary() == null) {
            dictionary = new HashMap<>();
        }
        // An entity whose insurance ID is already stored replaces the old one.
        getDictionary().put(videoChatEntities.getInsuranceID(), videoChatEntities);
    }

    public VideoChatEntity getVideoChatEntityFromDictionaryByID(String insuranceID) {
        return getDictionary().get(insuranceID);
    }

    public void setDictionaryFromPreferences() {

        // Clearing first drops any entries that are absent from preferences instead of keeping
        // them next to the loaded ones.
        getDictionary().clear();
        Map<String, VideoChatEntity> dictionaryFromPreferences = getDictionaryFromPreferences();
        getDictionary().putAll(dictionaryFromPreferences);
    }

    public Map<String, VideoChatEntity> getDictionaryFromPreferences() {

        DefaultConfig defaultConfig = new DefaultConfig(context);
        String jsonVideoEntities = defaultConfig.getPrefVideoChatEntities();
        Map<String, VideoChatEntity> entities = new HashMap<>();
        return convertJsonStringToDictionary(jsonVideoEntities);
    }

    public void setDictionaryInPreferences() {

        String entitiesJsonString = convertDictionaryToJsonString();

        DefaultConfig defaultConfig = new DefaultConfig(context);
        defaultConfig.setPrefVideoChatEntities(entitiesJsonString);
    }

    public String convertDictionaryToJsonString() {

        JSONArray json = new JSONArray();

        try {
            // The map is read through the static instance set by getInstance, which must exist
            // before this runs.
            for (Map.Entry<String, VideoChatEntity> elem : instance.getDictionary().entrySet()) {
                JSONObject jsonObject = new JSONObject();
                VideoChatEntity videoChatEntity = elem.getValue();
                jsonObject.put("insuranceID", videoChatEntity.getInsuranceID());
                jsonObject.put("hash", videoChatEntity.getHash());
                jsonObject.put("timeStamp", videoChatEntity.getTimeStamp());
                jsonObject.put("state", videoChatEntity.getState());
                json.put(jsonObject);
            }
        } catch (JSONException e) {
            // On a JSON error the array keeps the objects added so far, and that partial array is
            // returned.
            e.printStackTrace();
        }

        return json.toString();
    }

    public Map<String, VideoChatEntity> convertJsonStringToDictionary(String jsonString) {

        Map<String, VideoChatEntity> localEntityDictionary = new HashMap<>();

        try {
            // Input that does not parse as a JSON array leaves the returned map empty.
            JSONArray videoChatEntityJsonArray = new JSONArray(jsonString);

            for (int i = 0; i < videoChatEntityJsonArray.length(); i++) {
                // A failing element stops the loop but keeps the earlier entries. For [a, b, c]
                // where b lacks "state", only a is returned. If an insuranceID repeats, the later
                // object wins.
                JSONObject currentEntity = videoChatEntityJsonArray.getJSONObject(i);
                String insuranceID = currentEntity.getString("insuranceID");
                String hash = currentEntity.getString("hash");
                String timeStamp = currentEntity.getString("timeStamp");
                String state = currentEntity.getString("state");
                VideoChatEntity videoChatEntity = new VideoChatEntity(insuranceID, hash, timeStamp, state);
                localEntityDictionary.put(insuranceID, videoChatEntity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return localEntityDictionary;
    }
}
