/*
 * Room entity for the section table, a named entry with a sort value.
 */
package de.i42.notfallapp2.countryinfo.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(
    tableName = "section"
)
public class Section {
    @PrimaryKey
    public int id;

    public String name;

    public int sort;
}
