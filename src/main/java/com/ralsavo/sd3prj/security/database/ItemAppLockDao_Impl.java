/*
 * Implements ItemAppLockDao over the ItemAppLock table of a RoomDatabase. Writes go through the
 * insertion and deletion adapters built in the constructor, and each write runs inside one
 * transaction that commits only if every item succeeds. Reads acquire a pooled RoomSQLiteQuery,
 * bind its arguments and turn each cursor row's package_name into a new ItemAppLock. Every method
 * asserts it is off the main thread first, and reads close the cursor and release the query in a
 * finally block even when mapping throws.
 */
package com.ralsavo.sd3prj.security.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.ralsavo.sd3prj.security.item.ItemAppLock;

import java.util.ArrayList;
import java.util.List;

public final class ItemAppLockDao_Impl implements ItemAppLockDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  public ItemAppLockDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new ItemAppLockInsertAdapter(this, database);
    this.deleteAdapter = new ItemAppLockDeleteAdapter(this, database);
    this.updateAdapter = new ItemAppLockUpdateAdapter(this, database);
    this.deleteAllQuery = new ItemAppLockDeleteAllQuery(this,database);
  }

  /**
   * All items share one transaction. OR ABORT makes an already stored package name throw, so
   * setTransactionSuccessful is skipped and endTransaction rolls back the earlier items too:
   * insert(a, b) with b present leaves a unstored.
   */
  @Override
  public void insert(ItemAppLock... items) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      insertionAdapter.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(ItemAppLock... items) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // Each item is deleted by package name, and a name not in the table matches zero rows
      // without error. With foreign keys on, each deleted row also removes its ItemAppLockSchedule
      // rows through ON DELETE CASCADE.
      deleteAdapter.handleMultiple(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<ItemAppLock> getAll() {
    final String _sql = "SELECT * FROM ItemAppLock";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      // Throws if the result has no package_name column instead of reading a wrong index.
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      // An empty table yields an empty list, never null.
      final List<ItemAppLock> _result = new ArrayList<ItemAppLock>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemAppLock _item;
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item = new ItemAppLock(_tmpPackageName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ItemAppLock> findByPackageName(final String packageName) {
    final String _sql = "SELECT * FROM ItemAppLock WHERE package_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and package_name = NULL never matches, so the list is empty; because
    // package_name is the primary key, a non-null name returns at most one item.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final List<ItemAppLock> _result = new ArrayList<ItemAppLock>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemAppLock _item;
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item = new ItemAppLock(_tmpPackageName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private final SharedSQLiteStatement deleteAllQuery;
}
