/*
 * Reads document categories from the Room database and hands them out as LiveData, either as plain
 * Category rows or as CategoryWithDocuments trees. In a tree, each category carries its documents,
 * and each document carries its matching categories and photos. Each public query binds its
 * arguments once, and the invalidation tracker re-runs that query's Callable whenever one of its
 * listed tables changes; the pooled statement is released only in finalize. The tree queries
 * collect category ids from the cursor and load documents by category_id; that step then collects
 * document and category ids and loads photos by document_id and categories by id. Every fetch
 * fills, in place, the lists held in LongSparseArray maps, so the order collect, fetch, rewind,
 * build must be kept.
 */
package de.i42.notfallapp2.documents.model.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import de.i42.notfallapp2.countryinfo.model.converter.DateConverter;
import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.CategoryWithDocuments;
import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements CategoryWithDocumentsDao on one RoomDatabase and keeps no other state, so every
 * LiveData it returns runs its own queries.
 */
@SuppressWarnings("unchecked")
public final class CategoryWithDocumentsDao_Impl implements CategoryWithDocumentsDao {
  /**
   * Every query, transaction and invalidation tracker in this class goes through this database,
   * which the constructor supplies once.
   */
  private final RoomDatabase __db;

  /**
   * No query runs here; each method queries only when its LiveData computes.
   */
  public CategoryWithDocumentsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Lists every category whose name does not match the hidden invoices pattern, ordered by sort.
   * Rows with a NULL name also drop out, because NULL NOT LIKE anything is NULL in SQLite and
   * fails the WHERE. LIKE treats each underscore in the pattern as a one-character wildcard and
   * compares ASCII letters without regard to case.
   */
  @Override
  public LiveData<List<Category>> findAll() {
    final String _sql = "SELECT * FROM category WHERE name NOT LIKE 'documents_category_invoices_invisible' ORDER BY sort";
    // Takes a statement from Room's shared pool with zero bind slots. It is held as long as the
    // Callable lives and is handed back in finalize, so it must not be released earlier.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the category table is watched, so this list re-queries when categories change but not
    // when documents or photos change. The false flag matches the Callable, which opens no
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"category"}, false, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        // Runs the same bound statement on each recompute. The copy flag is false here and true in
        // the tree queries, whose cursors are walked twice.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so SELECT * may return them in any order; a missing
          // column throws instead of reading a wrong index.
          final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _columnIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _columnIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _columnIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final int _columnIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "read_only");
          final int _columnIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _columnIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _columnIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          // The list is presized to the row count. An empty table yields an empty list, never
          // null.
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Category _item;
            _item = new Category();
            _item.id = _cursor.getLong(_columnIndexOfId);
            final String _tmpName;
            // Nullable text columns are checked with isNull first so that SQL NULL becomes Java
            // null. The name goes through setName, while the other fields are assigned directly.
            if (_cursor.isNull(_columnIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_columnIndexOfName);
            }
            _item.setName(_tmpName);
            if (_cursor.isNull(_columnIndexOfUuid)) {
              _item.uuid = null;
            } else {
              _item.uuid = _cursor.getString(_columnIndexOfUuid);
            }
            // sort and read_only are read with no NULL check, straight into int fields.
            _item.sort = _cursor.getInt(_columnIndexOfSort);
            _item.readOnly = _cursor.getInt(_columnIndexOfReadOnly);
            // Each timestamp is read into a boxed Long so that a NULL column reaches
            // DateConverter.fromTimestamp as null rather than as 0.
            final Long _tmp;
            if (_cursor.isNull(_columnIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_columnIndexOfCreated);
            }
            _item.created = DateConverter.fromTimestamp(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_columnIndexOfUpdated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_columnIndexOfUpdated);
            }
            _item.updated = DateConverter.fromTimestamp(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_columnIndexOfDeleted)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_columnIndexOfDeleted);
            }
            _item.deleted = DateConverter.fromTimestamp(_tmp_2);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup or conversion throws.
          _cursor.close();
        }
      }

      // call reuses the statement on every re-run, so it goes back to the pool only when this
      // Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the category whose id equals the argument, or null when no row matches. Any change to
   * the category table re-runs the query, including one that later adds or removes that id.
   */
  @Override
  public LiveData<Category> findById(final long id) {
    final String _sql = "SELECT * FROM category WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bind indices start at 1, so the only placeholder is slot 1. The id is bound once here and
    // reused on every re-run.
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"category"}, false, new Callable<Category>() {
      @Override
      public Category call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _columnIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _columnIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _columnIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final int _columnIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "read_only");
          final int _columnIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _columnIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _columnIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final Category _result;
          // Only the first row is read. With no row the result stays null instead of throwing.
          if(_cursor.moveToFirst()) {
            _result = new Category();
            _result.id = _cursor.getLong(_columnIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_columnIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_columnIndexOfName);
            }
            _result.setName(_tmpName);
            if (_cursor.isNull(_columnIndexOfUuid)) {
              _result.uuid = null;
            } else {
              _result.uuid = _cursor.getString(_columnIndexOfUuid);
            }
            _result.sort = _cursor.getInt(_columnIndexOfSort);
            _result.readOnly = _cursor.getInt(_columnIndexOfReadOnly);
            final Long _tmp;
            if (_cursor.isNull(_columnIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_columnIndexOfCreated);
            }
            _result.created = DateConverter.fromTimestamp(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_columnIndexOfUpdated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_columnIndexOfUpdated);
            }
            _result.updated = DateConverter.fromTimestamp(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_columnIndexOfDeleted)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_columnIndexOfDeleted);
            }
            _result.deleted = DateConverter.fromTimestamp(_tmp_2);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Builds the category tree for the same filtered, sorted categories as findAll; each category
   * carries its documents, and each document carries its categories and photos.
   */
  @Override
  public LiveData<List<CategoryWithDocuments>> findAllCategoriesWithDocuments() {
    final String _sql = "SELECT * FROM category WHERE name NOT LIKE 'documents_category_invoices_invisible' ORDER BY sort";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watching category, photo and document means a change at any level of the tree recomputes the
    // whole list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"category","photo","document"}, true, new Callable<List<CategoryWithDocuments>>() {
      @Override
      public List<CategoryWithDocuments> call() throws Exception {
        // The category query and every nested relation query run inside one transaction, so the
        // whole tree is read from one database state. endTransaction in the outer finally closes
        // it even when a step throws.
        __db.beginTransaction();
        try {
          // The copy flag is true here, unlike the single-pass queries, because this cursor is
          // walked twice: once to collect keys and once to build items.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _columnIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _columnIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _columnIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _columnIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "read_only");
            final int _columnIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _columnIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
            final int _columnIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            // Maps each category id to the list that will receive its documents. The second pass
            // reads back these same list objects, so they must not be replaced between the passes.
            final LongSparseArray<ArrayList<DocumentWithCategoryAndPhotos>> _collectionDocument = new LongSparseArray<ArrayList<DocumentWithCategoryAndPhotos>>();
            // First pass: registers one empty list per non-null category id. A duplicate id reuses
            // its existing list, and a NULL id is skipped, so the placeholder key 0 is never
            // stored for it.
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              if (_cursor.isNull(_columnIndexOfId)) {
                _tmpKey = 0;
              } else {
                _tmpKey = _cursor.getLong(_columnIndexOfId);
              }
              if (!_cursor.isNull(_columnIndexOfId)) {
                ArrayList<DocumentWithCategoryAndPhotos> _tmpDocumentsWithCategoryAndPhotos = _collectionDocument.get(_tmpKey);
                if (_tmpDocumentsWithCategoryAndPhotos == null) {
                  _tmpDocumentsWithCategoryAndPhotos = new ArrayList<DocumentWithCategoryAndPhotos>();
                  _collectionDocument.put(_tmpKey, _tmpDocumentsWithCategoryAndPhotos);
                }
              }
            }
            // Rewinds to before the first row. Without it, the second loop would start past the
            // last row and build nothing.
            _cursor.moveToPosition(-1);
            // Fills each list in the map, in place, with the documents whose category_id matches
            // its key. This must run after the first pass has gathered every key and before the
            // second pass reads the lists.
            __fetchRelationshipdocumentAsdeI42Notfallapp2DocumentsModelDocumentWithCategoryAndPhotos(_collectionDocument);
            // Presized to the category row count. Every row, even one with a NULL id, yields
            // exactly one item.
            final List<CategoryWithDocuments> _result = new ArrayList<CategoryWithDocuments>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Category _tmpCategory;
              // The Category is left null only when every selected column is NULL; any non-null
              // column produces an object.
              if (_cursor.isNull(_columnIndexOfId) && _cursor.isNull(_columnIndexOfName) && _cursor.isNull(_columnIndexOfUuid) && _cursor.isNull(_columnIndexOfSort) && _cursor.isNull(_columnIndexOfReadOnly) && _cursor.isNull(_columnIndexOfCreated) && _cursor.isNull(_columnIndexOfUpdated) && _cursor.isNull(_columnIndexOfDeleted)) {
                _tmpCategory = null;
              } else {
                _tmpCategory = new Category();
                _tmpCategory.id = _cursor.getLong(_columnIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_columnIndexOfName)) {
                  _tmpName = null;
                } else {
                  _tmpName = _cursor.getString(_columnIndexOfName);
                }
                _tmpCategory.setName(_tmpName);
                if (_cursor.isNull(_columnIndexOfUuid)) {
                  _tmpCategory.uuid = null;
                } else {
                  _tmpCategory.uuid = _cursor.getString(_columnIndexOfUuid);
                }
                _tmpCategory.sort = _cursor.getInt(_columnIndexOfSort);
                _tmpCategory.readOnly = _cursor.getInt(_columnIndexOfReadOnly);
                final Long _tmp;
                if (_cursor.isNull(_columnIndexOfCreated)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_columnIndexOfCreated);
                }
                _tmpCategory.created = DateConverter.fromTimestamp(_tmp);
                final Long _tmp_1;
                if (_cursor.isNull(_columnIndexOfUpdated)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getLong(_columnIndexOfUpdated);
                }
                _tmpCategory.updated = DateConverter.fromTimestamp(_tmp_1);
                final Long _tmp_2;
                if (_cursor.isNull(_columnIndexOfDeleted)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_columnIndexOfDeleted);
                }
                _tmpCategory.deleted = DateConverter.fromTimestamp(_tmp_2);
              }
              // Looks up the list filled for this row's id. A NULL id, or an id with no list, gets
              // a fresh empty list, so _documents is never null. Rows sharing an id would share
              // one list object.
              ArrayList<DocumentWithCategoryAndPhotos> _tmpDocumentsWithCategoryAndPhotosCollection = null;
              final long _tmpKey_1;
              if (_cursor.isNull(_columnIndexOfId)) {
                _tmpKey_1 = 0;
              } else {
                _tmpKey_1 = _cursor.getLong(_columnIndexOfId);
              }
              if (!_cursor.isNull(_columnIndexOfId)) {
                _tmpDocumentsWithCategoryAndPhotosCollection = _collectionDocument.get(_tmpKey_1);
              }
              if (_tmpDocumentsWithCategoryAndPhotosCollection == null) {
                _tmpDocumentsWithCategoryAndPhotosCollection = new ArrayList<DocumentWithCategoryAndPhotos>();
              }
              final CategoryWithDocuments _item = new CategoryWithDocuments();
              _item._category = _tmpCategory;
              _item._documents = _tmpDocumentsWithCategoryAndPhotosCollection;
              _result.add(_item);
            }
            // Marked successful only after every item is built. An exception before this point
            // leaves the transaction unmarked, and endTransaction rolls it back.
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

  /**
   * Same tree as findAllCategoriesWithDocuments, but it also drops categories whose name matches
   * the caller's argument. The argument is a LIKE pattern, not a literal: 'Pass%' excludes every
   * name starting with those letters in any ASCII case. A null argument makes NOT LIKE NULL
   * evaluate to NULL for every row, so the list comes back empty.
   */
  @Override
  public LiveData<List<CategoryWithDocuments>> findAllExcludingByName(final String name) {
    final String _sql = "SELECT * FROM category WHERE name NOT LIKE 'documents_category_invoices_invisible' AND name NOT LIKE ? ORDER BY sort";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as SQL NULL instead of being passed to bindString.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The pattern is bound once for this LiveData, so excluding a different name needs a new call.
    return __db.getInvalidationTracker().createLiveData(new String[]{"category","photo","document"}, true, new Callable<List<CategoryWithDocuments>>() {
      @Override
      public List<CategoryWithDocuments> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _columnIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _columnIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _columnIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _columnIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "read_only");
            final int _columnIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _columnIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
            final int _columnIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final LongSparseArray<ArrayList<DocumentWithCategoryAndPhotos>> _collectionDocument = new LongSparseArray<ArrayList<DocumentWithCategoryAndPhotos>>();
            // The first pass registers one document list per non-null category id, exactly as the
            // unfiltered tree query does.
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              if (_cursor.isNull(_columnIndexOfId)) {
                _tmpKey = 0;
              } else {
                _tmpKey = _cursor.getLong(_columnIndexOfId);
              }
              if (!_cursor.isNull(_columnIndexOfId)) {
                ArrayList<DocumentWithCategoryAndPhotos> _tmpDocumentsWithCategoryAndPhotos = _collectionDocument.get(_tmpKey);
                if (_tmpDocumentsWithCategoryAndPhotos == null) {
                  _tmpDocumentsWithCategoryAndPhotos = new ArrayList<DocumentWithCategoryAndPhotos>();
                  _collectionDocument.put(_tmpKey, _tmpDocumentsWithCategoryAndPhotos);
                }
              }
            }
            // Rewinds so the build pass sees every row again.
            _cursor.moveToPosition(-1);
            // Fills the registered lists before any item reads them.
            __fetchRelationshipdocumentAsdeI42Notfallapp2DocumentsModelDocumentWithCategoryAndPhotos(_collectionDocument);
            final List<CategoryWithDocuments> _result = new ArrayList<CategoryWithDocuments>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Category _tmpCategory;
              if (_cursor.isNull(_columnIndexOfId) && _cursor.isNull(_columnIndexOfName) && _cursor.isNull(_columnIndexOfUuid) && _cursor.isNull(_columnIndexOfSort) && _cursor.isNull(_columnIndexOfReadOnly) && _cursor.isNull(_columnIndexOfCreated) && _cursor.isNull(_columnIndexOfUpdated) && _cursor.isNull(_columnIndexOfDeleted)) {
                _tmpCategory = null;
              } else {
                _tmpCategory = new Category();
                _tmpCategory.id = _cursor.getLong(_columnIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_columnIndexOfName)) {
                  _tmpName = null;
                } else {
                  _tmpName = _cursor.getString(_columnIndexOfName);
                }
                _tmpCategory.setName(_tmpName);
                if (_cursor.isNull(_columnIndexOfUuid)) {
                  _tmpCategory.uuid = null;
                } else {
                  _tmpCategory.uuid = _cursor.getString(_columnIndexOfUuid);
                }
                _tmpCategory.sort = _cursor.getInt(_columnIndexOfSort);
                _tmpCategory.readOnly = _cursor.getInt(_columnIndexOfReadOnly);
                final Long _tmp;
                if (_cursor.isNull(_columnIndexOfCreated)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_columnIndexOfCreated);
                }
                _tmpCategory.created = DateConverter.fromTimestamp(_tmp);
                final Long _tmp_1;
                if (_cursor.isNull(_columnIndexOfUpdated)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getLong(_columnIndexOfUpdated);
                }
                _tmpCategory.updated = DateConverter.fromTimestamp(_tmp_1);
                final Long _tmp_2;
                if (_cursor.isNull(_columnIndexOfDeleted)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_columnIndexOfDeleted);
                }
                _tmpCategory.deleted = DateConverter.fromTimestamp(_tmp_2);
              }
              ArrayList<DocumentWithCategoryAndPhotos> _tmpDocumentsWithCategoryAndPhotosCollection = null;
              final long _tmpKey_1;
              if (_cursor.isNull(_columnIndexOfId)) {
                _tmpKey_1 = 0;
              } else {
                _tmpKey_1 = _cursor.getLong(_columnIndexOfId);
              }
              if (!_cursor.isNull(_columnIndexOfId)) {
                _tmpDocumentsWithCategoryAndPhotosCollection = _collectionDocument.get(_tmpKey_1);
              }
              // Categories without documents get an empty list, never null.
              if (_tmpDocumentsWithCategoryAndPhotosCollection == null) {
                _tmpDocumentsWithCategoryAndPhotosCollection = new ArrayList<DocumentWithCategoryAndPhotos>();
              }
              final CategoryWithDocuments _item = new CategoryWithDocuments();
              _item._category = _tmpCategory;
              _item._documents = _tmpDocumentsWithCategoryAndPhotosCollection;
              _result.add(_item);
            }
            // Commits only after the full result exists; on an exception, endTransaction rolls
            // back instead.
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

  /**
   * Reports no converter classes that need instances at runtime; the date conversions in this
   * class call DateConverter statically.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Appends to each list in the map the category rows whose id equals that list's key. The
   * document fetch keys this map by each document's category_id, so every document's list receives
   * its own category.
   */
  private void __fetchRelationshipcategoryAsdeI42Notfallapp2DocumentsModelCategory(
      final LongSparseArray<ArrayList<Category>> _map) {
    // An empty map has nothing to query, and returning early also avoids building an IN clause
    // with no placeholders.
    if (_map.isEmpty()) {
      return;
    }
    // Splits key sets larger than RoomDatabase.MAX_BIND_PARAMETER_CNT into chunks and recurses on
    // each one. With a limit L and 2L+5 keys, two chunks of L are fetched inside the loop and the
    // last 5 after it. The sub-maps hold the same list objects as _map, so filling a chunk fills
    // the caller's lists.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<Category>> _tmpInnerMap = new LongSparseArray<ArrayList<Category>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipcategoryAsdeI42Notfallapp2DocumentsModelCategory(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Category>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the final partial chunk. When the key count is an exact multiple of the limit,
      // _tmpIndex is 0 here and nothing more runs.
      if (_tmpIndex > 0) {
        __fetchRelationshipcategoryAsdeI42Notfallapp2DocumentsModelCategory(_tmpInnerMap);
      }
      return;
    }
    // Builds one placeholder per key, so three keys give an IN list of three question marks. The
    // keys are then bound in the map's index order.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`name`,`uuid`,`sort`,`read_only`,`created`,`updated`,`deleted` FROM `category` WHERE `id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the key count, since the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // When reached from the tree queries, this runs inside their open transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the id column is absent, the method returns without adding anything and every list
      // keeps its earlier contents.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed positions follow the explicit column order in the SELECT above; reordering
      // that column list requires changing these indices.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfName = 1;
      final int _cursorIndexOfUuid = 2;
      final int _cursorIndexOfSort = 3;
      final int _cursorIndexOfReadOnly = 4;
      final int _cursorIndexOfCreated = 5;
      final int _cursorIndexOfUpdated = 6;
      final int _cursorIndexOfDeleted = 7;
      while(_cursor.moveToNext()) {
        // Rows with a NULL key, or with a key missing from this map, are skipped. Each matching
        // row becomes a new Category appended to that key's list.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<Category> _tmpCategoryCollection = _map.get(_tmpKey);
          if (_tmpCategoryCollection != null) {
            final Category _item_1;
            _item_1 = new Category();
            _item_1.id = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item_1.setName(_tmpName);
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _item_1.uuid = null;
            } else {
              _item_1.uuid = _cursor.getString(_cursorIndexOfUuid);
            }
            _item_1.sort = _cursor.getInt(_cursorIndexOfSort);
            _item_1.readOnly = _cursor.getInt(_cursorIndexOfReadOnly);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _item_1.created = DateConverter.fromTimestamp(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _item_1.updated = DateConverter.fromTimestamp(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDeleted)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDeleted);
            }
            _item_1.deleted = DateConverter.fromTimestamp(_tmp_2);
            _tmpCategoryCollection.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to each list in the map the photos whose document_id equals its key; the document
   * fetch keys this map by document id. Chunking, placeholders and binding work as in the category
   * fetch.
   */
  private void __fetchRelationshipphotoAsdeI42Notfallapp2DocumentsModelPhoto(
      final LongSparseArray<ArrayList<Photo>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<Photo>> _tmpInnerMap = new LongSparseArray<ArrayList<Photo>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipphotoAsdeI42Notfallapp2DocumentsModelPhoto(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Photo>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipphotoAsdeI42Notfallapp2DocumentsModelPhoto(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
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
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The grouping key is document_id, not the photo's own id, which is what places photos under
      // their documents.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "document_id");
      if (_itemKeyIndex == -1) {
        return;
      }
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
          final ArrayList<Photo> _tmpPhotoCollection = _map.get(_tmpKey);
          if (_tmpPhotoCollection != null) {
            final Photo _item_1;
            _item_1 = new Photo();
            _item_1.id = _cursor.getLong(_cursorIndexOfId);
            final boolean _tmpIsPortrait;
            final int _tmp;
            // is_portrait is stored as an integer: 0 reads as false and any other value as true.
            _tmp = _cursor.getInt(_cursorIndexOfIsPortrait);
            _tmpIsPortrait = _tmp != 0;
            _item_1.isPortrait = _tmpIsPortrait;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _item_1.uuid = null;
            } else {
              _item_1.uuid = _cursor.getString(_cursorIndexOfUuid);
            }
            // document_id is read with no NULL check, but every row reaching this point has
            // already passed the non-null key test on that same column.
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
            _tmpPhotoCollection.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to each list in the map one DocumentWithCategoryAndPhotos for every document whose
   * category_id equals the list's key. It first loads each document's matching categories and
   * photos, repeating the tree queries' collect, fetch, rewind and build order one level down.
   */
  private void __fetchRelationshipdocumentAsdeI42Notfallapp2DocumentsModelDocumentWithCategoryAndPhotos(
      final LongSparseArray<ArrayList<DocumentWithCategoryAndPhotos>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<DocumentWithCategoryAndPhotos>> _tmpInnerMap = new LongSparseArray<ArrayList<DocumentWithCategoryAndPhotos>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipdocumentAsdeI42Notfallapp2DocumentsModelDocumentWithCategoryAndPhotos(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<DocumentWithCategoryAndPhotos>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipdocumentAsdeI42Notfallapp2DocumentsModelDocumentWithCategoryAndPhotos(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`category_id`,`name`,`uuid`,`read_only`,`created`,`updated`,`deleted`,`status` FROM `document` WHERE `category_id` IN (");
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
      _argIndex++;
    }
    // The copy flag is true because this cursor is also read in two passes.
    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "category_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfCategoryId = 1;
      final int _cursorIndexOfName = 2;
      final int _cursorIndexOfUuid = 3;
      final int _cursorIndexOfReadOnly = 4;
      final int _cursorIndexOfCreated = 5;
      final int _cursorIndexOfUpdated = 6;
      final int _cursorIndexOfDeleted = 7;
      final int _cursorIndexOfStatus = 8;
      // Each document row contributes two keys: its category_id for the category fetch and its own
      // id for the photo fetch.
      final LongSparseArray<ArrayList<Category>> _collectionCategory = new LongSparseArray<ArrayList<Category>>();
      final LongSparseArray<ArrayList<Photo>> _collectionPhoto = new LongSparseArray<ArrayList<Photo>>();
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpKey = 0;
        } else {
          _tmpKey = _cursor.getLong(_cursorIndexOfCategoryId);
        }
        // A NULL category_id registers no list; the placeholder key 0 is used only when the value
        // is present.
        if (!_cursor.isNull(_cursorIndexOfCategoryId)) {
          ArrayList<Category> _tmpCategoryCollection = _collectionCategory.get(_tmpKey);
          if (_tmpCategoryCollection == null) {
            _tmpCategoryCollection = new ArrayList<Category>();
            _collectionCategory.put(_tmpKey, _tmpCategoryCollection);
          }
        }
        final long _tmpKey_1;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpKey_1 = 0;
        } else {
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
        }
        if (!_cursor.isNull(_cursorIndexOfId)) {
          ArrayList<Photo> _tmpPhotoCollection = _collectionPhoto.get(_tmpKey_1);
          if (_tmpPhotoCollection == null) {
            _tmpPhotoCollection = new ArrayList<Photo>();
            _collectionPhoto.put(_tmpKey_1, _tmpPhotoCollection);
          }
        }
      }
      // Rewinds before the build pass. Both fetches below must finish first, because the build
      // pass only reads the lists they fill.
      _cursor.moveToPosition(-1);
      // Categories are loaded by the documents' category_id values and photos by the documents'
      // ids; these two calls do not depend on each other's order.
      __fetchRelationshipcategoryAsdeI42Notfallapp2DocumentsModelCategory(_collectionCategory);
      __fetchRelationshipphotoAsdeI42Notfallapp2DocumentsModelPhoto(_collectionPhoto);
      while (_cursor.moveToNext()) {
        // Rows whose category_id is NULL, or not requested by the caller, produce no item.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey_2;
          _tmpKey_2 = _cursor.getLong(_itemKeyIndex);
          final ArrayList<DocumentWithCategoryAndPhotos> _tmpDocumentWithCategoryAndPhotosCollection = _map.get(_tmpKey_2);
          if (_tmpDocumentWithCategoryAndPhotosCollection != null) {
            final Document _tmpDocument;
            // The Document is null only when all nine selected columns are NULL.
            if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfCategoryId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfReadOnly) && _cursor.isNull(_cursorIndexOfCreated) && _cursor.isNull(_cursorIndexOfUpdated) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfStatus)) {
              _tmpDocument = null;
            } else {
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
              // status is boxed as an Integer so that a NULL status stays null rather than
              // becoming 0.
              final Integer _tmp_3;
              if (_cursor.isNull(_cursorIndexOfStatus)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getInt(_cursorIndexOfStatus);
              }
              _tmpDocument.status = _tmp_3;
            }
            // Every document with the same category_id receives the same list object from
            // _collectionCategory. A NULL category_id gets a fresh empty list.
            ArrayList<Category> _tmpCategoryCollection_1 = null;
            final long _tmpKey_3;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpKey_3 = 0;
            } else {
              _tmpKey_3 = _cursor.getLong(_cursorIndexOfCategoryId);
            }
            if (!_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategoryCollection_1 = _collectionCategory.get(_tmpKey_3);
            }
            if (_tmpCategoryCollection_1 == null) {
              _tmpCategoryCollection_1 = new ArrayList<Category>();
            }
            // Photos are looked up by this document's own id. A document with no photos gets the
            // empty list registered in the first pass, or a new one if its id is NULL.
            ArrayList<Photo> _tmpPhotoCollection_1 = null;
            final long _tmpKey_4;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpKey_4 = 0;
            } else {
              _tmpKey_4 = _cursor.getLong(_cursorIndexOfId);
            }
            if (!_cursor.isNull(_cursorIndexOfId)) {
              _tmpPhotoCollection_1 = _collectionPhoto.get(_tmpKey_4);
            }
            if (_tmpPhotoCollection_1 == null) {
              _tmpPhotoCollection_1 = new ArrayList<Photo>();
            }
            final DocumentWithCategoryAndPhotos _item_1 = new DocumentWithCategoryAndPhotos();
            _item_1._document = _tmpDocument;
            _item_1._categories = _tmpCategoryCollection_1;
            _item_1._photos = _tmpPhotoCollection_1;
            // Appends to the list the caller registered for this category_id; the tree query later
            // attaches that list to the matching CategoryWithDocuments.
            _tmpDocumentWithCategoryAndPhotosCollection.add(_item_1);
          }
        }
      }
    } finally {
      // Closed in finally so the cursor is freed even when a nested fetch throws.
      _cursor.close();
    }
  }
}
