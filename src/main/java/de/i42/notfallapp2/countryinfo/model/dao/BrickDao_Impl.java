/*
 * Concrete Room implementation of BrickDao over a RoomDatabase. Each write opens a transaction,
 * runs one prepared statement and marks the transaction successful before ending it, so an
 * exception leaves it unmarked and its changes are rolled back. The SQL column order, the bind
 * indices and the cursor column indices are fixed here and must change together with the Brick
 * entity. reimport wraps the inherited delete-then-import sequence in an outer transaction that
 * the inner calls join.
 */
package de.i42.notfallapp2.countryinfo.model.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.i42.notfallapp2.countryinfo.model.Brick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BrickDao_Impl extends BrickDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Brick> __insertionAdapterOfBrick;

  private final EntityDeletionOrUpdateAdapter<Brick> __deletionAdapterOfBrick;

  private final EntityDeletionOrUpdateAdapter<Brick> __updateAdapterOfBrick;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BrickDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBrick = new EntityInsertionAdapter<Brick>(__db) {
      @Override
      public String createQuery() {
        // Columns are listed in the order bound below, indices 1 to 8. OR REPLACE makes an insert
        // with an existing id overwrite that row.
        return "INSERT OR REPLACE INTO `brick` (`id`,`text`,`address`,`latitude`,`longitude`,`topic_id`,`section_id`,`subsection_id`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Brick value) {
        stmt.bindLong(1, value.id);
        // Nullable strings need bindNull, while the primitive int and double fields are always
        // bound directly, so missing coordinates are stored as 0.0.
        if (value.text == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.text);
        }
        if (value.address == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.address);
        }
        stmt.bindDouble(4, value.latitude);
        stmt.bindDouble(5, value.longitude);
        stmt.bindLong(6, value.topicId);
        stmt.bindLong(7, value.sectinoId);
        stmt.bindLong(8, value.subSectionId);
      }
    };
    this.__deletionAdapterOfBrick = new EntityDeletionOrUpdateAdapter<Brick>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the other field values of the passed object have no effect on
        // which row is deleted.
        return "DELETE FROM `brick` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Brick value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfBrick = new EntityDeletionOrUpdateAdapter<Brick>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement rather than replace rows.
        return "UPDATE OR ABORT `brick` SET `id` = ?,`text` = ?,`address` = ?,`latitude` = ?,`longitude` = ?,`topic_id` = ?,`section_id` = ?,`subsection_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Brick value) {
        stmt.bindLong(1, value.id);
        if (value.text == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.text);
        }
        if (value.address == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.address);
        }
        stmt.bindDouble(4, value.latitude);
        stmt.bindDouble(5, value.longitude);
        stmt.bindLong(6, value.topicId);
        stmt.bindLong(7, value.sectinoId);
        stmt.bindLong(8, value.subSectionId);
        // Index 9 fills the WHERE clause with the same id as index 1, so an update rewrites the
        // other fields of the row with the object's current id.
        stmt.bindLong(9, value.id);
      }
    };
    // Compiled once and reused through acquire and release rather than rebuilt on each call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM brick";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Brick object) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBrick.insert(object);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only when setTransactionSuccessful was reached; an exception from
      // the insert skips that call and rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<Brick> objects) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction, so on an exception none of its rows
      // remain.
      __insertionAdapterOfBrick.insert(objects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Brick object) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBrick.handle(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Brick object) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfBrick.handle(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void reimport(final JSONArray objects) {
    // Nested begin calls from deleteAll and insert join this outer transaction, so if the import
    // throws, the earlier delete is rolled back as well.
    __db.beginTransaction();
    try {
      super.reimport(objects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it becomes available for reuse even when execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Brick> findByTopicIdSectionIdSubsectinoId(final int topicId, final int sectionId,
      final int subsectionId) {
    final String _sql = "SELECT DISTINCT brick.id, brick.text, brick.address, brick.latitude, brick.longitude, brick.topic_id, brick.section_id, brick.subsection_id FROM brick WHERE brick.topic_id = ? AND brick.section_id = ? AND brick.subsection_id = ? ";
    // Acquires a pooled query object sized for three arguments, bound in order to topic, section
    // and subsection.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topicId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sectionId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, subsectionId);
    __db.assertNotSuspendingTransaction();
    // The cursor and the statement are released in finally even if mapping a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized to the row count. Each row becomes a new Brick whose fields are read by fixed
      // positions 0 to 7, matching the SELECT list.
      final List<Brick> _result = new ArrayList<Brick>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Brick _item;
        _item = new Brick();
        _item.id = _cursor.getInt(0);
        if (_cursor.isNull(1)) {
          _item.text = null;
        } else {
          _item.text = _cursor.getString(1);
        }
        if (_cursor.isNull(2)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(2);
        }
        _item.latitude = _cursor.getDouble(3);
        _item.longitude = _cursor.getDouble(4);
        _item.topicId = _cursor.getInt(5);
        _item.sectinoId = _cursor.getInt(6);
        _item.subSectionId = _cursor.getInt(7);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Brick needs no type converters, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
