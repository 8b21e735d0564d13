package com.ralsavo.sd3prj.security.database;

import android.database.Cursor;

import androidx.room.b.a_2;
import androidx.room.t;
import androidx.room.w;

import com.ralsavo.sd3prj.security.item.ItemAppLock;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written access to the ItemAppLock table; updateAdapter and deleteAllQuery are built but no
 * shown method uses them.
 */
public final class ItemAppLockDao_Impl implements ItemAppLockDao {
  private final t database;

  private final androidx.room.c_2 insertionAdapter;

  private final androidx.room.b_2 deleteAdapter;

  private final androidx.room.b_2 updateAdapter;

  public ItemAppLockDao_Impl(t database) {
    this.database = database;
    this.insertionAdapter = new ItemAppLockInsertAdapter(this, database);
    this.deleteAdapter = new ItemAppLockDeleteAdapter(this, database);
    this.updateAdapter = new ItemAppLockUpdateAdapter(this, database);
    this.deleteAllQuery = new ItemAppLockDeleteAllQuery(this,database);
  }

  @Override
  public void insert(ItemAppLock... items) {
    database.b();
    database.c();
    try {
      insertionAdapter.a(items);
      // The commit is marked only after every row succeeded; the finally block always ends the
      // transaction.
      database.k();
    } finally {
      database.e();
    }
  }

  @Override
  public void delete(ItemAppLock... items) {
    database.b();
    database.c();
    try {
      deleteAdapter.a(items);
      database.k();
    } finally {
      database.e();
    }
  }

  @Override
  public List<ItemAppLock> getAll() {
    final String _sql = "SELECT * FROM ItemAppLock";
    final w _statement = w.a(_sql, 0);
    database.b();
    final Cursor _cursor = androidx.room.b.b_2.a(database, _statement, false);
    try {
      final int _cursorIndexOfPackageName = a_2.a(_cursor, "package_name");
      // An empty table gives an empty list, never null.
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
      _statement.b();
    }
  }

  @Override
  public List<ItemAppLock> findByPackageName(final String packageName) {
    final String _sql = "SELECT * FROM ItemAppLock WHERE package_name = ?";
    final w _statement = w.a(_sql, 1);
    int _argIndex = 1;
    // A null packageName binds NULL, which never equals anything, so the result is empty.
    if (packageName == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, packageName);
    }
    database.b();
    final Cursor _cursor = androidx.room.b.b_2.a(database, _statement, false);
    try {
      final int _cursorIndexOfPackageName = a_2.a(_cursor, "package_name");
      final List<ItemAppLock> _result = new ArrayList<ItemAppLock>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemAppLock _item;
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item = new ItemAppLock(_tmpPackageName);
        _result.add(_item);
      }
      // package_name is the primary key, so the list holds at most one item.
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  private final androidx.room.x deleteAllQuery;
}
