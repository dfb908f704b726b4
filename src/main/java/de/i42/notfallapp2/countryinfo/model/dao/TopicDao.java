/*
 * Room data access for topics: findAll lists them by sort for display order, and reimport replaces
 * the table from a JSON array by deleting all rows and inserting the parsed items inside one
 * transaction.
 */
package de.i42.notfallapp2.countryinfo.model.dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import de.i42.notfallapp2.countryinfo.model.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Dao
public abstract class TopicDao implements BaseDao<Topic> {
    /**
     * Topics with equal sort come back in no guaranteed order.
     */
    @Query("SELECT * FROM topic ORDER BY sort")
    public abstract List<Topic> findAll();

    @Query("DELETE FROM topic")
    public abstract void deleteAll();

    @Transaction
    public void reimport(JSONArray objects) {
        deleteAll();
        importFromJSON(objects);
    }

    /**
     * id, name and sort are required; an item missing one is skipped while the rest are inserted.
     */
    public void importFromJSON(JSONArray objects) {
        List<Topic> topics = new ArrayList<>();
        int count = objects.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = (JSONObject) objects.get(i);
                Topic topic = new Topic();
                topic.id = jsonObject.getInt("id");
                topic.name = jsonObject.getString("name");
                topic.sort = jsonObject.getInt("sort");
                topics.add(topic);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Called once with the whole batch after the loop, also when every item was skipped.
        insert(topics);
    }
}
