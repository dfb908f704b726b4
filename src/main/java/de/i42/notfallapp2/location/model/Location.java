package de.i42.notfallapp2.location.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One position fix. The timestamp is in seconds since the epoch.
 */
@Entity(tableName = "location")
public class Location {
    /**
     * Stays 0 until Room assigns the next id on insert. The dao breaks timestamp ties by this id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private double latitude;

    private double longitude;

    private long timestamp;

    /**
     * Room builds rows through this constructor and the setters.
     */
    public Location() {
    }

    /**
     * Hidden from Room so it never picks this constructor. It is used for new fixes, whose id
     * stays 0.
     */
    @Ignore
    public Location(double latitude, double longitude, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Gives the coordinates only, without the timestamp, e.g. "52.5, 13.4".
        return latitude + ", " + longitude;
    }
}
