/*
 * Implements the blood pressure DAO directly on Room's runtime classes. The constructor builds
 * prepared adapters and shared statements once, and every later call reuses them. Each write
 * checks that it is not inside a suspending transaction and runs in its own transaction. Reads go
 * through readAll, which maps cursor columns to BloodPressure fields. Inserts copy the generated
 * row ids back into the passed objects. Age is judged by id throughout, so the highest id is the
 * newest reading.
 */
package de.i42.notfallapp2.health;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes the blood_pressure table that HealthDatabase_Impl creates. Every SELECT lists
 * the columns in table order, so the cursor indexes 0–6 below follow that list.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BloodPressureDao_Impl extends BloodPressureDao {
  // Shared column list for the INSERT and every SELECT. Its order fixes both the insert
  // placeholders 1–7 and the cursor indexes in readAll, so all three must change together.
  private static final String _columns = "`id`,`type`,`sys`,`dia`,`heart_rate`,`time`,`isUploaded`";

  // Database that every statement runs against; its transaction calls wrap each write.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BloodPressure> __insertionAdapterOfBloodPressure;

  private final EntityDeletionOrUpdateAdapter<BloodPressure> __deletionAdapterOfBloodPressure;

  private final EntityDeletionOrUpdateAdapter<BloodPressure> __updateAdapterOfBloodPressure;

  // Shared statements are acquired and released on each call, which lets Room reuse one compiled
  // statement while it is free.
  private final SharedSQLiteStatement __preparedStmtOfUpdateIsUploaded;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllButLast;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderRecords;

  public BloodPressureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // id 0 is bound as NULL, so SQLite assigns the next autoincrement id.
    this.__insertionAdapterOfBloodPressure = new EntityInsertionAdapter<BloodPressure>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a conflicting id fail with an exception, so the caller's transaction is
        // never marked successful and rolls back.
        return "INSERT OR ABORT INTO `blood_pressure` (" + _columns + ") VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BloodPressure value) {
        if (value.id == 0) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        // Placeholders 2–7 are filled the same way for insert and update.
        bindValues(stmt, value);
      }
    };
    this.__deletionAdapterOfBloodPressure = new EntityDeletionOrUpdateAdapter<BloodPressure>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `blood_pressure` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BloodPressure value) {
        // Matches by id alone; a reading whose id is not in the table deletes nothing.
        stmt.bindLong(1, value.id);
      }
    };
    // Same column order as insert, plus id again as placeholder 8 for the WHERE clause.
    this.__updateAdapterOfBloodPressure = new EntityDeletionOrUpdateAdapter<BloodPressure>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 writes the id back to itself, so only the other six columns can change.
        return "UPDATE OR ABORT `blood_pressure` SET `id` = ?,`type` = ?,`sys` = ?,`dia` = ?,`heart_rate` = ?,`time` = ?,`isUploaded` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BloodPressure value) {
        stmt.bindLong(1, value.id);
        bindValues(stmt, value);
        stmt.bindLong(8, value.id);
      }
    };
    this.__preparedStmtOfUpdateIsUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE blood_pressure SET isUploaded = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM blood_pressure";
      }
    };
    this.__preparedStmtOfDeleteAllButLast = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps only the row with the highest id. On an empty table MAX is NULL, the comparison is
        // never true, and nothing is deleted.
        return "DELETE FROM blood_pressure WHERE id < (SELECT MAX(id) FROM blood_pressure)";
      }
    };
    // Keeps the newest olderThan rows; the time column is free text, so age goes by id.
    this.__preparedStmtOfDeleteOlderRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIMIT ? is placeholder 1. For example, with ids 1–10 and olderThan 3, rows 8, 9 and 10
        // stay. With 0 the subquery is empty and every row is deleted.
        return "DELETE FROM blood_pressure WHERE id NOT IN (SELECT id FROM blood_pressure ORDER BY id DESC LIMIT ?)";
      }
    };
  }

  /**
   * Binds placeholders 2–7: type, sys, dia, heart_rate, time, isUploaded (NULL, 1 or 0).
   */
  private static void bindValues(SupportSQLiteStatement stmt, BloodPressure value) {
    // The array index is the placeholder number minus two, so index 0 goes to placeholder 2.
    final String[] _texts = {value.type, value.sys, value.dia, value.heartRate, value.time};
    for (int _i = 0; _i < _texts.length; _i++) {
      if (_texts[_i] == null) {
        stmt.bindNull(_i + 2);
      } else {
        stmt.bindString(_i + 2, _texts[_i]);
      }
    }
    // isUploaded is a nullable Boolean, and null is stored as NULL rather than 0, so readAll can
    // return it as null again.
    if (value.isUploaded == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindLong(7, value.isUploaded ? 1 : 0);
    }
  }

  @Override
  public void insert(final BloodPressure object) {
    // Room's check that this blocking write is not running inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row id is a long but the entity id is an int, so it is narrowed; an id beyond int
      // range would wrap.
      object.id = (int) __insertionAdapterOfBloodPressure.insertAndReturnId(object);
      // If the insert throws, this is skipped and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The new row ids are written back into the readings, so the same objects can later be marked
   * uploaded by id.
   */
  @Override
  public void insert(final List<BloodPressure> objects) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in within one transaction, so a failure keeps none. The returned ids follow
      // the input order, so index i belongs to objects.get(i).
      final List<Long> _ids = __insertionAdapterOfBloodPressure.insertAndReturnIdsList(objects);
      for (int _i = 0; _i < objects.size(); _i++) {
        objects.get(_i).id = _ids.get(_i).intValue();
      }
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final BloodPressure object) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows is dropped, so an unknown id changes nothing and raises no
      // error.
      __updateAdapterOfBloodPressure.handle(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateList(final List<BloodPressure> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfBloodPressure.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final BloodPressure object) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBloodPressure.handle(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateIsUploaded(final int id, final boolean isUploaded) {
    __db.assertNotSuspendingTransaction();
    // The placeholders are bound before the transaction opens: 1 is the flag as 1 or 0, and 2 is
    // the row id.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsUploaded.acquire();
    _stmt.bindLong(1, isUploaded ? 1 : 0);
    _stmt.bindLong(2, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally even on failure, so the shared statement can be acquired again.
      __preparedStmtOfUpdateIsUploaded.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // -1 tells execute that this statement has no placeholder to bind.
    execute(__preparedStmtOfDeleteAll, -1);
  }

  @Override
  public void deleteAllButLast() {
    execute(__preparedStmtOfDeleteAllButLast, -1);
  }

  @Override
  public void deleteOlderRecords(final int olderThan) {
    // olderThan is the number of newest rows kept, not an age. execute leaves placeholder 1
    // unbound when the value is negative.
    execute(__preparedStmtOfDeleteOlderRecords, olderThan);
  }

  /**
   * Runs a shared delete statement in its own transaction; a non-negative arg is bound as
   * placeholder 1.
   */
  private void execute(final SharedSQLiteStatement shared, final int arg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = shared.acquire();
    if (arg >= 0) {
      _stmt.bindLong(1, arg);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      shared.release(_stmt);
    }
  }

  /**
   * Oldest first: the screens take the last element as the newest reading.
   */
  @Override
  public LiveData<List<BloodPressure>> findAllAsLiveData() {
    // The argument count is 0 because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + _columns + " FROM blood_pressure ORDER BY id ASC", 0);
    // Room runs the callable again whenever blood_pressure changes; false means the query runs
    // outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"blood_pressure"}, false, new Callable<List<BloodPressure>>() {
      @Override
      public List<BloodPressure> call() throws Exception {
        return readAll(_statement);
      }

      // The statement is reused on every re-run of the callable, so it is released only when the
      // callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<BloodPressure> findAll() {
    // A new statement for each call, released in finally once the rows are read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + _columns + " FROM blood_pressure ORDER BY id ASC", 0);
    __db.assertNotSuspendingTransaction();
    try {
      return readAll(_statement);
    } finally {
      _statement.release();
    }
  }

  /**
   * The newest reading is the one with the highest id; null when the table is empty.
   */
  @Override
  public BloodPressure findLastBloodPressure() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + _columns + " FROM blood_pressure ORDER BY id DESC LIMIT 1", 0);
    __db.assertNotSuspendingTransaction();
    try {
      final List<BloodPressure> _result = readAll(_statement);
      // readAll returns an empty list for an empty table, and that case becomes null here.
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.release();
    }
  }

  private List<BloodPressure> readAll(RoomSQLiteQuery _statement) {
    // false means the cursor is not copied into memory first; null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized by the row count, so the list does not grow while it is filled.
      final List<BloodPressure> _result = new ArrayList<BloodPressure>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BloodPressure _item = new BloodPressure();
        // id is the primary key and is read without a null check.
        _item.id = _cursor.getInt(0);
        _item.type = _cursor.isNull(1) ? null : _cursor.getString(1);
        _item.sys = _cursor.isNull(2) ? null : _cursor.getString(2);
        _item.dia = _cursor.isNull(3) ? null : _cursor.getString(3);
        _item.heartRate = _cursor.isNull(4) ? null : _cursor.getString(4);
        _item.time = _cursor.isNull(5) ? null : _cursor.getString(5);
        // Stored 1 becomes true, 0 becomes false and NULL becomes null, which mirrors bindValues.
        _item.isUploaded = _cursor.isNull(6) ? null : _cursor.getInt(6) != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally, so an exception while mapping still frees the cursor.
      _cursor.close();
    }
  }

  // BloodPressure has no fields that need a type converter, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
