/*
 * Stores blood pressure readings in SQLite through Room. createOpenHelper gives Room a delegate
 * that creates, drops, opens and validates the one blood_pressure table. createInvalidationTracker
 * names that table as the one to watch for changes, and bloodPressureDao lazily supplies one DAO
 * bound to this database. onOpen keeps the opened connection and starts change tracking before any
 * registered callback sees it. clearAllTables empties the table and then compacts the file.
 */
package de.i42.notfallapp2.health;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HealthDatabase_Impl extends HealthDatabase {
  // Created on the first call to bloodPressureDao; volatile so a thread that reads it as non-null
  // outside the lock sees a fully built instance.
  private volatile BloodPressureDao _bloodPressureDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The first hash string is the one createAllTables stores in
    // room_master_table, so Room can tell on open whether an existing file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the only NOT NULL column and is assigned automatically; the readings are stored as
        // TEXT, which is why IHealthHelper parses them with Integer.parseInt.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `blood_pressure` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `sys` TEXT, `dia` TEXT, `heart_rate` TEXT, `time` TEXT, `isUploaded` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6d1679f0691a2b687108a544f545872c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `blood_pressure`");
        // Callbacks hear of the destructive migration only after the table has been dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker set up before callbacks run, so a
        // callback that queries already has change tracking active.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Rebuilds the expected table shape column by column (name, type, NOT NULL, primary key
        // position) and compares it with what TableInfo.read finds in the file. Any difference in
        // a column, foreign key or index fails validation, with both shapes in the message.
        final HashMap<String, TableInfo.Column> _columnsBloodPressure = new HashMap<String, TableInfo.Column>(7);
        _columnsBloodPressure.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodPressure.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodPressure.put("sys", new TableInfo.Column("sys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodPressure.put("dia", new TableInfo.Column("dia", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodPressure.put("heart_rate", new TableInfo.Column("heart_rate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodPressure.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodPressure.put("isUploaded", new TableInfo.Column("isUploaded", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBloodPressure = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBloodPressure = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBloodPressure = new TableInfo("blood_pressure", _columnsBloodPressure, _foreignKeysBloodPressure, _indicesBloodPressure);
        final TableInfo _existingBloodPressure = TableInfo.read(_db, "blood_pressure");
        if (!_infoBloodPressure.equals(_existingBloodPressure)) {
          return new RoomOpenHelper.ValidationResult(false, "blood_pressure(de.i42.notfallapp2.health.BloodPressure).\n"
                  + " Expected:\n" + _infoBloodPressure + "\n"
                  + " Found:\n" + _existingBloodPressure);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6d1679f0691a2b687108a544f545872c", "0dfe06ef9aed00d0e090f95412ce3b1d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "blood_pressure");
  }

  @Override
  public void clearAllTables() {
    // Rejected on the main thread because the delete, checkpoint and VACUUM below all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `blood_pressure`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint writes the change into the main database
      // file so that VACUUM can then shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside an open transaction, so the step is skipped when the caller
      // still holds one around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO reports which type converters it needs, keyed by its own class.
    _typeConvertersMap.put(BloodPressureDao.class, BloodPressureDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Version 1 has no automatic migrations, so the list is empty.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public BloodPressureDao bloodPressureDao() {
    // Double-checked locking: the unlocked read avoids the lock once the DAO exists, and the
    // second check inside the lock stops two threads from each building one.
    if (_bloodPressureDao != null) {
      return _bloodPressureDao;
    } else {
      synchronized(this) {
        if(_bloodPressureDao == null) {
          _bloodPressureDao = new BloodPressureDao_Impl(this);
        }
        return _bloodPressureDao;
      }
    }
  }
}
