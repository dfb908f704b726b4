/*
 * Room DAO for countries that offers lookups by id, a lookup by iso code as observable LiveData,
 * and a full reimport from JSON. reimport clears the table and inserts the parsed rows inside one
 * transaction.
 */
package de.i42.notfallapp2.countryinfo.model.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import de.i42.notfallapp2.countryinfo.model.Country;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Dao
public abstract class CountryDao implements BaseDao<Country>  {
    @Query("SELECT * FROM country")
    public abstract List<Country> findAll();

    @Query("SELECT * FROM country WHERE id = :id")
    public abstract Country findById(int id);

    /**
     * Returns LiveData that Room refreshes when the country table changes; it holds null while no
     * row has that iso.
     */
    @Query("SELECT * FROM country WHERE iso = :iso")
    public abstract LiveData<Country> findByIso(String iso);

    @Query("DELETE FROM country")
    public abstract void deleteAll();

    @Transaction
    public void reimport(JSONArray objects) {
        deleteAll();
        importFromJSON(objects);
    }

    /**
     * An element that lacks id, name or iso, or has a wrong type, is printed and skipped. Inserts
     * use REPLACE, so when the array repeats an id, the last of those elements is the one kept.
     */
    public void importFromJSON(JSONArray objects) {
        List<Country> countries = new ArrayList<Country>();
        int count = objects.length();

        for(int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = (JSONObject)objects.get(i);
                Country country = new Country();
                country.id = jsonObject.getInt("id");
                country.name = jsonObject.getString("name");
                country.iso = jsonObject.getString("iso");
                countries.add(country);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        insert(countries);
    }
}
