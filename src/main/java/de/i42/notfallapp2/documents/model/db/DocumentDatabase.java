/*
 * Builds one process-wide Room database for categories, documents and photos, with one getter for
 * each DAO. Dates are stored through DateConverter. getInstance creates the database on its first
 * call and returns the same object on every later call. It uses the application context, so no
 * activity is kept alive, takes the file name from DefaultConfig, and registers the upgrade steps
 * from schema 1 to 2 and from 2 to 3.
 */
package de.i42.notfallapp2.documents.model.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.countryinfo.model.converter.DateConverter;
import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.model.dao.CategoryDao;
import de.i42.notfallapp2.documents.model.dao.CategoryWithDocumentsDao;
import de.i42.notfallapp2.documents.model.dao.DocumentDao;
import de.i42.notfallapp2.documents.model.dao.DocumentWithCategoryAndPhotosDao;
import de.i42.notfallapp2.documents.model.dao.DocumentWithPhotosDao;
import de.i42.notfallapp2.documents.model.dao.PhotoDao;
import de.i42.notfallapp2.documents.model.db.migration.Migration_1_2;
import de.i42.notfallapp2.documents.model.db.migration.Migration_2_3;

/**
 * Room database of the documents: categories, documents and their photos. Categories are filled
 * from the raw resource by DocumentViewModel.
 */
@Database(entities = {Category.class, Document.class, Photo.class}, version = 3, exportSchema = false)
@TypeConverters({DateConverter.class})
public abstract class DocumentDatabase extends RoomDatabase {

    // Shared singleton, read and written only inside the synchronized getInstance.
    private static DocumentDatabase instance;

    public abstract CategoryDao categoryDao();

    public abstract DocumentDao documentDao();

    public abstract PhotoDao photoDao();

    public abstract CategoryWithDocumentsDao categoryWithDocumentsDao();

    public abstract DocumentWithCategoryAndPhotosDao documentWithCategoryAndPhotosDao();

    public abstract DocumentWithPhotosDao documentWithPhotosDao();

    // synchronized keeps two threads that call this at the same time from building two databases
    // on the same file.
    public static synchronized DocumentDatabase getInstance(Context context) {
        if (instance == null) {
            // Room opens the file on the first query, not here. A database at version 1 or 2 is
            // upgraded by running the registered migrations in order. If no path led to version 3,
            // Room would throw when opening it.
            instance = Room.databaseBuilder(context.getApplicationContext(), DocumentDatabase.class,
                    new DefaultConfig(context).getDBName())
                    .addMigrations(Migration_1_2.getInstance(), Migration_2_3.getInstance())
                    .build();
        }
        return instance;
    }
}
