/*
 * Room DAO for bricks that can replace the whole table from a JSON array and look bricks up by
 * topic, section and subsection. reimport runs deleteAll and then importFromJSON in one
 * transaction, so an exception during insertion leaves the old rows in place.
 */
package de.i42.notfallapp2.countryinfo.model.dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import de.i42.notfallapp2.countryinfo.model.Brick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Dao
public abstract class BrickDao implements BaseDao<Brick> {
    @Transaction
    public void reimport(JSONArray objects) {
        deleteAll();
        importFromJSON(objects);
    }

    @Query("DELETE FROM brick")
    public abstract void deleteAll();

    /**
     * An element that lacks a required key (id, text, topic_id, section_id or sub_section_id) or
     * holds a wrong type throws JSONException; the exception is printed and that element is
     * skipped. An element that is not a JSON object throws ClassCastException, which is not
     * caught. An absent address stays null, and an absent lat or lng stays 0.0.
     */
    public void importFromJSON(JSONArray objects) {
        List<Brick> bricks = new ArrayList<>();
        int count = objects.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = (JSONObject) objects.get(i);

                Brick brick = new Brick();
                brick.id = jsonObject.getInt("id");
                brick.text = jsonObject.getString("text");

                if (jsonObject.has("address")) {
                    brick.address = jsonObject.getString("address");
                }

                if (jsonObject.has("lat")) {
                    brick.latitude = jsonObject.getDouble("lat");
                }

                if (jsonObject.has("lng")) {
                    brick.longitude = jsonObject.getDouble("lng");
                }

                brick.topicId = jsonObject.getInt("topic_id");
                brick.sectinoId = jsonObject.getInt("section_id");
                // The JSON key here is sub_section_id, while the column it fills is subsection_id.
                brick.subSectionId = jsonObject.getInt("sub_section_id");
                bricks.add(brick);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        insert(bricks);
    }

    @Query("SELECT DISTINCT brick.* FROM brick " +
            "WHERE brick.topic_id = :topicId AND brick.section_id = :sectionId AND brick.subsection_id = :subsectionId ")
    public abstract List<Brick> findByTopicIdSectionIdSubsectinoId(int topicId, int sectionId, int subsectionId);
}
