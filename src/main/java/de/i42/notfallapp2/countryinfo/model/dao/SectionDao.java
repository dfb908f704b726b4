/*
 * Room data access for sections: reimport replaces the table from a JSON array in one transaction,
 * importFromJSON parses each item into a Section and inserts them as one batch, and the queries
 * read a section by id or those a topic reaches through bricks.
 */
package de.i42.notfallapp2.countryinfo.model.dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import de.i42.notfallapp2.countryinfo.model.Section;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Dao
public abstract class SectionDao implements BaseDao<Section> {
    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM section WHERE id = :id")
    public abstract Section findById(int id);

    /**
     * A section belongs to a topic only through the bricks that name both.
     */
    @Query("SELECT DISTINCT section.* FROM section " +
            "INNER JOIN brick ON brick.section_id = section.id " +
            "WHERE brick.topic_id = :topicId ORDER BY section.sort")
    public abstract List<Section> findByTopicId(int topicId);

    @Query("DELETE FROM section")
    public abstract void deleteAll();

    /**
     * Inside this transaction an exception escaping the import, such as a ClassCastException for
     * an item that is not a JSON object, also undoes the delete.
     */
    @Transaction
    public void reimport(JSONArray objects) {
        deleteAll();
        importFromJSON(objects);
    }

    /**
     * id, name and sort are required; an item missing one is skipped while the rest are inserted.
     */
    public void importFromJSON(JSONArray objects) {
        List<Section> sections = new ArrayList<>();
        int count = objects.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = (JSONObject) objects.get(i);
                Section section = new Section();
                section.id = jsonObject.getInt("id");
                section.name = jsonObject.getString("name");
                section.sort = jsonObject.getInt("sort");
                sections.add(section);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        insert(sections);
    }
}
