/*
 * Schema step from version 1 to 2 that adds a read_only integer flag to both the document and the
 * category table, kept as one shared Migration object that getInstance returns.
 */
package de.i42.notfallapp2.documents.model.db.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration_1_2 {

    /**
     * A NOT NULL column needs a default so SQLite can fill the rows already there; every row that
     * exists before the upgrade gets 0.
     */
    private static Migration instance = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Migrate Document Table
            database.execSQL("ALTER TABLE document ADD COLUMN read_only INTEGER NOT NULL DEFAULT 0");
            // Migrate Category Table
            database.execSQL("ALTER TABLE category ADD COLUMN read_only INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static Migration getInstance() {
        return instance;
    }
}
