/*
 * Reads, updates and deletes rows of the `document` table through Room and returns each document
 * row together with its matching category row and its photo rows. Every query walks its cursor
 * twice. The first pass collects the `category_id` and `id` keys of all rows into two
 * LongSparseArrays. The two private fetch helpers then fill those arrays with one IN query per
 * relation, and the second pass builds one DocumentWithCategoryAndPhotos per row from the filled
 * arrays. The LiveData variants re-run this work whenever `category`, `photo` or `document`
 * changes. getById runs the same steps once, on the calling thread.
 */
package de.i42.notfallapp2.documents.model.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.i42.notfallapp2.countryinfo.model.converter.DateConverter;
import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DocumentWithCategoryAndPhotosDao_Impl extends DocumentWithCategoryAndPhotosDao {
  // Shared by every method and by both adapters; all transactions and queries here go through this
  // one database.
  private final RoomDatabase __db;

  // Runs a `DELETE` keyed only on the entity's `id`, so all other fields of the passed Document
  // are ignored.
  private final EntityDeletionOrUpdateAdapter<Document> __deletionAdapterOfDocument;

  // Overwrites all nine columns of the row whose `id` matches; the entity's own `id` fills both
  // the SET and the WHERE parts.
  private final EntityDeletionOrUpdateAdapter<Document> __updateAdapterOfDocument;

  // The adapters are built once here and reused for every _delete/_update call, each binding a
  // fresh Document into the same SQL.
  public DocumentWithCategoryAndPhotosDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__deletionAdapterOfDocument = new EntityDeletionOrUpdateAdapter<Document>(__db) {
      @Override
      public String createQuery() {
        // A Document whose `id` matches no row deletes nothing and raises no error at this level.
        return "DELETE FROM `document` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Document value) {
        // Parameter 1 is the sole placeholder, the `id` in the WHERE clause.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfDocument = new EntityDeletionOrUpdateAdapter<Document>(__db) {
      @Override
      public String createQuery() {
        // `OR ABORT` makes SQLite stop this statement and roll back its changes if it breaks a
        // constraint, so a failed update leaves the row as it was.
        return "UPDATE OR ABORT `document` SET `id` = ?,`category_id` = ?,`name` = ?,`uuid` = ?,`read_only` = ?,`created` = ?,`updated` = ?,`deleted` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Document value) {
        // Placeholders are bound in the column order of the SET list: 1 `id`, 2 `category_id`, 3
        // `name`, 4 `uuid`, 5 `read_only`, 6–8 the three dates, 9 `status`, and 10 the WHERE `id`.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.categoryId);
        // Nullable text fields are bound as SQL NULL instead of passing null to bindString.
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.uuid == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.uuid);
        }
        // `readOnly` is stored as an integer column, not a boolean.
        stmt.bindLong(5, value.readOnly);
        final Long _tmp;
        // Each Date goes through DateConverter into a Long timestamp; a null result is bound as
        // NULL so the column stays empty.
        _tmp = DateConverter.dateToTimestamp(value.created);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(value.updated);
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.dateToTimestamp(value.deleted);
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_2);
        }
        // `status` is nullable, unlike `readOnly`, so it gets its own null branch.
        if (value.status == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.status);
        }
        // Binding the same `id` again as parameter 10 picks the target row, which means an update
        // cannot move a row to a new `id`.
        stmt.bindLong(10, value.id);
      }
    };
  }

  // Wraps the single delete in its own transaction, so the row is removed only when
  // setTransactionSuccessful is reached before endTransaction.
  @Override
  void _delete(final Document document) {
    // Room's check that this blocking call is not made inside a suspending transaction, done
    // before a new transaction opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDocument.handle(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same transaction pattern as _delete: if handle throws, the finally block ends the transaction
  // without marking it successful, so the update is rolled back.
  @Override
  void _update(final Document document) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDocument.handle(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns LiveData holding the first row whose `id` equals the argument, or null when no row
  // matches.
  @Override
  public LiveData<DocumentWithCategoryAndPhotos> findById(final long id) {
    final String _sql = "SELECT * FROM document WHERE id = ?";
    // A pooled statement with one bind slot; it is not released after a single run because the
    // LiveData may call the query again many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The table list makes Room re-run call() after any change to documents, categories or photos;
    // `true` runs the callable inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"category","photo","document"}, true, new Callable<DocumentWithCategoryAndPhotos>() {
      @Override
      public DocumentWithCategoryAndPhotos call() throws Exception {
        // The main query and both relation queries share this transaction, so the document and its
        // category and photos are read from one consistent state of the database.
        __db.beginTransaction();
        try {
          // `true` lets Room copy the cursor if needed; the cursor has to stay readable across
          // both passes below.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Resolving column indexes by name throws at once if the `document` table lacks any
            // expected column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "read_only");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            // Keyed by `category_id` for categories and by document `id` for photos; these two
            // maps are the state shared between the first pass, the fetch helpers and the second
            // pass.
            final LongSparseArray<ArrayList<Category>> _collectionCategories = new LongSparseArray<ArrayList<Category>>();
            final LongSparseArray<ArrayList<Photo>> _collectionPhotos = new LongSparseArray<ArrayList<Photo>>();
            // First pass: this loop only records keys with empty lists, so each category and each
            // photo set is fetched once no matter how many rows share the key.
            while (_cursor.moveToNext()) {
              // A row with NULL `category_id` adds no key and later gets an empty category list.
              if (!_cursor.isNull(_cursorIndexOfCategoryId)) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_cursorIndexOfCategoryId);
                ArrayList<Category> _tmpRelation = _collectionCategories.get(_tmpKey);
                if (_tmpRelation == null) {
                  _tmpRelation = new ArrayList<Category>();
                  _collectionCategories.put(_tmpKey, _tmpRelation);
                }
              }
              // The document's own `id` is the key that `photo.document_id` is matched against in
              // __fetchRelationshipPhoto.
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_1;
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                ArrayList<Photo> _tmpRelation_1 = _collectionPhotos.get(_tmpKey_1);
                if (_tmpRelation_1 == null) {
                  _tmpRelation_1 = new ArrayList<Photo>();
                  _collectionPhotos.put(_tmpKey_1, _tmpRelation_1);
                }
              }
            }
            // Rewinds to before the first row so the second pass starts from the beginning again.
            _cursor.moveToPosition(-1);
            // Both helpers add rows into the empty lists already in the maps, so the lists looked
            // up below come back filled.
            __fetchRelationshipCategory(_collectionCategories);
            __fetchRelationshipPhoto(_collectionPhotos);
            final DocumentWithCategoryAndPhotos _result;
            // Only the first row is turned into a result; an empty cursor gives null.
            if(_cursor.moveToFirst()) {
              final Document _tmpDocument;
              // The Document is set to null only when all nine columns are NULL; a row with at
              // least one non-NULL column, even just `name`, builds a Document.
              if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfCategoryId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfReadOnly) && _cursor.isNull(_cursorIndexOfCreated) && _cursor.isNull(_cursorIndexOfUpdated) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfStatus))) {
                _tmpDocument = new Document();
                _tmpDocument.id = _cursor.getLong(_cursorIndexOfId);
                _tmpDocument.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                  _tmpDocument.name = null;
                } else {
                  _tmpDocument.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                  _tmpDocument.uuid = null;
                } else {
                  _tmpDocument.uuid = _cursor.getString(_cursorIndexOfUuid);
                }
                // `read_only` is read as an int with no null check, matching the int bound in the
                // update adapter.
                _tmpDocument.readOnly = _cursor.getInt(_cursorIndexOfReadOnly);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCreated)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_cursorIndexOfCreated);
                }
                // The nullable Long is passed to DateConverter as is, so a NULL column reaches
                // fromTimestamp as null.
                _tmpDocument.created = DateConverter.fromTimestamp(_tmp);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUpdated)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                }
                _tmpDocument.updated = DateConverter.fromTimestamp(_tmp_1);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDeleted)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_cursorIndexOfDeleted);
                }
                _tmpDocument.deleted = DateConverter.fromTimestamp(_tmp_2);
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                  _tmpDocument.status = null;
                } else {
                  _tmpDocument.status = _cursor.getInt(_cursorIndexOfStatus);
                }
              }  else  {
                _tmpDocument = null;
              }
              // Looks up the list filled for this row's `category_id`; e.g. `category_id` = 2
              // gives the list that __fetchRelationshipCategory filled from the category row with
              // `id` 2.
              ArrayList<Category> _tmpCategoriesCollection = null;
              if (!_cursor.isNull(_cursorIndexOfCategoryId)) {
                final long _tmpKey_2;
                _tmpKey_2 = _cursor.getLong(_cursorIndexOfCategoryId);
                _tmpCategoriesCollection = _collectionCategories.get(_tmpKey_2);
              }
              // Falls back to an empty list when the key was NULL, so `_categories` is never null.
              if (_tmpCategoriesCollection == null) {
                _tmpCategoriesCollection = new ArrayList<Category>();
              }
              // Photos are looked up by this document's `id`, mirroring the key chosen in the
              // first pass.
              ArrayList<Photo> _tmpPhotosCollection = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_3;
                _tmpKey_3 = _cursor.getLong(_cursorIndexOfId);
                _tmpPhotosCollection = _collectionPhotos.get(_tmpKey_3);
              }
              // A document with no photos, or a NULL `id`, still gets a non-null empty list.
              if (_tmpPhotosCollection == null) {
                _tmpPhotosCollection = new ArrayList<Photo>();
              }
              // The fields are set directly on a new DocumentWithCategoryAndPhotos; rows sharing a
              // `category_id` receive the same ArrayList instance for `_categories`.
              _result = new DocumentWithCategoryAndPhotos();
              _result._document = _tmpDocument;
              _result._categories = _tmpCategoriesCollection;
              _result._photos = _tmpPhotosCollection;
            } else {
              _result = null;
            }
            // Marks the read transaction successful before it ends in the outer finally.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The statement is given back to Room's pool only when this callable is garbage-collected,
      // because the LiveData keeps re-running call() with the same bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same two-pass build as findById(long), but every matching row becomes one list element and the
  // arguments are a list of ids.
  @Override
  public LiveData<List<DocumentWithCategoryAndPhotos>> findById(final List<Long> __ids) {
    // The SQL is assembled at call time because the number of `?` placeholders equals the list
    // size; e.g. three ids give `IN (?,?,?)`.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM document WHERE id IN (");
    final int _inputSize = __ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The bind slot count must equal the placeholder count appended above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Placeholders are filled in list order starting at index 1; a null entry is bound as NULL,
    // which under SQL comparison rules matches no row.
    for (Long _item : __ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The list is bound once, when this method is called; later re-runs of call() reuse those same
    // bindings.
    return __db.getInvalidationTracker().createLiveData(new String[] {"category","photo","document"}, true, new Callable<List<DocumentWithCategoryAndPhotos>>() {
      @Override
      public List<DocumentWithCategoryAndPhotos> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "read_only");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final LongSparseArray<ArrayList<Category>> _collectionCategories = new LongSparseArray<ArrayList<Category>>();
            final LongSparseArray<ArrayList<Photo>> _collectionPhotos = new LongSparseArray<ArrayList<Photo>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfCategoryId)) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_cursorIndexOfCategoryId);
                ArrayList<Category> _tmpRelation = _collectionCategories.get(_tmpKey);
                if (_tmpRelation == null) {
                  _tmpRelation = new ArrayList<Category>();
                  _collectionCategories.put(_tmpKey, _tmpRelation);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_1;
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                ArrayList<Photo> _tmpRelation_1 = _collectionPhotos.get(_tmpKey_1);
                if (_tmpRelation_1 == null) {
                  _tmpRelation_1 = new ArrayList<Photo>();
                  _collectionPhotos.put(_tmpKey_1, _tmpRelation_1);
                }
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipCategory(_collectionCategories);
            __fetchRelationshipPhoto(_collectionPhotos);
            // Presized to the row count, since the second pass adds exactly one element per cursor
            // row.
            final List<DocumentWithCategoryAndPhotos> _result = new ArrayList<DocumentWithCategoryAndPhotos>(_cursor.getCount());
            // Second pass: after the earlier rewind this visits every row again, now with the
            // relation lists already filled.
            while(_cursor.moveToNext()) {
              final DocumentWithCategoryAndPhotos _item_1;
              final Document _tmpDocument;
              // Same rule as in findById(long): the element's document is null only when all nine
              // columns are NULL.
              if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfCategoryId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfReadOnly) && _cursor.isNull(_cursorIndexOfCreated) && _cursor.isNull(_cursorIndexOfUpdated) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfStatus))) {
                _tmpDocument = new Document();
                _tmpDocument.id = _cursor.getLong(_cursorIndexOfId);
                _tmpDocument.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                  _tmpDocument.name = null;
                } else {
                  _tmpDocument.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                  _tmpDocument.uuid = null;
                } else {
                  _tmpDocument.uuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _tmpDocument.readOnly = _cursor.getInt(_cursorIndexOfReadOnly);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCreated)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_cursorIndexOfCreated);
                }
                _tmpDocument.created = DateConverter.fromTimestamp(_tmp);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUpdated)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                }
                _tmpDocument.updated = DateConverter.fromTimestamp(_tmp_1);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDeleted)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_cursorIndexOfDeleted);
                }
                _tmpDocument.deleted = DateConverter.fromTimestamp(_tmp_2);
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                  _tmpDocument.status = null;
                } else {
                  _tmpDocument.status = _cursor.getInt(_cursorIndexOfStatus);
                }
              }  else  {
                _tmpDocument = null;
              }
              // Key lookups repeat the first pass exactly, so each row finds the list that was
              // created for its own keys.
              ArrayList<Category> _tmpCategoriesCollection = null;
              if (!_cursor.isNull(_cursorIndexOfCategoryId)) {
                final long _tmpKey_2;
                _tmpKey_2 = _cursor.getLong(_cursorIndexOfCategoryId);
                _tmpCategoriesCollection = _collectionCategories.get(_tmpKey_2);
              }
              if (_tmpCategoriesCollection == null) {
                _tmpCategoriesCollection = new ArrayList<Category>();
              }
              ArrayList<Photo> _tmpPhotosCollection = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_3;
                _tmpKey_3 = _cursor.getLong(_cursorIndexOfId);
                _tmpPhotosCollection = _collectionPhotos.get(_tmpKey_3);
              }
              if (_tmpPhotosCollection == null) {
                _tmpPhotosCollection = new ArrayList<Photo>();
              }
              _item_1 = new DocumentWithCategoryAndPhotos();
              _item_1._document = _tmpDocument;
              _item_1._categories = _tmpCategoriesCollection;
              _item_1._photos = _tmpPhotosCollection;
              // Elements follow the cursor's row order; the query has no ORDER BY, so that order
              // is whatever SQLite returns.
              _result.add(_item_1);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // As in findById(long), the pooled statement lives as long as the callable that re-runs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns every document whose `category_id` equals the argument; all rows share one key, so
  // only one category list is fetched and it is shared by every element.
  @Override
  public LiveData<List<DocumentWithCategoryAndPhotos>> findByCategory(final long categoryId) {
    final String _sql = "SELECT * FROM document WHERE category_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    // Re-runs on changes to any of the three tables, like the other LiveData queries here.
    return __db.getInvalidationTracker().createLiveData(new String[] {"category","photo","document"}, true, new Callable<List<DocumentWithCategoryAndPhotos>>() {
      @Override
      public List<DocumentWithCategoryAndPhotos> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "read_only");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final LongSparseArray<ArrayList<Category>> _collectionCategories = new LongSparseArray<ArrayList<Category>>();
            final LongSparseArray<ArrayList<Photo>> _collectionPhotos = new LongSparseArray<ArrayList<Photo>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfCategoryId)) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_cursorIndexOfCategoryId);
                ArrayList<Category> _tmpRelation = _collectionCategories.get(_tmpKey);
                if (_tmpRelation == null) {
                  _tmpRelation = new ArrayList<Category>();
                  _collectionCategories.put(_tmpKey, _tmpRelation);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_1;
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                ArrayList<Photo> _tmpRelation_1 = _collectionPhotos.get(_tmpKey_1);
                if (_tmpRelation_1 == null) {
                  _tmpRelation_1 = new ArrayList<Photo>();
                  _collectionPhotos.put(_tmpKey_1, _tmpRelation_1);
                }
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipCategory(_collectionCategories);
            __fetchRelationshipPhoto(_collectionPhotos);
            // An unknown `categoryId` gives an empty list, not null, because the result list is
            // always created.
            final List<DocumentWithCategoryAndPhotos> _result = new ArrayList<DocumentWithCategoryAndPhotos>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final DocumentWithCategoryAndPhotos _item;
              final Document _tmpDocument;
              if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfCategoryId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfReadOnly) && _cursor.isNull(_cursorIndexOfCreated) && _cursor.isNull(_cursorIndexOfUpdated) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfStatus))) {
                _tmpDocument = new Document();
                _tmpDocument.id = _cursor.getLong(_cursorIndexOfId);
                _tmpDocument.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                  _tmpDocument.name = null;
                } else {
                  _tmpDocument.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                  _tmpDocument.uuid = null;
                } else {
                  _tmpDocument.uuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _tmpDocument.readOnly = _cursor.getInt(_cursorIndexOfReadOnly);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCreated)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_cursorIndexOfCreated);
                }
                _tmpDocument.created = DateConverter.fromTimestamp(_tmp);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUpdated)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                }
                _tmpDocument.updated = DateConverter.fromTimestamp(_tmp_1);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDeleted)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_cursorIndexOfDeleted);
                }
                _tmpDocument.deleted = DateConverter.fromTimestamp(_tmp_2);
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                  _tmpDocument.status = null;
                } else {
                  _tmpDocument.status = _cursor.getInt(_cursorIndexOfStatus);
                }
              }  else  {
                _tmpDocument = null;
              }
              // Every row carries the same `category_id` from the WHERE clause, so this lookup
              // returns the same list object for each element.
              ArrayList<Category> _tmpCategoriesCollection = null;
              if (!_cursor.isNull(_cursorIndexOfCategoryId)) {
                final long _tmpKey_2;
                _tmpKey_2 = _cursor.getLong(_cursorIndexOfCategoryId);
                _tmpCategoriesCollection = _collectionCategories.get(_tmpKey_2);
              }
              if (_tmpCategoriesCollection == null) {
                _tmpCategoriesCollection = new ArrayList<Category>();
              }
              ArrayList<Photo> _tmpPhotosCollection = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_3;
                _tmpKey_3 = _cursor.getLong(_cursorIndexOfId);
                _tmpPhotosCollection = _collectionPhotos.get(_tmpKey_3);
              }
              if (_tmpPhotosCollection == null) {
                _tmpPhotosCollection = new ArrayList<Photo>();
              }
              _item = new DocumentWithCategoryAndPhotos();
              _item._document = _tmpDocument;
              _item._categories = _tmpCategoriesCollection;
              _item._photos = _tmpPhotosCollection;
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking variant of findById(List): it runs once on the calling thread and returns a plain
  // list instead of LiveData.
  @Override
  public List<DocumentWithCategoryAndPhotos> getById(final List<Long> __ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM document WHERE id IN (");
    final int _inputSize = __ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (Long _item : __ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The check and the transaction are needed here and not in the LiveData variants, since this
    // method runs directly on the caller's thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The document query and both relation queries below run inside this one transaction.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "read_only");
        final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
        final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final LongSparseArray<ArrayList<Category>> _collectionCategories = new LongSparseArray<ArrayList<Category>>();
        final LongSparseArray<ArrayList<Photo>> _collectionPhotos = new LongSparseArray<ArrayList<Photo>>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfCategoryId)) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfCategoryId);
            ArrayList<Category> _tmpRelation = _collectionCategories.get(_tmpKey);
            if (_tmpRelation == null) {
              _tmpRelation = new ArrayList<Category>();
              _collectionCategories.put(_tmpKey, _tmpRelation);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            ArrayList<Photo> _tmpRelation_1 = _collectionPhotos.get(_tmpKey_1);
            if (_tmpRelation_1 == null) {
              _tmpRelation_1 = new ArrayList<Photo>();
              _collectionPhotos.put(_tmpKey_1, _tmpRelation_1);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipCategory(_collectionCategories);
        __fetchRelationshipPhoto(_collectionPhotos);
        // The result is built in the same way as in findById(List), with one element per row in
        // cursor order.
        final List<DocumentWithCategoryAndPhotos> _result = new ArrayList<DocumentWithCategoryAndPhotos>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final DocumentWithCategoryAndPhotos _item_1;
          final Document _tmpDocument;
          if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfCategoryId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfReadOnly) && _cursor.isNull(_cursorIndexOfCreated) && _cursor.isNull(_cursorIndexOfUpdated) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfStatus))) {
            _tmpDocument = new Document();
            _tmpDocument.id = _cursor.getLong(_cursorIndexOfId);
            _tmpDocument.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpDocument.name = null;
            } else {
              _tmpDocument.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpDocument.uuid = null;
            } else {
              _tmpDocument.uuid = _cursor.getString(_cursorIndexOfUuid);
            }
            _tmpDocument.readOnly = _cursor.getInt(_cursorIndexOfReadOnly);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _tmpDocument.created = DateConverter.fromTimestamp(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _tmpDocument.updated = DateConverter.fromTimestamp(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDeleted)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDeleted);
            }
            _tmpDocument.deleted = DateConverter.fromTimestamp(_tmp_2);
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpDocument.status = null;
            } else {
              _tmpDocument.status = _cursor.getInt(_cursorIndexOfStatus);
            }
          }  else  {
            _tmpDocument = null;
          }
          ArrayList<Category> _tmpCategoriesCollection = null;
          if (!_cursor.isNull(_cursorIndexOfCategoryId)) {
            final long _tmpKey_2;
            _tmpKey_2 = _cursor.getLong(_cursorIndexOfCategoryId);
            _tmpCategoriesCollection = _collectionCategories.get(_tmpKey_2);
          }
          if (_tmpCategoriesCollection == null) {
            _tmpCategoriesCollection = new ArrayList<Category>();
          }
          ArrayList<Photo> _tmpPhotosCollection = null;
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_3;
            _tmpKey_3 = _cursor.getLong(_cursorIndexOfId);
            _tmpPhotosCollection = _collectionPhotos.get(_tmpKey_3);
          }
          if (_tmpPhotosCollection == null) {
            _tmpPhotosCollection = new ArrayList<Photo>();
          }
          _item_1 = new DocumentWithCategoryAndPhotos();
          _item_1._document = _tmpDocument;
          _item_1._categories = _tmpCategoriesCollection;
          _item_1._photos = _tmpPhotosCollection;
          _result.add(_item_1);
        }
        // Only a full pass through all rows reaches this line; an exception skips it and the
        // transaction ends unmarked.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // Released right after the single run because no LiveData holds on to this statement,
        // unlike the observable queries.
        _statement.release();
      }
    } finally {
      // Runs even when the query throws, so the transaction opened above is always closed.
      __db.endTransaction();
    }
  }

  // Reports to Room that this DAO needs no provided type converters; DateConverter is called
  // through static methods instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills each list in the map with the category rows whose `id` equals that list's key; keys with
  // no matching category keep their empty list.
  private void __fetchRelationshipCategory(
      final LongSparseArray<ArrayList<Category>> _map) {
    // With no keys there is nothing to bind, so no query is run.
    if (_map.isEmpty()) {
      return;
    }
    // Splits large key sets so that no single IN query binds more than
    // RoomDatabase.MAX_BIND_PARAMETER_CNT parameters; with a limit L and 2L+1 keys, the recursion
    // runs chunks of L, L and 1.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<Category>> _tmpInnerMap = new LongSparseArray<ArrayList<Category>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk gets the same ArrayList objects as the caller's map, so rows added during the
        // recursive call land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is sent at once and replaced by a new one, keeping each recursive call
        // within the limit so it takes the direct query path.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipCategory(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Category>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial chunk; when the key count is an exact multiple of the limit,
      // _tmpIndex is 0 here and no extra call is made.
      if (_tmpIndex > 0) {
        __fetchRelationshipCategory(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The columns are named in a fixed order, which is why the cursor indexes below can be the
    // constants 0 to 7.
    _stringBuilder.append("SELECT `id`,`name`,`uuid`,`sort`,`read_only`,`created`,`updated`,`deleted` FROM `category` WHERE `id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bind argument per key, with no other parameters in this query.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      // Keys are bound in the map's own index order, matching the placeholders appended above.
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // `false` is passed as the copy flag, unlike in the outer queries that use `true`.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the key column cannot be found in the result, the method returns at once and every list
      // keeps whatever it already had.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Positions follow the SELECT list above; changing that column list means changing these
      // constants too.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfName = 1;
      final int _cursorIndexOfUuid = 2;
      final int _cursorIndexOfSort = 3;
      final int _cursorIndexOfReadOnly = 4;
      final int _cursorIndexOfCreated = 5;
      final int _cursorIndexOfUpdated = 6;
      final int _cursorIndexOfDeleted = 7;
      while(_cursor.moveToNext()) {
        // A NULL `id` cannot be matched to a key, so such a row is skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Only keys present in this map get rows added; the IN clause already limits results to
          // those keys.
          final ArrayList<Category> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final Category _item_1;
            _item_1 = new Category();
            _item_1.id = _cursor.getLong(_cursorIndexOfId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfName);
            }
            // The name is set through setName, while the other fields are assigned directly.
            _item_1.setName(_tmp);
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _item_1.uuid = null;
            } else {
              _item_1.uuid = _cursor.getString(_cursorIndexOfUuid);
            }
            // `sort` and `read_only` are read as ints with no null check.
            _item_1.sort = _cursor.getInt(_cursorIndexOfSort);
            _item_1.readOnly = _cursor.getInt(_cursorIndexOfReadOnly);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreated);
            }
            _item_1.created = DateConverter.fromTimestamp(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _item_1.updated = DateConverter.fromTimestamp(_tmp_2);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDeleted)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfDeleted);
            }
            _item_1.deleted = DateConverter.fromTimestamp(_tmp_3);
            // Adds into the list that the calling query will later attach to its result element.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Fills each list in the map with the photo rows whose `document_id` equals that list's key; it
  // uses the same chunking and fixed-index scheme as __fetchRelationshipCategory.
  private void __fetchRelationshipPhoto(final LongSparseArray<ArrayList<Photo>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Same split into chunks of at most RoomDatabase.MAX_BIND_PARAMETER_CNT keys, with the
    // caller's lists passed by reference into each chunk.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<Photo>> _tmpInnerMap = new LongSparseArray<ArrayList<Photo>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipPhoto(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Photo>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipPhoto(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Photos are matched on `document_id`, so one key can receive many rows, unlike categories,
    // which are matched on their own `id`.
    _stringBuilder.append("SELECT `id`,`is_portrait`,`uuid`,`document_id`,`created`,`updated`,`deleted` FROM `photo` WHERE `document_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The grouping column is `document_id`; if it is missing from the result, no photos are
      // attached.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "document_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Positions follow the explicit SELECT list: 0 `id`, 1 `is_portrait`, 2 `uuid`, 3
      // `document_id`, 4–6 the dates.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfIsPortrait = 1;
      final int _cursorIndexOfUuid = 2;
      final int _cursorIndexOfDocumentId = 3;
      final int _cursorIndexOfCreated = 4;
      final int _cursorIndexOfUpdated = 5;
      final int _cursorIndexOfDeleted = 6;
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Each key collects all of its photo rows; e.g. three photos with `document_id` 5 all
          // end up in the list under key 5.
          final ArrayList<Photo> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final Photo _item_1;
            _item_1 = new Photo();
            _item_1.id = _cursor.getLong(_cursorIndexOfId);
            final int _tmp;
            // `is_portrait` is stored as an integer; any non-zero value becomes true, so 1 gives
            // true and 0 gives false.
            _tmp = _cursor.getInt(_cursorIndexOfIsPortrait);
            _item_1.isPortrait = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _item_1.uuid = null;
            } else {
              _item_1.uuid = _cursor.getString(_cursorIndexOfUuid);
            }
            // Read again from its fixed position; it holds the same value as the grouping key read
            // at _itemKeyIndex.
            _item_1.documentId = _cursor.getLong(_cursorIndexOfDocumentId);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreated);
            }
            _item_1.created = DateConverter.fromTimestamp(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _item_1.updated = DateConverter.fromTimestamp(_tmp_2);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDeleted)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfDeleted);
            }
            _item_1.deleted = DateConverter.fromTimestamp(_tmp_3);
            // Photos are appended in the order the relation query returns them.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
