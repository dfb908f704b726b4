package de.i42.notfallapp2.countryinfo.model.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import de.i42.notfallapp2.countryinfo.model.Note;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Dao
public abstract class NoteDao implements BaseDao<Note> {
    @Query("SELECT * FROM note")
    public abstract List<Note> findAll();

    /**
     * Room re-runs this when the note table changes; it emits null while no row has that id.
     */
    @Query("SELECT * FROM note WHERE id = :id")
    public abstract LiveData<Note> findById(int id);

    @Query("DELETE FROM note")
    public abstract void deleteAll();

    /**
     * Delete and import share one transaction, so the old rows survive a failed import.
     */
    @Transaction
    public void reimport(JSONArray objects) {
        deleteAll();
        importFromJSON(objects);
    }

    /**
     * id, type_id, headline, text and start are required; an item missing one is skipped while
     * the rest are inserted. start and end are unix seconds; lat and lng fill the coordinates.
     */
    public void importFromJSON(JSONArray objects) {
        List<Note> notes = new ArrayList<>();
        int count = objects.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = (JSONObject) objects.get(i);
                Note note = new Note();
                note.id = jsonObject.getInt("id");
                note.typeId = jsonObject.getInt("type_id");
                note.headline = jsonObject.getString("headline");
                note.text = jsonObject.getString("text");
                note.start = new Date(jsonObject.getLong("start") * 1000L);

                // Optional keys; a JSON null in a text field arrives as "null", which toHtml skips.
                note.categoryId = jsonObject.optInt("category_id");
                note.shortText = jsonObject.has("short_text") ? jsonObject.getString("short_text") : null;
                note.source = jsonObject.has("source") ? jsonObject.getString("source") : null;
                note.location = jsonObject.has("location") ? jsonObject.getString("location") : null;
                note.end = jsonObject.has("end") && !jsonObject.isNull("end") ? new Date(jsonObject.getLong("end") * 1000L) : null;
                note.latitude = jsonObject.optDouble("lat", 0);
                note.longitude = jsonObject.optDouble("lng", 0);
                note.radius = jsonObject.optInt("radius");
                notes.add(note);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        insert(notes);
    }
}
