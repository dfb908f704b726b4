/*
 * Room entity for the country table whose equality and hash depend on id alone, so two instances
 * with id 7 but different names or iso codes are equal and both hash to 7.
 */
package de.i42.notfallapp2.countryinfo.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(
        tableName = "country"
)
public class Country {
    @PrimaryKey
    public int id;

    public String name;

    public String iso;

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof Country)) {
            return false;
        } else {
            Country otherCountry = (Country) o;
            return id == otherCountry.id;
        }
    }

    @Override
    public int hashCode() {
        return id;
    }
}
