/*
 * Room data access for subsections, read per topic and section and filled from a JSON array.
 * reimport clears the table and then runs importFromJSON within one transaction; importFromJSON
 * parses item by item, keeps those that parse and inserts them as one batch.
 */
package de.i42.notfallapp2.countryinfo.model.dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import de.i42.notfallapp2.countryinfo.model.Subsection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Dao
public abstract class SubsectionDao implements BaseDao<Subsection> {
    /**
     * A subsection belongs to a topic and section only through the bricks that name all three.
     */
    @Query("SELECT DISTINCT subsection.* FROM subsection " +
            "INNER JOIN brick ON brick.subsection_id = subsection.id " +
            "WHERE brick.topic_id = :topicId AND brick.section_id = :sectionId ORDER BY subsection.sort")
    public abstract List<Subsection> findByTopicIdAndSectionId(int topicId, int sectionId);

    @Query("DELETE FROM subsection")
    public abstract void deleteAll();

    @Transaction
    public void reimport(JSONArray objects) {
        // Deleting first means no row from before the import survives, even one whose id the new
        // array lacks.
        deleteAll();
        importFromJSON(objects);
    }

    /**
     * id, name and sort are required; an item missing one is skipped while the rest are inserted.
     */
    public void importFromJSON(JSONArray objects) {
        List<Subsection> subsections = new ArrayList<>();
        int count = objects.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = (JSONObject) objects.get(i);
                Subsection subsection = new Subsection();
                subsection.id = jsonObject.getInt("id");
                subsection.name = jsonObject.getString("name");
                subsection.sort = jsonObject.getInt("sort");
                // Added only after all three fields parsed, so a half-filled subsection never
                // reaches the insert.
                subsections.add(subsection);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        insert(subsections);
    }
}
