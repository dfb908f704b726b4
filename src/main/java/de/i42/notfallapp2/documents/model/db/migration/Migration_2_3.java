/*
 * Schema step from version 2 to 3 that adds a nullable status column to the document table, so
 * every row that exists before the upgrade holds NULL afterwards.
 */
package de.i42.notfallapp2.documents.model.db.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration_2_3 {


    private static Migration instance = new Migration(2, 3) {
        // SQLite gives the declared type Int integer affinity because the type name contains INT.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Migrate Document Table
            database.execSQL("ALTER TABLE document ADD COLUMN status Int DEFAULT NULL");
        }
    };

    public static Migration getInstance() {
        return instance;
    }
}
