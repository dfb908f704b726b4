/*
 * Room entity for the subsection table, a named entry with a sort value.
 */
package de.i42.notfallapp2.countryinfo.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(
    tableName = "subsection"
)
public class Subsection {
    @PrimaryKey
    public int id;

    public String name;

    public int sort;
}
