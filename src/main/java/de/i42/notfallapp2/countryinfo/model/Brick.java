/*
 * Room entity for the brick table: a text with an address and coordinates, filed under a topic, a
 * section and a subsection by their ids.
 */
package de.i42.notfallapp2.countryinfo.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(
    tableName = "brick"
)
public class Brick {
    @PrimaryKey
    public int id;

    public String text;

    public String address;

    public double latitude;

    public double longitude;

    @ColumnInfo(name = "topic_id")
    public int topicId;

    @ColumnInfo(name = "section_id")
    public int sectinoId;

    @ColumnInfo(name = "subsection_id")
    public int subSectionId;
}
