/*
 * A Room database of six entity tables whose Date fields are stored through DateConverter, each
 * table reached through its DAO accessor. getInstance builds one shared instance on the first
 * call, and later calls return it. The schema is version 1 with schema export off; a version
 * change makes Room drop and recreate the tables rather than migrate them.
 */
package de.i42.notfallapp2.countryinfo.model.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import de.i42.notfallapp2.countryinfo.model.Brick;
import de.i42.notfallapp2.countryinfo.model.Country;
import de.i42.notfallapp2.countryinfo.model.Note;
import de.i42.notfallapp2.countryinfo.model.Section;
import de.i42.notfallapp2.countryinfo.model.Subsection;
import de.i42.notfallapp2.countryinfo.model.Topic;
import de.i42.notfallapp2.countryinfo.model.converter.DateConverter;
import de.i42.notfallapp2.countryinfo.model.dao.BrickDao;
import de.i42.notfallapp2.countryinfo.model.dao.CountryDao;
import de.i42.notfallapp2.countryinfo.model.dao.NoteDao;
import de.i42.notfallapp2.countryinfo.model.dao.SectionDao;
import de.i42.notfallapp2.countryinfo.model.dao.SubsectionDao;
import de.i42.notfallapp2.countryinfo.model.dao.TopicDao;

/**
 * Local copy of the country list, the country info tree and the notes of the selected country.
 * Every table is filled from the API by a reimport, so a schema change simply starts empty.
 */
@Database(entities = {Country.class, Topic.class, Section.class, Subsection.class, Brick.class, Note.class},
        version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class CountryInfoDatabase extends RoomDatabase {
    // File name of the database on the device; changing it would open a new empty file and leave
    // the old one behind.
    private static final String DATABASE_NAME = "country_info_database";

    private static CountryInfoDatabase instance;

    public abstract CountryDao countryDao();

    public abstract TopicDao topicDao();

    public abstract SectionDao sectionDao();

    public abstract SubsectionDao subsectionDao();

    public abstract BrickDao brickDao();

    public abstract NoteDao noteDao();

    // synchronized so two threads calling first at the same moment cannot build two Room instances
    // on the same file.
    public static synchronized CountryInfoDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the static instance from holding an activity alive.
            // Room rejects queries on the main thread here, since allowMainThreadQueries is not
            // set.
            instance = Room.databaseBuilder(context.getApplicationContext(), CountryInfoDatabase.class, DATABASE_NAME)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }
}
